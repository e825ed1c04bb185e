package com.rensario.encchat.contact2;

/**
 * Calls notifyDataSetChanged on the fragment's contact adapter so the list redraws its rows.
 */
class NotifyDataRunnable implements Runnable
{
    final AddContactFragment owner;

    NotifyDataRunnable(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        owner.contactAdapter.notifyDataSetChanged();
    }
}
