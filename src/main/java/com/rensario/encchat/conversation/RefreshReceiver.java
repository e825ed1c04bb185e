/*
 * Logs each refresh broadcast and hands its extras to the activity's static refresh handler; a
 * broadcast without an intent or extras is only logged.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

/**
 * Receiver for refreshing the UI in specific ways.
 */
class RefreshReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    RefreshReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging comes before the checks, so ignored broadcasts still leave a trace.
        AppLogger.logInfo("ConversationActivity_v3", "refreshReceiver:onReceive:" + intent);
        if (intent != null && intent.getExtras() != null) {
            ConversationActivity_v3.handleRefreshStatic(activity, intent.getExtras());
        }
    }
}
