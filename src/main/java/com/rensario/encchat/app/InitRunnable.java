/*
 * Work for a background thread: it asks HttpIdentityExchangeHelper to update pending friend
 * requests, then sends AddContactFragment.ACTION_REFRESH_CONTACTS through LocalBroadcastHelper
 * with a null third argument. The broadcast follows the update call, so receivers are notified
 * only after it returns. Only the application context is kept.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.content.Context;

import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.contact2.AddContactFragment;

class InitRunnable implements Runnable {
    // application context outlives the activity
    private Context appContext;

    public InitRunnable(Activity a) {
        appContext = a.getApplicationContext();
    }

    @Override
    public void run() {
        HttpIdentityExchangeHelper helper = new HttpIdentityExchangeHelper();
        helper.updatePendingFriendRequests(appContext);
        LocalBroadcastHelper.getInstance().sendBroadcast(appContext, AddContactFragment.ACTION_REFRESH_CONTACTS, null);
    }
}
