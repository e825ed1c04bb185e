/*
 * Finishes accepting a contact request on whatever thread runs it. It deletes the stored request
 * for the contact's id, moves the Contact object to a new ContactState, and then removes it from
 * ContactManager's pending-for-approval set.
 */
package com.rensario.encchat.app;

import android.text.TextUtils;

import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model.BackupRestoreTask;

class AcceptContactTask implements Runnable {

    private final ContactsRequest request;
    private final Contact contact;


    AcceptContactTask(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void run() {
        ContactDatabase instance = ContactDatabase.getInstance(this.request);
        instance.deleteRequest(this.contact.getContactId());

        // SMS requests also have their stored JID cleared and get no backup. Every other request
        // ends as APP_CONTACT or OTHER and starts a contact backup.
        if (this.contact.getState() == ContactState.SMS_REQUEST) {
            ContactDatabase contactDb = ContactDatabase.getInstance(request.getApplicationContext());
            contactDb.clearContactJid(contact.getContactId());

            // TextUtils.isEmpty counts both null and "" as empty, so a contact with no phone
            // number becomes OTHER in either branch.
            if (TextUtils.isEmpty(this.contact.getPhoneNumber())) {
                this.contact.setState(ContactState.OTHER);
            } else {
                this.contact.setState(ContactState.PHONE_CONTACT);
            }
        } else {
            if (TextUtils.isEmpty(this.contact.getPhoneNumber())) {
                this.contact.setState(ContactState.OTHER);
            } else {
                this.contact.setState(ContactState.APP_CONTACT);
            }

            new BackupRestoreTask(this.request).startBackupContact(this.contact.getContactId());
        }
        // Runs after both branches, so the contact leaves the pending set whatever state it was
        // given.
        ContactManager.getInstance().deletePendingForApproval(this.contact);
    }
}
