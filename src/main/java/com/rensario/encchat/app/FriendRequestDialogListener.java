/*
 * Click handler that deletes a friend request, but only after checking the device is online.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

class FriendRequestDialogListener implements DialogInterface.OnClickListener {

    private final ContactsRequest request;
    private final Contact contact;

    FriendRequestDialogListener(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Network state is checked at click time, and an offline click only shows a message. The
        // index i is ignored, so every button of the dialog runs the same check and delete.
        if (!ChatService.isNetworkConnected(this.request)) {
            request.showNoConnectionMessage();
        } else {
            request.deleteRequest(contact);
        }
    }
}
