/*
 * Send button handler for the audio screen. It stops progress updates, returns the recorded file
 * path and the jid to the caller with result code -1, then finishes.
 */
package com.rensario.encchat.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class SendResultListener implements android.view.View.OnClickListener {

    final AudioRecord activity;

    SendResultListener(AudioRecord audioRecord) {
        super();
        activity = audioRecord;
    }

    public void onClick(View v) {
        activity.handler.removeCallbacks(activity.progressUpdater);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // audioPath is the static field on AudioRecord, shared by every instance.
        bundle.putString("AUDIO_PATH", AudioRecord.audioPath);
        bundle.putString("jid", activity.jid);
        intent.putExtras(bundle);
        activity.setResult(-1, intent);
        activity.finish();
    }
}
