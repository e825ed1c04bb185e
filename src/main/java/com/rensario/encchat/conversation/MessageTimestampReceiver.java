/*
 * Writes the TIMESTAMP extra of a broadcast into the sendDate of the displayed message whose id is
 * MSG_ID, then redraws the list.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles an incoming message timestamp update broadcast.
 */
class MessageTimestampReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    MessageTimestampReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String msgId = extras.getString("MSG_ID");
            if (msgId != null) {
                String timestamp = extras.getString("TIMESTAMP");
                // A missing extra, an adapter not yet created or an unknown id ends the handler
                // with nothing changed.
                if (timestamp != null && activity.messageAdapter != null) {
                    ConversationContentData msg = activity.messageAdapter.getMessageById(msgId);
                    if (msg != null) {
                        // The message object already held by the adapter is edited in place, so
                        // the redraw shows the new date.
                        msg.getMessage().sendDate = timestamp;
                        activity.messageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
