/*
 * Builds the selectable contact list: every contact in the APPROVED state from ContactManager,
 * minus each entry of SingleSelection.excludedContacts, then hands the result to
 * updateContactList.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;

import java.util.ArrayList;
import java.util.Iterator;

class SelectionLoadRunnable implements Runnable {
    final SingleSelection singleSelection;

    SelectionLoadRunnable(SingleSelection singleSelection) {
        this.singleSelection = singleSelection;
    }

    @Override
    public void run() {
        ArrayList<Contact> failed = ContactManager.getInstance().getContactsOfType(ContactState.APPROVED);
        Iterator<Contact> all = this.singleSelection.excludedContacts.iterator();
        while (all.hasNext()) {
            Contact contactId = all.next();
            AppLogger.logDebug(SingleSelection.TAG, " refresh view: remove: " + contactId.getInternalId());
            // ArrayList.remove(Object) drops only the first element equal to the excluded contact
            // and does nothing if none matches, so matching depends on Contact.equals.
            failed.remove(contactId);
        }
        this.singleSelection.updateContactList(failed);
    }
}
