/*
 * Drives the chat tab's search: toggles the clear button and refilters the chat adapter on every
 * edit.
 */
package com.rensario.encchat.main.sharingapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
    final ChatListFragment chatFragment;
    
    SearchTextWatcher(ChatListFragment chatFragment) {
        this.chatFragment = chatFragment;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        if (s != null && s.length() > 0)
            chatFragment.clearButton.setVisibility(View.VISIBLE);
        else
            chatFragment.clearButton.setVisibility(View.GONE);
        // Any non-null text, even empty, is passed as the filter, so clearing sets an empty
        // filter; the adapter is non-null because ChatListFragment adds this watcher only once one
        // exists.
        if (s != null) {
            chatFragment.adapter.setFilter(s.toString());
            chatFragment.adapter.refresh();
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
