package com.rensario.encchat.contact2;

import android.view.View;

import com.rensario.encchat.app.OfflineManager;

/**
 * Click handler that first sets a pending lock in OfflineManager and then asks the contact
 * fragment to show its masking screen.
 */
class SettingsClickListener implements View.OnClickListener
{
    final AddContactFragment owner;

    SettingsClickListener(AddContactFragment addContactFragment)
    {
        owner = addContactFragment;
    }

    public void onClick(View v)
    {
        OfflineManager.getInstance(owner.getActivity()).setPendingLock(true);
        owner.showMaskingFragment();
    }
}
