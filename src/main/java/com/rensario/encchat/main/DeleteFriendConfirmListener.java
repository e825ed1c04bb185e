/*
 * Delete button of the confirm dialog from FriendLongClickListener, reaching ContactsFragment
 * through that listener. When hasConnection is true it passes the contact to syncContact. Offline,
 * it only shows the no-connection message.
 */
package com.rensario.encchat.main;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

class DeleteFriendConfirmListener implements DialogInterface.OnClickListener {
    final FriendLongClickListener longClickListener;
    final Contact contact;

    DeleteFriendConfirmListener(FriendLongClickListener longClickListener, Contact contact) {
        this.longClickListener = longClickListener;
        this.contact = contact;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (longClickListener.fragment.hasConnection()) {
            longClickListener.fragment.syncContact(contact);
        } else {
            longClickListener.fragment.showNoConnectionMessage();
        }
    }
}
