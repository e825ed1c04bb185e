package com.rensario.encchat.contact2;

import com.rensario.encchat.model.contact.Contact;

/**
 * Carries one contact back to the fragment's handleAddResult on whichever thread runs this.
 */
class RestoreContactRunnable implements Runnable
{
    final AddContactFragment owner;
    final Contact contact;

    RestoreContactRunnable(AddContactFragment fragment, Contact addedContact)
    {
        owner = fragment;
        contact = addedContact;
    }

    public void run()
    {
        owner.handleAddResult(contact);
    }
}
