/*
 * On each broadcast it receives, it submits the info screen's refresh runnable to the background
 * pool, so that work stays off the main thread.
 */
package com.rensario.encchat.ui.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.BackgroundExecutor;

class MUCInfoBroadcastReceiver extends BroadcastReceiver {
    final MUCInfoScreen screen;

    MUCInfoBroadcastReceiver(MUCInfoScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BackgroundExecutor.submitToPool(this.screen.refreshRunnable);
    }
}
