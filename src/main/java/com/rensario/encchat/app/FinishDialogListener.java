/*
 * Closes the video player activity on any button, since it ignores both the dialog and the button
 * arguments.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

    final VideoPlayer activity;

    FinishDialogListener(VideoPlayer videoPlayer) {
        super();
        activity = videoPlayer;
    }

    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
