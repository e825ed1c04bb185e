/*
 * Positive-button handler for the delete dialog. It checks the network again when pressed and
 * deletes the contact only when online; otherwise it shows the no-connection message.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {

	final EditContactsFragment owner;
	final Contact contact;
	
	DeleteConfirmListener(EditContactsFragment owner, Contact contact) {
		this.owner = owner;
		this.contact = contact;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(owner.isOnline()) {
			owner.deleteContact(contact);
		} else {
			owner.showNoConnectionMessage();
		}
	}

}
