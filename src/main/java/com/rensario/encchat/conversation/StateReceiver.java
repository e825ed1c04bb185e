/*
 * On each state broadcast, passes the ConnectionState from the STATE extra to the activity's
 * static handler, then runs stopTypingRunnable on a new thread.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.app.connection.ConnectionState;

/**
 * Receives and handles state update broadcasts.
 */
class StateReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    StateReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            // A missing STATE extra yields null, which is passed on unchanged.
            ConnectionState state = (ConnectionState) intent.getExtras().getSerializable("STATE");
            ConversationActivity_v3.onConnectionStateStatic(activity, state);
            new Thread(activity.stopTypingRunnable).start();
        }
    }
}
