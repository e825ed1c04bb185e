/*
 * Runnable that, for one contact, calls the connection manager's sendMessage with the contact id,
 * fetches the other party's encryption RSA keys, starts a contact backup and lastly refreshes the
 * contact's profile.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.crypto.keystore.KeyOwner;
import com.rensario.crypto.keystore.KeyringHelper;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.model.contact.Contact;

class RemoveRequestTask implements Runnable {

    final HttpIdentityExchangeHelper owner;
    final Context context;
    final Contact contact;

    RemoveRequestTask(final HttpIdentityExchangeHelper owner, Context context, Contact contact) {
        this.owner = owner;
        this.context = context;
        this.contact = contact;
    }

    @Override
    public void run() {
        ConnectionManager.getInstance(context).sendMessage(contact.getContactId());
        KeyringHelper.getEncryptionRsa(context, contact.getContactId(), KeyOwner.OTHER);
        new BackupRestoreTask(context).startBackupContact(contact.getContactId());
        // Unlike ContactRemovalTask, the profile refresh comes after the backup is started, and
        // the friend request filter is not touched.
        ContactProfileHelper.refreshContact(contact, context);
    }
}
