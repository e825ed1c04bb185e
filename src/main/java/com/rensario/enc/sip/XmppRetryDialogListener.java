package com.rensario.enc.sip;

import android.content.DialogInterface;

/**
 * Button handler for the no-chat-connection dialog. Clicking it calls CallManager.notifyListener,
 * which forwards onCallAccepted to the registered BaseCall listener, if one is set.
 */
class XmppRetryDialogListener implements DialogInterface.OnClickListener {

    final CallManager callManager;

    XmppRetryDialogListener(CallManager callManager) {
        this.callManager = callManager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        callManager.notifyListener();
    }
}
