/*
 * Builds a JSON request from a broadcast's JID and FILE_PATH extras, adds the chat's self-destruct
 * timer and encryption flag, and passes it to the activity's message sender under the activity's
 * file message id. Nothing is sent when the intent has no extras or no sender is bound yet.
 */
package com.rensario.encchat.conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a finished voice recording from VoiceRecordDialog and hands it to the bound sender, which
 * encrypts, uploads and sends it (mode 600, the audio upload).
 */
class AudioRequestReceiver extends BroadcastReceiver {

    final ConversationActivity_v3 activity;

    AudioRequestReceiver(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast that arrives before the sender is bound is dropped here, not queued.
        if (extras == null || activity.messageSender == null) {
            return;
        }
        try {
            JSONObject request = new JSONObject();
            request.put("JID", extras.getString("JID"));
            request.put("FILE_PATH", extras.getString("FILE_PATH"));
            request.put("TIMER", activity.chatPrefs.getTimeSelfDestruct());
            // ENC carries the activity's isNoEncrypt flag unchanged, not its inverse.
            request.put("ENC", activity.isNoEncrypt);
            activity.messageSender.sendMessage(activity.getFileMessageId(), 600, request.toString());
        } catch (JSONException e) {
            // On a JSON failure the request is only logged, so that recording is not sent.
            AppLogger.logException(ConversationActivity_v3.TAG, e);
        }
    }
}
