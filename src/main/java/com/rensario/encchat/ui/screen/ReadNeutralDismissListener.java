/*
 * Closes the read-status dialog shown by ReadToggleListener when its neutral button is tapped, and
 * does nothing else; no preference changes here.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class ReadNeutralDismissListener implements DialogInterface.OnClickListener {
    final ReadToggleListener readToggleListener;

    ReadNeutralDismissListener(ReadToggleListener readToggleListener) {
        this.readToggleListener = readToggleListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
