package com.rensario.encchat.contact2;

class RefreshAndSubmitRunnable implements Runnable
{
    final AddContactFragment owner;

    RefreshAndSubmitRunnable(AddContactFragment paramAddContactFragment)
    {
        owner = paramAddContactFragment;
    }

    /**
     * Items are reloaded before the notify, so the list redraws with fresh data.
     */
    public void run()
    {
        owner.contactAdapter.limitPhoneSelection();
        owner.contactAdapter.notifyDataSetChanged();
        owner.refreshSelectionUi();
    }
}
