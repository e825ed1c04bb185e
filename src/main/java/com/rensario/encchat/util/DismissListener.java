/*
 * Positive-button handler for the status error dialog; onClick takes no action of its own.
 */
package com.rensario.encchat.util;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable owner;

    DismissListener(ErrorDialogRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
