/*
 * Shows a short toast with the add-friend success message, using the owning fragment's activity as
 * context.
 */
package com.rensario.encchat.contact2;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class AddFriendToastRunnable implements Runnable
{
    final AddContactFragment owner;

    AddFriendToastRunnable(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        Toast.makeText(owner.activity, owner.activity.getString(R.string.request_contacts_addFriend_successful), Toast.LENGTH_SHORT).show();
    }
}
