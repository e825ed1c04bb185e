/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.core;

/** One side of a call; peer is the other side's call on the other core. */
public class LinphoneCall {
    final LinphoneCore core;
    final LinphoneAddress remote;
    LinphoneCall peer;
    LinphoneCall.State state;
    Reason reason = Reason.None;

    LinphoneCall(LinphoneCore core, LinphoneAddress remote) {
        this.core = core;
        this.remote = remote;
    }

    public ErrorInfo getErrorInfo() {
        return new ErrorInfo(reason);
    }

    public LinphoneAddress getRemoteAddress() {
        return remote;
    }

    public LinphoneCall.State getState() {
        return state;
    }

    /** No media runs, so the quality is the best there is while connected. */
    public float getCurrentQuality() {
        return state == LinphoneCall.State.Connected ? 5.0f : 0.0f;
    }

    public enum State { IncomingReceived, OutgoingInit, OutgoingProgress, Connected, Error, CallEnd, CallReleased }
}
