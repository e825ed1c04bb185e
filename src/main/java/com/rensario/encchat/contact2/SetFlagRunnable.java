package com.rensario.encchat.contact2;

/**
 * Reloads the fragment's contacts with refreshContacts(true), then refreshes the selection UI.
 */
class SetFlagRunnable implements Runnable
{
    final AddContactFragment owner;

    SetFlagRunnable(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        owner.refreshContacts(true);
        owner.refreshSelectionUi();
    }
}
