/*
 * Click handler for a dialog about one contact request; it maps the chosen item index to a
 * ContactsRequest action for that contact.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

class ContactDialogListener implements DialogInterface.OnClickListener {

    private final ContactsRequest request;
    private final Contact contact;

    ContactDialogListener(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Item 0 retries the request if online and item 1 asks to confirm deletion; any other
        // index does nothing.
        switch (i) {
            case 0:
                request.retryIfOnline(this.contact);
                break;
            case 1:
                request.confirmDeleteRequest(contact);
                break;
        }
    }
}
