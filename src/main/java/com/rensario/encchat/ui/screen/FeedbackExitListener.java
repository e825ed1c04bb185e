/*
 * Dismisses the dialog before finishing the feedback screen, so the dialog is not left attached to
 * an activity that is finishing.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class FeedbackExitListener implements DialogInterface.OnClickListener {
    final FeedbackScreen screen;

    FeedbackExitListener(FeedbackScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        screen.finish();
    }
}
