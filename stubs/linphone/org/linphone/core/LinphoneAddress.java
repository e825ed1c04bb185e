/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.core;

/** A "sip:user@domain" address. */
public class LinphoneAddress {
    private final String uri;

    LinphoneAddress(String uri) {
        this.uri = uri;
    }

    public String getUserName() {
        String user = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = user.indexOf('@');
        return at < 0 ? user : user.substring(0, at);
    }

    @Override
    public String toString() {
        return uri;
    }
}
