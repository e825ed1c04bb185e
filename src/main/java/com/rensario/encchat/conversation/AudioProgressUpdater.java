/*
 * Runs once a second while a voice note plays, reading the activity's audioPlayer. Each run stores
 * the clip length in whole seconds and a tick count on playingMessage, refreshes the message list,
 * then schedules the next run on progressHandler. Scheduling stops once the player is null or 500
 * ms or less remain.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.util.AppLogger;

class AudioProgressUpdater implements Runnable {
    private final ConversationActivity_v3 activity;

    AudioProgressUpdater(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public void run() {
        try {
            if (activity.audioPlayer != null) {
                final long totalDuration = activity.audioPlayer.getDuration();
                final long currentDuration = activity.audioPlayer.getCurrentPosition();
                final long left = totalDuration - currentDuration;
                // Total length rounded to whole seconds, e.g. 61,400 ms gives 61.4, which rounds
                // to 61.
                final int second = (int) Math.round(totalDuration / 1000.0);
                AppLogger.logDebug("ConversationActivity_v3", "audio-play: total: " + totalDuration + " current: " + currentDuration + " second: " + second);
                if (activity.playingMessage != null) {
                    // bytesDone takes the counter's current value and the counter then grows by
                    // one, so it counts runs rather than reading the player position.
                    activity.playingMessage.bytesDone = activity.progressCounter++;
                    if (second >= activity.playingMessage.bytesDone)
                        activity.playingMessage.setWaitStartTime(activity.playingMessage.bytesDone);
                    activity.playingMessage.bytesTotal = second;
                }
                activity.messageAdapter.notifyDataSetChanged();
                if (left > 1000) {
                    activity.progressHandler.postDelayed(this, 1000);
                } else {
                    // Between 500 and 1000 ms left, the last run fires 50 ms early, e.g. 800 ms
                    // left schedules it after 750 ms; at 500 ms or less nothing is posted.
                    if (left > 500)
                        activity.progressHandler.postDelayed(this, left - 50);
                }
            }
        } catch (Exception e) {
            // An exception is logged and nothing is reposted, so the updates end there.
            AppLogger.logError("ConversationActivity_v3", "mUpdateTimeTask:e:" + e);
        }
    }
}
