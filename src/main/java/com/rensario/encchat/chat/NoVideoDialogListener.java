/*
 * Close-button handler for the unresolved-video alert; clicking it cancels the dialog.
 */
package com.rensario.encchat.chat;

import android.content.DialogInterface;

final class NoVideoDialogListener implements DialogInterface.OnClickListener {
    NoVideoDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
