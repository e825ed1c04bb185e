package enc.dallas.kryptonemail.model;

/**
 * Account setup stored as nine comma-separated fields; the String constructor reads the toString
 * order.
 */
public class AccountConfig {

    /**
     * These match the AccountType constant names exactly, so AccountType.valueOf accepts them.
     */
    public static final String publicType = "PUBLIC";
    public static final String imapType = "IMAP";
    public static final String pop3Type = "POP3";
    public static final String exchangeType = "EXCHANGE";

    private String name;
    private String email;
    private int port;
    private String server;
    private String username;
    private String signature;

    /**
     * Package-private, so classes in this package can read or write these three fields directly,
     * not only through the accessors.
     */
    String password;

    int timeout;
    boolean secure;

    public AccountConfig() {

    }

    /**
     * Fewer than nine parts throws. Empty fields are kept, text fields are read back through
     * unescape, and any commas after the eighth stay in the signature. A non-numeric port or
     * timeout throws NumberFormatException.
     */
    public AccountConfig(String data){
        String []fields = data.split(",", 9);
        this.name = unescape(fields[0]);
        this.email = unescape(fields[1]);
        this.port = Integer.parseInt(fields[2]);
        this.server = unescape(fields[3]);
        this.username = unescape(fields[4]);
        this.password = unescape(fields[5]);
        this.timeout = Integer.parseInt(fields[6]);
        this.secure = Boolean.parseBoolean(fields[7]);
        this.signature = unescape(fields[8]);
    }

    /**
     * port and username are not set here. They stay 0 and null, and toString then writes "null"
     * for username.
     */
    public AccountConfig(String server, String name, String email,
                         String password, int timeout, boolean secure, String signature) {

        this.name = name;
        this.email = email;
        this.server = server;
        this.password = password;
        this.timeout = timeout;
        this.secure = secure;
        this.signature = signature;
        init();
    }

    public void init() {

    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public String getServer() {
        return server;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getPort() {
        return port;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPassword() {
        return password;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isSecure() {
        return secure;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString(){

        return escape(name) + "," + escape(email) + "," + port
                + "," + escape(server) + "," + escape(username) + "," + escape(password)
                + "," + timeout + "," + secure + "," + escape(signature);
    }

    /**
     * Writes a text field so that a comma in it cannot end the field: "%" becomes "%25" and ","
     * becomes "%2C". Null is written as "null".
     */
    static String escape(String value) {
        return String.valueOf(value).replace("%", "%25").replace(",", "%2C");
    }

    /**
     * Reads back a field written by escape. Text without "%" reads as it is.
     */
    static String unescape(String field) {
        return field.replace("%2C", ",").replace("%25", "%");
    }
}
