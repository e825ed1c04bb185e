package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

/**
 * Closes the read-status info dialog.
 */
class ReadNeutralDismissListener implements DialogInterface.OnClickListener {
    final /* synthetic */ ReadToggleListener this$1;

    ReadNeutralDismissListener(ReadToggleListener readToggleListener) {
        this.this$1 = readToggleListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }
}
