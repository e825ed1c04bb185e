/*
 * Record button handler that starts or stops recording from the playable flag, then flips the
 * flag. Starting schedules a one-second timer from time 0. Stopping cancels the timer, shows the
 * stopped state and swaps the record button for send and play.
 */
package com.rensario.encchat.app;

import android.view.View;

import java.util.Timer;

class RecordToggleListener implements android.view.View.OnClickListener {

    final AudioRecord activity;

    RecordToggleListener(AudioRecord audioRecord) {
        super();
        activity = audioRecord;
    }

    public void onClick(View v) {
        // Called with the flag from before the flip, so it sees the state at the moment of the
        // click.
        activity.toggleRecording(activity.playable);

        if (activity.playable) {
            activity.timer = new Timer();
            // With delay 0 the first tick runs at once, so the count reads 1000 ms right after
            // starting.
            activity.timer.scheduleAtFixedRate(new RecordTimerTask(this), 0L, 1000L);
            activity.recordButton.setText(R.string.chat_audio_btn_stop);
        } else {
            if (activity.timer != null) {
                activity.timer.cancel();
            }
            activity.percentageView.setText(R.string.chat_audio_stopped_record);
            activity.progressBar.setProgress(100);
            activity.recordButton.setText(R.string.chat_audio_btn_record);
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.playButton.setVisibility(View.VISIBLE);
            activity.recordButton.setVisibility(View.GONE);
        }

        activity.playable = !activity.playable;
    }
}
