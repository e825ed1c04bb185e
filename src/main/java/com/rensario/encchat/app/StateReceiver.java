/*
 * Passes the ConnectionState stored under "STATE" in the broadcast's extras to
 * MainActivity.updateConnectionState. An intent with no extras makes getExtras return null, and
 * the call then throws.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.app.connection.ConnectionState;

class StateReceiver extends BroadcastReceiver {
    final MainActivity activity;

    StateReceiver(MainActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectionState state = (ConnectionState) intent.getExtras().getSerializable("STATE");
        activity.updateConnectionState(state);
    }
}
