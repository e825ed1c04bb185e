package com.rensario.encchat.main;

import android.content.Intent;
import android.view.View;

import com.rensario.encchat.app.ContactsRequest;

class AddContactClickListener implements View.OnClickListener {
    final ContactsFragment f;

    AddContactClickListener(ContactsFragment f) {
        this.f = f;
    }

    public void onClick(View v) {
        // Starts ContactsRequest from the fragment's host with "request" set to false.
        f.startActivity(new Intent(f.getSherlockActivity(), ContactsRequest.class).putExtra("request", false));
    }
}
