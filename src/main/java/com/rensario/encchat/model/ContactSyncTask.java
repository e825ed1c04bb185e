/*
 * Runs the deferred vCard restore for ContactSync on a pool thread. For each keyed local contact
 * whose status is APPROVED, RECEIVED or PENDING, it refreshes the card, then reloads
 * ContactManager and clears the restore-on-login preference.
 */
package com.rensario.encchat.model;

import com.rensario.encchat.contact.ContactManager;

class ContactSyncTask implements Runnable {

    final ContactSync outer;

    ContactSyncTask(ContactSync outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ContactList localContacts = outer.contactStore.getContactsWithKeys();
        for (ContactRecord contact : localContacts) {
            ContactStatus status = contact.getStatus();
            if (status == ContactStatus.APPROVED || status == ContactStatus.RECEIVED
                    || status == ContactStatus.PENDING) {
                outer.restoreContactCard(contact);
            }
        }
        ContactManager.getInstance().reload();
        ContactManager.getInstance().reset();
        // Cleared after the loop; restoreContactCard swallows its own errors, so one failing
        // contact does not stop this.
        outer.clearSyncPending();
    }
}
