package com.rensario.encchat.contact2;

import android.view.View;

/**
 * Click handler that makes the contact fragment add its selected contacts; the clicked view is not
 * inspected.
 */
class RefreshClickListener implements View.OnClickListener
{
    final AddContactFragment owner;

    RefreshClickListener(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void onClick(View view)
    {
        owner.addSelectedContacts();
    }
}
