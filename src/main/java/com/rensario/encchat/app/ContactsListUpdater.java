/*
 * Puts a freshly loaded contact list into the screen's request adapter and reapplies its filter.
 */
package com.rensario.encchat.app;

import java.util.ArrayList;

class ContactsListUpdater implements Runnable {

    private final ContactsRequest request;
    private final ArrayList contacts;

    ContactsListUpdater(ContactsRequest request, ArrayList contacts) {
        this.request = request;
        this.contacts = contacts;
    }

    @Override
    public void run() {
        // An empty list calls finish(), yet execution continues and the adapter still receives the
        // empty list.
        if (contacts.size() == 0) {
            request.finish();
        }

        request.requestAdapter.setAllItems(contacts);
        request.requestAdapter.reapplyFilter();
    }
}
