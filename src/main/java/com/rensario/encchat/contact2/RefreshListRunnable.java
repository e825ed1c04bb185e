package com.rensario.encchat.contact2;

/**
 * Reapplies the contact adapter's current filter text to its item list.
 */
class RefreshListRunnable implements Runnable
{
    final AddContactFragment owner;

    RefreshListRunnable(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        owner.contactAdapter.reapplyFilter();
    }
}
