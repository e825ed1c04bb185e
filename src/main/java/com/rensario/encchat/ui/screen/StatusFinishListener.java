package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

/**
 * Closes the system status screen when its result dialog is acknowledged.
 */
class StatusFinishListener implements DialogInterface.OnClickListener {
    final /* synthetic */ StatusHandler this$1;

    StatusFinishListener(StatusHandler statusHandler) {
        this.this$1 = statusHandler;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int whichButton) {
        this.this$1.this$0.finish();
    }
}
