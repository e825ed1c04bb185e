/*
 * Callbacks through which call-control events reach a call object; OutgoingCallController
 * implements all five and registers itself via SipManager.setCallEventListener.
 */
package com.rensario.enc.sip;

public interface CallEventListener {
    void onCallAccepted();

    void onCallHeld();

    void onCallResumed();

    void stopCallAndRecord();

    void onCallBusy();
}
