/*
 * Holds sixteen values for a mail account's outgoing and incoming servers and turns them into one
 * comma-separated line and back. toString writes the fields in declaration order and the String
 * constructor reads them by the same positions, so the two must stay aligned. The stored fields
 * carry generic names, and the readable accessors near the end map setup values onto them, so one
 * field can be reached under two names. Values are written without any escaping.
 */
package enc.dallas.kryptonemail.model;

public class ServerConfig {

    public static final String pop3Protocol = "pop3";
    public static final String imapsProtocol = "imaps";

    private String password;
    private String username;
    private String host;
    private String domain;
    private String authMethod;
    /**
     * Boolean fields are wrappers: the default constructor leaves them null, while the String
     * constructor always sets them to true or false.
     */
    private Boolean useSsl;
    private String clientCert;
    private String smtpHost;
    private String smtpUser;
    private String smtpPass;
    private Boolean verifyCert;
    private String draftsFolder;
    private Boolean allowSelfSigned;
    private Boolean useCompression;
    private String proxyHost;
    private String proxyPort;


    public ServerConfig() {

    }

    /**
     * There is no bounds handling: fewer than sixteen parts throws ArrayIndexOutOfBoundsException.
     * split keeps trailing empty strings, so an empty proxyPort, or any empty run of fields at the
     * end, still yields sixteen parts. A comma inside a value shifts all later
     * fields.
     */
    public ServerConfig(String data){
        String []fields = data.split(",", -1);
        this.password = fields[0];
        this.username = fields[1];
        this.host = fields[2];
        this.domain = fields[3];
        this.authMethod = fields[4];
        // Only the text "true", in any case, gives true. A null flag that toString wrote as "null"
        // reads back as false, and a null text field reads back as the text "null".
        this.useSsl = Boolean.parseBoolean(fields[5]);
        this.clientCert = fields[6];
        this.smtpHost = fields[7];
        this.smtpUser = fields[8];
        this.smtpPass = fields[9];
        this.verifyCert = Boolean.parseBoolean(fields[10]);
        this.draftsFolder = fields[11];
        this.allowSelfSigned = Boolean.parseBoolean(fields[12]);
        this.useCompression = Boolean.parseBoolean(fields[13]);
        this.proxyHost = fields[14];
        this.proxyPort = fields[15];
    }

    /**
     * Stores every argument as given; null Boolean arguments stay null because the fields are
     * wrappers.
     */
    public ServerConfig(String password, String username, String host, String domain, String authMethod, Boolean useSsl,
                          String clientCert, String smtpHost, String smtpUser, String smtpPass, Boolean verifyCert,
                          String draftsFolder, Boolean allowSelfSigned, Boolean useCompression, String proxyHost, String proxyPort){

        this.password = password;
        this.username = username;
        this.host = host;
        this.domain = domain;

        this.authMethod = authMethod;
        this.useSsl = useSsl;
        this.clientCert = clientCert;

        this.smtpHost = smtpHost;
        this.smtpUser = smtpUser;
        this.smtpPass = smtpPass;
        this.verifyCert = verifyCert;
        this.draftsFolder = draftsFolder;
        this.allowSelfSigned = allowSelfSigned;
        this.useCompression = useCompression;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public void reset(){

    }

    public void setAllowSelfSigned(Boolean allowSelfSigned) {
        this.allowSelfSigned = allowSelfSigned;
    }

    public void setPassword(String host) {
        this.host = host;
    }

    public Boolean getAllowSelfSigned() {
        return allowSelfSigned;
    }

    public void setUseSsl(Boolean useSsl) {
        this.useSsl = useSsl;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPassword() {
        return host;
    }

    public void setVerifyCert(Boolean verifyCert) {
        this.verifyCert = verifyCert;
    }

    public void setSmtpUser(String smtpUser) {
        this.smtpUser = smtpUser;
    }

    public String getDomain() {
        return domain;
    }

    /**
     * Writes the same field as setAllowSelfSigned; setRequireSignIn writes it too.
     */
    public void setAllowSelfSignedFlag(Boolean allowSelfSigned) {
        this.allowSelfSigned = allowSelfSigned;
    }

    public void setSmtpPass(String smtpPass) {
        this.smtpPass = smtpPass;
    }

    public Boolean getUseSsl() {
        return useSsl;
    }

    public void setUseCompression(Boolean useCompression) {
        this.useCompression = useCompression;
    }

    public void setProxyPort(String proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getSmtpUser() {
        return smtpUser;
    }

    public void setHost(String password) {
        this.password = password;
    }

    public String getSmtpPass() {
        return smtpPass;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Boolean getVerifyCert() {
        return verifyCert;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public void setClientCert(String clientCert) {
        this.clientCert = clientCert;
    }

    public String getHost() {
        return password;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public String getUsername() {
        return username;
    }

    public void setDraftsFolder(String draftsFolder) {
        this.draftsFolder = draftsFolder;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public String getClientCert() {
        return clientCert;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public String getDraftsFolder() {
        return draftsFolder;
    }

    /**
     * Returns the same field as getAllowSelfSigned.
     */
    public Boolean isAllowSelfSigned() {
        return allowSelfSigned;
    }

    public Boolean getUseCompression() {
        return useCompression;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    /*
     * Readable names the callers use. The positional constructor fills the fields in this order:
     * outgoing username, outgoing password, outgoing host, outgoing port, outgoing security,
     * outgoing SSL, incoming username, incoming password, incoming host, incoming port, incoming
     * SSL, incoming security, outgoing sign-in required, delete from server, IMAP path prefix,
     * protocol; each name below reads or writes the field that holds its value.
     */
    public String getOutgoingHost() {
        // Returns host, the third stored value.
        return host;
    }

    /**
     * Returns domain, the fourth stored value, as port text.
     */
    public String getSmtpPort() {
        return domain;
    }

    /**
     * Returns username, the second stored value.
     */
    public String getSmtpPassword() {
        return username;
    }

    public String getIncomingHost() {
        // Returns smtpUser, the ninth stored value.
        return smtpUser;
    }

    /**
     * Returns smtpPass, the tenth stored value.
     */
    public String getIncomingPort() {
        return smtpPass;
    }

    /**
     * Returns draftsFolder, the twelfth stored value.
     */
    public String getSecurity() {
        return draftsFolder;
    }

    /**
     * Returns proxyPort, the sixteenth and last stored value.
     */
    public String getProtocol() {
        return proxyPort;
    }

    /**
     * Writes host, which getOutgoingHost reads.
     */
    public void setSmtpServer(String smtpServer) {
        this.host = smtpServer;
    }

    /**
     * Writes authMethod, which getAuthMethod reads.
     */
    public void setSmtpSecurity(String smtpSecurity) {
        this.authMethod = smtpSecurity;
    }

    /**
     * Writes domain; the port stays text, so no number check is made.
     */
    public void setSmtpPort(String smtpPort) {
        this.domain = smtpPort;
    }

    /**
     * Writes allowSelfSigned, so getAllowSelfSigned and isAllowSelfSigned return this flag.
     */
    public void setRequireSignIn(Boolean requireSignIn) {
        this.allowSelfSigned = requireSignIn;
    }

    /**
     * Writes password, the first stored value.
     */
    public void setSmtpUsername(String smtpUsername) {
        this.password = smtpUsername;
    }

    /**
     * Writes username, which getSmtpPassword and getUsername read.
     */
    public void setSmtpPassword(String smtpPassword) {
        this.username = smtpPassword;
    }

    /**
     * Writes smtpUser, which getIncomingHost and getSmtpUser read.
     */
    public void setPopServer(String popServer) {
        this.smtpUser = popServer;
    }

    /**
     * Writes smtpHost, which getSmtpHost reads.
     */
    public void setPopPassword(String popPassword) {
        this.smtpHost = popPassword;
    }

    /**
     * Writes smtpPass, which getIncomingPort and getSmtpPass read.
     */
    public void setPopPort(String popPort) {
        this.smtpPass = popPort;
    }

    /**
     * Writes clientCert, which getClientCert reads.
     */
    public void setPopUsername(String popUsername) {
        this.clientCert = popUsername;
    }

    /**
     * Writes draftsFolder, which getSecurity and getDraftsFolder read.
     */
    public void setPopSecurity(String popSecurity) {
        this.draftsFolder = popSecurity;
    }

    /**
     * Writes proxyPort, which getProtocol and getProxyPort read; it is the last value in toString.
     */
    public void setProtocol(String protocol) {
        this.proxyPort = protocol;
    }

    /**
     * Writes useCompression; the primitive argument is boxed, so this path never stores null.
     */
    public void setDeleteFromServer(boolean deleteFromServer) {
        this.useCompression = deleteFromServer;
    }

    @Override
    public String toString(){

        // Null fields are written as "null", so a default-constructed object prints sixteen "null"
        // values joined by fifteen commas, and reading that back gives "null" text and false
        // flags.
        return password + "," + username + "," + host
                + "," + domain + "," + authMethod + "," + useSsl
                + "," + clientCert + "," + smtpHost + "," + smtpUser
                + "," + smtpPass + "," + verifyCert + "," + draftsFolder
                + "," + allowSelfSigned + "," + useCompression + "," + proxyHost + "," + proxyPort;
    }
}
