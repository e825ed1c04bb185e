package com.rensario.encchat.contact2;

import com.rensario.encchat.model.contact.Contact;

class RestoreContactRunnable implements Runnable
{
    final AddContactFragment owner;
    final Contact contact;

    RestoreContactRunnable(AddContactFragment paramAddContactFragment, Contact paramContact)
    {
        owner = paramAddContactFragment;
        contact = paramContact;
    }

    /**
     * Hands the captured contact to the fragment's update handler.
     */
    public void run()
    {
        owner.handleAddResult(contact);
    }
}
