/*
 * Loads a new contact list into the contact screen's adapter. It then re-filters the list with
 * whatever is in the filter field and refreshes the selection UI.
 */
package com.rensario.encchat.contact2;

import java.util.ArrayList;

class AddContactsRunnable implements Runnable
{
    final AddContactFragment owner;
    final ArrayList contacts;

    AddContactsRunnable(AddContactFragment fragment, ArrayList contactList)
    {
        owner = fragment;
        contacts = contactList;
    }

    public void run()
    {
        owner.contactAdapter.setAllItems(contacts);
        // The filter text is reapplied after setAllItems so the fresh list honours the current
        // search text.
        owner.contactAdapter.setFilterText(owner.filterEditText.getText().toString());
        owner.contactAdapter.reapplyFilter();
        owner.refreshSelectionUi();
    }
}
