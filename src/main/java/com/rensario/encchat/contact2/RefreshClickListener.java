package com.rensario.encchat.contact2;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
    final AddContactFragment owner;

    RefreshClickListener(AddContactFragment paramAddContactFragment)
    {
        owner = paramAddContactFragment;
    }

    /**
     * Adds the currently selected contacts.
     */
    public void onClick(View paramView)
    {
        owner.addSelectedContacts();
    }
}
