/*
 * Dismisses the read-status dialog that ReadToggleListener shows when no read status was stored
 * yet; the preference was already saved before the dialog opened.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class ReadOkDismissListener implements DialogInterface.OnClickListener {
    final ReadToggleListener readToggleListener;

    ReadOkDismissListener(ReadToggleListener readToggleListener) {
        this.readToggleListener = readToggleListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
