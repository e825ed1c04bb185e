/*
 * Dismisses the dialog on click. It first clears the feedback message input, but only when type is
 * 100, the same value as StatusDialogBuilder.TYPE_INFORMATION.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class FeedbackClearListener implements DialogInterface.OnClickListener {
    final FeedbackScreen screen;
    final int type;

    FeedbackClearListener(FeedbackScreen screen, int type) {
        this.screen = screen;
        this.type = type;
    }

    public void onClick(DialogInterface dialog, int which) {
        if(type == 100) {
            screen.messageInput.setText("");
        }
        dialog.dismiss();
    }
}
