/*
 * Dismisses the clicked dialog and does nothing else; the feedback screen reference is held but
 * not used on click.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class FeedbackDismissListener implements DialogInterface.OnClickListener {
    final FeedbackScreen screen;

    FeedbackDismissListener(FeedbackScreen screen) {
        this.screen = screen;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
