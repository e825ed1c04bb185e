/*
 * Finishes the SystemStatus activity when the result dialog's button is pressed, so acknowledging
 * the status also leaves the screen.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class StatusFinishListener implements DialogInterface.OnClickListener {
    final StatusHandler statusHandler;

    StatusFinishListener(StatusHandler statusHandler) {
        this.statusHandler = statusHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.statusHandler.systemStatus.finish();
    }
}
