/*
 * Has MaskingIdFragment search for a contact by its internal id, so the search can be posted to a
 * thread or handler.
 */
package com.rensario.encchat.contact2;

class ProfileUpdateRunnable
    implements Runnable
{


    ProfileUpdateRunnable(MaskingIdFragment maskingIdFragment, com.rensario.encchat.model.contact.Contact contact)
    {
        fragment = maskingIdFragment;
        contactSource = contact;
    }

    public void run()
    {
        fragment.searchContact(contactSource.getInternalId());
    }

    final MaskingIdFragment fragment;
    final com.rensario.encchat.model.contact.Contact contactSource;
}
