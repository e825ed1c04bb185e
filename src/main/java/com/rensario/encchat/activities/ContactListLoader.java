/*
 * Fetches every approved contact from the contact manager and hands the list to the compose
 * screen's updateContactList, on whichever thread runs this runnable.
 */
package com.rensario.encchat.activities;

import java.util.ArrayList;

import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.contact.ContactManager;

class ContactListLoader implements Runnable {
	
	private final ChattingCompose owner;

	
	ContactListLoader(ChattingCompose owner){
		this.owner = owner;
	}
	
	@Override
	public void run() {		
		ArrayList<Contact> list = ContactManager.getInstance().getContactsOfType(ContactState.APPROVED);
		
		this.owner.updateContactList(list);
	}	
}
