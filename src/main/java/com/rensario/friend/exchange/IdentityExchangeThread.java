/*
 * Backs up one contact on its own thread: requestFriend starts it after caching a request, so
 * startBackupContact for the recipient runs off the caller's thread.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.model.BackupRestoreTask;

class IdentityExchangeThread extends Thread {
    final Context context;
    final HttpIdentityExchangeHelper owner;
    /**
     * Recipient JID string that requestFriend passes in, not a Contact object.
     */
    final String contact;

    IdentityExchangeThread(final HttpIdentityExchangeHelper owner, final Context context, final String contact) {
        this.owner = owner;
        this.context = context;
        this.contact = contact;
    }

    @Override
    public void run() {
        new BackupRestoreTask(context).startBackupContact(contact);
    }
}
