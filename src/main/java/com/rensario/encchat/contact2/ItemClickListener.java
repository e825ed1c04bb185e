/*
 * List click handler for the contact screen: it toggles the tapped row's selection and refreshes
 * the selection UI.
 */
package com.rensario.encchat.contact2;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener
{
    final AddContactFragment owner;

    ItemClickListener(AddContactFragment addContactFragment)
    {
        owner = addContactFragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int index, long id)
    {
        owner.contactAdapter.toggleSelection(index);
        owner.refreshSelectionUi();
        // Runs after the toggle, so checkSmsLimit sees the row's new selection state.
        owner.checkSmsLimit(index);
    }
}
