/*
 * Logs each typing broadcast and passes its extras to the activity's static composing handler; an
 * intent without extras stops after the log.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

/**
 * Receives and handles typing ui refresh broadcasts.
 */
class RefreshTypingReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    RefreshTypingReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logInfo("ConversationActivity_v3", "refreshTypingReceiver:onReceive:" + intent);
        // getExtras returns null when nothing was put, so the check avoids passing null onward.
        if (intent != null && intent.getExtras() != null) {
            ConversationActivity_v3.handleComposingStatic(activity, intent.getExtras());
        }
    }
}
