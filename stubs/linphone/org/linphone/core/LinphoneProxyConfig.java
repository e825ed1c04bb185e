/* Stand-in for the Linphone SIP library (not served by any registry): no media, calls kept between cores in this process. */
package org.linphone.core;

public class LinphoneProxyConfig {
    final LinphoneAddress identity;
    final String proxy;
    String route;
    boolean register;
    boolean qualityReporting;
    int qualityReportingInterval;

    LinphoneProxyConfig(String identity, String proxy, String route, boolean register) {
        this.identity = new LinphoneAddress(identity);
        this.proxy = proxy;
        this.route = route;
        this.register = register;
    }

    public void setRoute(String route) throws LinphoneCoreException {
        this.route = route;
    }

    public void setQualityReportingInterval(int seconds) {
        qualityReportingInterval = seconds;
    }

    public void enableQualityReporting(boolean enable) {
        qualityReporting = enable;
    }

    public LinphoneProxyConfig enableRegister(boolean enable) {
        register = enable;
        return this;
    }

    public boolean registerEnabled() {
        return register;
    }

    public boolean avpfEnabled() {
        return false;
    }

    public LinphoneProxyConfig edit() {
        return this;
    }

    /**
     * Empty here, unlike Linphone, where done() applies the edited settings and can start a new
     * registration.
     */
    public void done() {
    }
}
