/*
 * Runnable that, when the device reports a network connection, asks the activity's CallManager to
 * show its no-XMPP dialog on that activity; offline, it does nothing.
 */
package com.rensario.enc.sip;

import com.rensario.encchat.app.Validator;

class ReconnectCheckTask implements Runnable {
    final OutGoingCallActivity activity;

    ReconnectCheckTask(OutGoingCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (Validator.isNetworkConnected(this.activity.getApplicationContext())) {
            this.activity.callManager.showNoXmppDialog(this.activity);
        }
    }
}
