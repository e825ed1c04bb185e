/*
 * Cancel handler for the re-add-friend dialog. Its onClick is empty, so cancelling sends no
 * request.
 */
package com.rensario.enc.sip;

import android.content.DialogInterface;

class ReAddCancelListener implements DialogInterface.OnClickListener {

    final CallManager callManager;

    ReAddCancelListener(CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
