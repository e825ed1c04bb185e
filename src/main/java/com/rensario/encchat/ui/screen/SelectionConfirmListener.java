/*
 * On the confirming button, passes the contact captured at construction to
 * SingleSelection.returnSelectedContact; the dialog is not dismissed here.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

class SelectionConfirmListener implements DialogInterface.OnClickListener {
    final SingleSelection singleSelection;
    final Contact user;

    SelectionConfirmListener(SingleSelection singleSelection, Contact contact) {
        this.singleSelection = singleSelection;
        this.user = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.singleSelection.returnSelectedContact(this.user);
    }
}
