/*
 * Shows a short toast with the has_connection_message string, using the owning fragment's activity
 * as context. It needs a looper thread such as the UI thread.
 */
package com.rensario.encchat.contact2;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class ConnectionToastRunnable implements Runnable
{
    final AddContactFragment owner;

    ConnectionToastRunnable(AddContactFragment fragment)
    {
        owner = fragment;
    }

    public void run()
    {
        Toast.makeText(owner.activity, owner.activity.getString(R.string.has_connection_message), Toast.LENGTH_SHORT).show();
    }
}
