package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

/**
 * Applies a computed contact list to the screen.
 */
class SelectionUpdateRunnable implements Runnable {
    final SingleSelection singleSelection;
    final ArrayList<Contact> contacts;

    SelectionUpdateRunnable(SingleSelection singleSelection, ArrayList<Contact> arrayList) {
        this.singleSelection = singleSelection;
        this.contacts = arrayList;
    }

    @Override
    public void run() {
        // An empty list shows the empty state and leaves the adapter's previous items in place; a
        // non-empty one shows the list again.
        if (this.contacts.isEmpty()) {
            this.singleSelection.showManualEntry();
        } else {
            this.singleSelection.showContactList();
            this.singleSelection.contactAdapter.setAllItems(this.contacts);
            this.singleSelection.contactAdapter.reapplyFilter();
        }
    }
}
