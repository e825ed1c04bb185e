package com.rensario.encchat.contact2;

/**
 * Posted after AddContactsRunnable, so the add button and the select-all menu reflect the loaded
 * list (app contacts come in starred).
 */
class ContactsReadyRunnable implements Runnable
{
    final AddContactFragment owner;

    ContactsReadyRunnable(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        owner.refreshSelectionUi();
    }
}
