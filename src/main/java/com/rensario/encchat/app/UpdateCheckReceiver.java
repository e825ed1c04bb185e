/*
 * Any broadcast it receives makes MainActivity run checkForUpdates on the receiver's thread, which
 * by default is the main thread.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UpdateCheckReceiver extends BroadcastReceiver {
    final MainActivity activity;

    UpdateCheckReceiver(MainActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.checkForUpdates();
    }
}
