/*
 * Discard button handler for the audio screen. It stops the record timer, deletes the recorded
 * file unless the screen is in play-only mode, stops progress updates and closes the screen.
 */
package com.rensario.encchat.app;

import android.view.View;

import com.rensario.encchat.util.AppLogger;

import java.io.File;

class DeleteClickListener implements android.view.View.OnClickListener {

    final AudioRecord activity;

    DeleteClickListener(AudioRecord audioRecord) {
        super();
        activity = audioRecord;
    }

    public void onClick(View v) {
        if (activity.timer != null) {
            activity.timer.cancel();
        }

        File file = new File(AudioRecord.audioPath);
        // In play-only mode the file at audioPath is left in place.
        if (file.exists() && !activity.playOnly) {
            boolean isDeleted = file.delete();
            AppLogger.logDebug("AudioRecord", (new StringBuilder("isDeleted: ")).append(isDeleted).toString());
        }
        // Removes the pending progressUpdater from the handler before finishing.
        activity.handler.removeCallbacks(activity.progressUpdater);
        activity.finish();
    }
}
