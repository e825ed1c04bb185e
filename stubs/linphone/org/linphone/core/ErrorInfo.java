/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.core;

public class ErrorInfo {
    private final Reason reason;

    ErrorInfo(Reason reason) {
        this.reason = reason;
    }

    /** Never null: a call that ended normally has Reason.None. */
    public Reason getReason() {
        return reason;
    }

    public String getPhrase() {
        return reason.name();
    }

    public String getDetails() {
        return reason.name();
    }

    public int getProtocolCode() {
        switch (reason) {
            case Busy:
                return 486;
            case Declined:
                return 603;
            case NotFound:
                return 404;
            default:
                return 0;
        }
    }
}
