package com.rensario.encchat.contact2;

class ProfileUpdateRunnable
    implements Runnable
{


    /**
     * The contact is kept as an object, so its internal id is read when run executes, not when
     * this runnable is built.
     */
    ProfileUpdateRunnable(MaskingIdFragment maskingidfragment, com.rensario.encchat.model.contact.Contact contact)
    {
        fragment = maskingidfragment;
        contactSource = contact;
    }

    public void run()
    {
        fragment.searchContact(contactSource.getInternalId());
    }

    final MaskingIdFragment fragment;
    final com.rensario.encchat.model.contact.Contact contactSource;
}
