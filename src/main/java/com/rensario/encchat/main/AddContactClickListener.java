/*
 * Opens the ContactsRequest screen from the contacts fragment, passing the extra "request" as
 * false.
 */
package com.rensario.encchat.main;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.app.ContactsRequest;

class AddContactClickListener implements View.OnClickListener {
    final ContactsFragment fragment;

    AddContactClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getSherlockActivity(), ContactsRequest.class).putExtra("request", false));
    }
}
