/*
 * Completion listener for the audio screen's player. It stops the one-second progress updates and
 * resets the play button. It shows an end message that differs for play-only screens, flips
 * resumed, then shows the full duration with the bar at 100.
 */
package com.rensario.encchat.app;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements android.media.MediaPlayer.OnCompletionListener {

    final AudioRecord activity;

    PlaybackCompletionListener(AudioRecord audioRecord) {
        super();
        activity = audioRecord;
    }

    public void onCompletion(MediaPlayer mp) {
        activity.handler.removeCallbacks(activity.progressUpdater);
        activity.playButton.setText(R.string.chat_audio_btn_play);
        activity.percentageView.setText(activity.playOnly ? R.string.chat_audio_start_play : R.string.chat_audio_stopped_playing);
        activity.resumed = !activity.resumed;
        // Rounds the duration in ms to whole seconds; for example, 59600 ms shows as 60.
        int durationSeconds = (int) Math.round(activity.player.getDuration() / 1000.0);
        activity.currentTimeView.setText((new StringBuilder()).append(activity.formatSeconds(durationSeconds)).toString());
        activity.progressBar.setProgress(100);
    }
}
