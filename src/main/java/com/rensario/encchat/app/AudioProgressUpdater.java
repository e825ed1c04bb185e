/*
 * Advances the audio screen's progress display once a second. Each run adds one to the shared play
 * position, updates the time labels and the bar, then reposts itself on the activity's handler. It
 * stops once the player is null.
 */
package com.rensario.encchat.app;

class AudioProgressUpdater implements Runnable {

    final AudioRecord activity;

    AudioProgressUpdater(AudioRecord audioRecord) {
        super();
        activity = audioRecord;
    }

    public void run() {
        if (activity.player != null) {
            int durationSeconds = (int) Math.round((long) activity.player.getDuration() / 1000.0);
            // The position counts runs of this updater and is not read back from the player.
            activity.playPosition = activity.playPosition + 1;
            activity.totalTimeView.setText(activity.formatSeconds(durationSeconds));
            activity.currentTimeView.setText(activity.formatSeconds(activity.playPosition));
            // Guards against a zero duration. For example, position 15 of a 60-second clip gives
            // 25.
            int percent = durationSeconds > 0 ? (activity.playPosition * 100) / durationSeconds : 0;
            activity.progressBar.setProgress(percent);
            activity.handler.postDelayed(this, 1000L);
        }
    }
}
