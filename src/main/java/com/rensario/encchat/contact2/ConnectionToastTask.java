/*
 * Shows a short has_connection_message toast with the owner's activity as context. It must be run
 * on a thread with a looper.
 */
package com.rensario.encchat.contact2;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class ConnectionToastTask implements Runnable
{
    final AddContactFragment owner;

    ConnectionToastTask(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        Toast.makeText(owner.activity, owner.activity.getString(R.string.has_connection_message), Toast.LENGTH_SHORT).show();
    }
}
