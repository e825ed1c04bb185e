/*
 * Click handler for the no-connection dialog. Its onClick is empty, so the button triggers no
 * extra action.
 */
package com.rensario.enc.sip;

import android.content.DialogInterface;

class NoConnectionDialogListener implements DialogInterface.OnClickListener {

    final CallManager callManager;

    NoConnectionDialogListener(CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
