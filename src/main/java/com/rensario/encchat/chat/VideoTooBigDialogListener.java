/*
 * Close-button handler for the alert shown for an oversized video; clicking it cancels the dialog.
 */
package com.rensario.encchat.chat;

import android.content.DialogInterface;

final class VideoTooBigDialogListener implements DialogInterface.OnClickListener {
    VideoTooBigDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
