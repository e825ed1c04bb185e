/*
 * Clear button for the contacts search: emptying the field fires ContactSearchWatcher, which hides
 * the button and drops the filter.
 */
package com.rensario.encchat.main.sharingapp;

import android.view.View;

class ClearContactSearchClickListener implements View.OnClickListener {
    final ContactsFragment contactsFragment;
    
    ClearContactSearchClickListener(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }
    
    @Override
    public void onClick(View v) {
        contactsFragment.searchField.setText("");
    }
}
