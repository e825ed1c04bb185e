/*
 * Keeps the contacts adapter's filter in step with the search field of ContactsFragment, looking
 * the adapter up through getContactAdapter at each change instead of holding it.
 */
package com.rensario.encchat.main.sharingapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.adapters.ContactsAdapter;

/**
 * Toggles the clear button and refilters the contacts adapter on every change, including
 * clearing to empty.
 */
class ContactSearchWatcher implements TextWatcher {
    final ContactsFragment contactsFragment;
    
    ContactSearchWatcher(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        AppLogger.logInfo(contactsFragment.TAG, "afterTextChanged:" + s);
        // Null and empty text both reach the else branch, which passes a null filter rather than
        // an empty string, unlike the chat tab's watcher.
        if (s != null && s.length() > 0) {
            contactsFragment.clearButton.setVisibility(View.VISIBLE);
            // The adapter must already exist; ContactsFragment attaches this watcher only after
            // setting it on the list.
            ContactsAdapter adapter = contactsFragment.getContactAdapter();
            String filterString = s.toString();
            adapter.setFilterText(filterString);
            adapter.reapplyFilter();
        } else {
            contactsFragment.clearButton.setVisibility(View.GONE);
            contactsFragment.getContactAdapter().setFilterText(null);
            contactsFragment.getContactAdapter().reapplyFilter();
        }
        
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before,
            int count) {
    
    }
}
