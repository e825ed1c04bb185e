/*
 * Holds one server endpoint's host, port, username, security mode and sign-in method, tied to an
 * account by accountId, as a plain bean with no checks.
 */
package enc.dallas.kryptonemail.model;

public class ServerSettings {

    private int accountId;
    private String host;
    private int port;
    private String username;
    private String securityMode;
    private String authMethod;


    /**
     * Leaves accountId and port at 0 and all text fields null.
     */
    public ServerSettings() {

    }

    /**
     * Stores arguments as given; securityMode and authMethod are free text rather than
     * ConnectionSecurity values, so any string is accepted.
     */
    public ServerSettings(int accountId, String host, int port, String username, String securityMode, String authMethod) {
        this.accountId = accountId;
        this.host = host;
        this.port = port;
        this.username = username;
        this.securityMode = securityMode;
        this.authMethod = authMethod;
    }

    public String getHost() {
        return host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getUsername() {
        return username;
    }

    public void setSecurityMode(String securityMode) {
        this.securityMode = securityMode;
    }

    public String getSecurityMode() {
        return securityMode;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public int getAccountId() {
        return accountId;
    }
}
