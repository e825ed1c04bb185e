/*
 * Reports the end of an outgoing call to the call server under the controller's display name, with
 * a duration formatted by the controller's CallManager. The controller starts it on a background
 * thread.
 */
package com.rensario.enc.sip;

class CallDurationReporter implements Runnable {
    final OutgoingCallController controller;
    final boolean useElapsed;
    final long startTime;

    CallDurationReporter(OutgoingCallController controller, boolean useElapsed, long startTime) {
        this.controller = controller;
        this.useElapsed = useElapsed;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        long callDuration;
        // When useElapsed is true, startTime is a System.currentTimeMillis reading. For example, a
        // start of 10,000 with a current time of 70,000 reports 60,000 ms; otherwise a duration of
        // zero is formatted.
        if (this.useElapsed) {
            callDuration = System.currentTimeMillis() - this.startTime;
        } else {
            callDuration = 0L;
        }
        HttpCallHandle.getInstance(this.controller.context).endCall(this.controller.displayName, this.controller.serviceHelper.formatDuration(callDuration));
    }
}
