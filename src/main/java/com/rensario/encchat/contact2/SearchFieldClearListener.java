/*
 * Click handler that empties the filterEditText of the AddContactFragment it was built with; it
 * changes nothing else on that fragment.
 */
package com.rensario.encchat.contact2;

import android.view.View;

/**
 * The listener to clear search field
 *
 */
class SearchFieldClearListener implements android.view.View.OnClickListener {
    final AddContactFragment owner;

    SearchFieldClearListener(AddContactFragment addContactFragment) {
        owner = addContactFragment;
    }

    @Override
    public void onClick(View v) {
        owner.filterEditText.setText("");
    }

}
