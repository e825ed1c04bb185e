/*
 * Sends an in-app REFRESH_MEDIA_COUNT broadcast through LocalBroadcastHelper, carrying one message
 * reference id.
 */
package com.rensario.encchat.conversation;

import android.content.Context;
import android.os.Bundle;

import com.rensario.encchat.broadcast.LocalBroadcastHelper;

class SelfDestructBroadcastRunnable implements Runnable {
    final SelfDetructAlarmBroadcast broadcast;
    final Context context;
    final String refId;

    SelfDestructBroadcastRunnable(SelfDetructAlarmBroadcast broadcast, String refId, Context context) {
        this.broadcast = broadcast;
        this.refId = refId;
        this.context = context;
    }

    @Override
    public void run() {
        Bundle data = new Bundle();
        // Receivers read the reference id from the value extra of the bundle.
        data.putString("value", this.refId);
        LocalBroadcastHelper.getInstance().sendBroadcast(this.context, "REFRESH_MEDIA_COUNT", data);
    }
}
