/*
 * ContactProcessor for the sync started by SessionStartRunnable; it reads the application context
 * from that runnable, and its start callback does nothing.
 */
package com.rensario.encchat.celcom;

import android.content.Context;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.chat.ContactProcessor;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact2.AddContactFragment;

class SessionStartTask extends ContactProcessor {
    final SessionStartRunnable parent;
    
    SessionStartTask(final SessionStartRunnable parent, final Context context) {
        super(context);
        this.parent = parent;
    }
    
    @Override
    public void onSyncFinished() {
        // After the sync, sets the contact loop status to "1", sends AddContactFragment's refresh
        // action as a local broadcast and resets ContactManager.getInstance().
        AppPreferences.initInstance(this.parent.appContext).setContactLoopStatus("1");
        LocalBroadcastHelper.getInstance().sendBroadcast(this.parent.appContext, AddContactFragment.ACTION_REFRESH_CONTACTS, null);
        ContactManager.getInstance().reset();
    }
    
    @Override
    public void onSyncStarted() {
    }
}
