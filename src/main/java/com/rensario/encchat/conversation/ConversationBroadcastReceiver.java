/*
 * Turns broadcast extras into calls on the open conversation. An intent carrying blid is passed to
 * the activity's uploadListener as a status callback; one without blid passes its temp and actual
 * strings to the adapter's containsMessage. Intents without extras are ignored.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class ConversationBroadcastReceiver extends BroadcastReceiver {
    private final ConversationActivity_v3 activity;

    ConversationBroadcastReceiver(ConversationActivity_v3 activity) {
        super();
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (b == null)
            return;
        String blid = b.getString("blid");
        String data = b.getString("data");
        // A missing id or mode reads as 0; id becomes the callback's contactId and mode its
        // screen_status.
        int status = b.getInt("id", 0);
        int diff = b.getInt("mode", 0);
        if (blid == null) {
            String bHtmlBody = b.getString("temp");
            String userHelpString = b.getString("actual");
            activity.messageAdapter.containsMessage(bHtmlBody, userHelpString);
        } else {
            activity.uploadListener.onStatus(blid, status, diff, data);
        }
    }
}
