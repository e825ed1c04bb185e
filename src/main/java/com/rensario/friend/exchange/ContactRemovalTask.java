/*
 * Runnable that, for one contact id, calls the connection manager's sendMessage, refreshes the
 * contact's profile, looks up the other party's encryption RSA keys, starts a contact backup and
 * finally stops tracking the id in the friend request filter.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.crypto.keystore.KeyOwner;
import com.rensario.crypto.keystore.KeyringHelper;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.model.contact.Contact;

class ContactRemovalTask implements Runnable {

    final HttpIdentityExchangeHelper owner;
    final Context context;
    final Contact contact;

    ContactRemovalTask(final HttpIdentityExchangeHelper owner, Context context, Contact contact) {
        this.owner = owner;
        this.context = context;
        this.contact = contact;
    }

    @Override
    public void run() {
        ConnectionManager.getInstance(context).sendMessage(contact.getContactId());
        ContactProfileHelper.refreshContact(contact, context);
        KeyringHelper.getEncryptionRsa(context, contact.getContactId(), KeyOwner.OTHER);
        new BackupRestoreTask(context).startBackupContact(contact.getContactId());
        // Untracking runs last, after the backup has been started for the same id.
        FriendRequestFilter.getInstance(context).untrack(contact.getContactId());
    }
}
