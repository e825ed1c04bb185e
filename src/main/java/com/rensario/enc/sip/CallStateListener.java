/*
 * Listens for telephony call-state changes, holding the PhoneState and Context it was built with.
 * Each change is passed to the base PhoneStateListener first, and only then is the state value
 * examined.
 */
package com.rensario.enc.sip;

import android.content.Context;
import android.telephony.PhoneStateListener;

class CallStateListener extends PhoneStateListener {
    final Context context;
    final PhoneState state;

    CallStateListener(PhoneState state, Context context) {
        this.state = state;
        this.context = context;
    }

    public void onCallStateChanged(int callState, String incomingNumber) {
        super.onCallStateChanged(callState, incomingNumber);
        switch (callState) {
            case 1:
                if (CallManager.getInstance(this.context).isServiceRunning(ForegroundService.class, this.context)) {
                }
                break;
            default:
                break;
        }
    }
}
