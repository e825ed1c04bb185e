/*
 * Thread that, for one contact id, asks UnifiedMessageReceiver to request the user's info and then
 * starts a contact backup, both with the owning manager's context; run executes on the new thread
 * only when start is called.
 */
package com.rensario.friend.exchange;

import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.codec.UnifiedMessageReceiver;

class IdentityUpdateThread extends Thread {

    final IdentityExchangeManager owner;
    final String contactId;

    IdentityUpdateThread(final IdentityExchangeManager owner, String contactId) {
        this.owner = owner;
        this.contactId = contactId;
    }

    @Override
    public void run() {
        UnifiedMessageReceiver.requestUserInfo(this.owner.context, this.contactId);
        new BackupRestoreTask(this.owner.context).startBackupContact(this.contactId);
    }
}
