/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.core;

public class LinphoneAuthInfo {
    final String username;
    final String password;
    final String domain;

    LinphoneAuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }
}
