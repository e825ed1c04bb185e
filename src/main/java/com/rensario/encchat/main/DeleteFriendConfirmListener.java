package com.rensario.encchat.main;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

class DeleteFriendConfirmListener implements DialogInterface.OnClickListener {
    final FriendLongClickListener l;
    final Contact c;

    DeleteFriendConfirmListener(FriendLongClickListener l, Contact c) {
        this.l = l;
        this.c = c;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The connection is checked when the user confirms, not when the dialog was opened.
        if (l.f.hasConnection()) {
            l.f.syncContact(c);
        } else {
            l.f.showNoConnectionMessage();
        }
    }
}
