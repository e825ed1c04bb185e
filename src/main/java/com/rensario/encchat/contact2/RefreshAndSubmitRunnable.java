package com.rensario.encchat.contact2;

/**
 * Applies the adapter's phone-selection limit and redraws the list. It then refreshes the
 * selection UI to match.
 */
class RefreshAndSubmitRunnable implements Runnable
{
    final AddContactFragment owner;

    RefreshAndSubmitRunnable(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        owner.contactAdapter.limitPhoneSelection();
        owner.contactAdapter.notifyDataSetChanged();
        owner.refreshSelectionUi();
    }
}
