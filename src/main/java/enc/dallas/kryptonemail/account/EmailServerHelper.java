/*
 * Wraps JavaMail for one mail account. It builds SMTP or incoming-mail properties from a
 * ServerConfig, opens stores and folders, fetches messages by UID or date range, sends mail and
 * probes login settings. Which constructor runs decides which Properties object exists, and so
 * which sessions can be built. openFolder and the fetch methods share the store and folder fields,
 * and closeConnection releases whatever they left open. checkLogin and testSmtpConnection write
 * into the JVM-wide system properties, and login failures are mapped to the negative status
 * constants by matching the server's error text.
 */
package enc.dallas.kryptonemail.account;

import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.smtp.SMTPTransport;

import java.util.Calendar;
import java.util.Properties;

import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.search.AndTerm;
import javax.mail.search.ComparisonTerm;
import javax.mail.search.ReceivedDateTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SentDateTerm;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.util.AppLogger;
import enc.dallas.kryptonemail.model.ConnectionSecurity;
import enc.dallas.kryptonemail.model.ServerConfig;

public class EmailServerHelper {

    private final String logTag = "EmailServerHelper";
    /**
     * Status codes returned by checkLogin and connectStore: zero is success and each failure kind
     * has its own negative value.
     */
    public static final int statusOk = 0;
    public static final int statusAuthFailed = -1;
    public static final int statusConnectFailed = -2;
    public static final int statusWebLoginRequired = -3;
    public static final int statusInvalidCredentials = -4;
    public static final int statusUnknownError = -5;
    /**
     * Set only when the SMTP constructor gets useAuth true; getSession hands it to the session so
     * the session can ask for credentials.
     */
    private Authenticator authenticator = null;
    private Properties smtpProperties;
    private Properties imapProperties;
    private Boolean useAuth = false;
    /**
     * Package-private so StoreAuthenticator can read the SMTP user and password from it.
     */
    ServerConfig accountSettings;
    /**
     * Store and folder opened by openFolder, the fetch methods or connectStore stay here until
     * closeConnection releases them, which lets a caller keep using a fetched message when it asks
     * not to close.
     */
    private Store store;
    private Folder folder;

    /**
     * Substrings looked for in AuthenticationFailedException text to tell a web-login demand apart
     * from bad credentials; text that matches none of them leaves the generic auth or connect
     * status.
     */
    private final String webLoginRequiredMessage = "Web login required: https://support.google.com/mail";
    private final String webBrowserLoginMessage = "Please log in via your web browser: http://support.google.com/mail";
    private final String invalidCredentialsMessage = "Invalid credentials";
    private final String wrongPasswordMessage = "Incorrect username or password";
    private final String lookupFailedMessage = "Lookup failed";
    private final String authenticateFailedMessage = "AUTHENTICATE failed.";

    /**
     * Leaves every settings field null, so createStore returns null and the store-based methods
     * return null.
     */
    public EmailServerHelper() {

    }

    /**
     * Builds SMTP-only settings. Overload resolution picks this constructor only for a
     * Boolean-typed argument, because a primitive boolean matches the isExchange constructor
     * without boxing.
     */
    public EmailServerHelper(ServerConfig accountSettings, Boolean useAuth) {

        this.smtpProperties = new Properties();
        this.accountSettings = accountSettings;

        this.smtpProperties.setProperty("mail.smtp.host",
                this.accountSettings.getSmtpHost());
        this.smtpProperties.setProperty("mail.smtp.port",
                this.accountSettings.getSmtpPort());
        // JavaMail reads this timeout in milliseconds, so socket reads wait up to five minutes.
        this.smtpProperties.setProperty("mail.smtp.timeout", "300000");

        if (useAuth) {
            this.useAuth = true;
            this.smtpProperties.put("mail.smtp.auth", "true");
            authenticator = new StoreAuthenticator(this);
        }

        // SSL is used from the first byte of the connection, with the socket factory port set to
        // the same SMTP port.
        if (this.accountSettings.getUseSsl()) {
            this.smtpProperties.put("mail.smtp.ssl.enable", "true");
            this.smtpProperties.put("mail.smtp.ssl.socketFactory.port",
                    this.accountSettings.getSmtpPort());
            this.smtpProperties.put("mail.smtp.ssl.socketFactory.class",
                    "javax.net.ssl.SSLSocketFactory");
        }
    }

    /**
     * Builds the incoming-mail properties. Outside the isExchange branch every key is prefixed
     * with the account protocol, so protocol pop3 gives keys such as mail.pop3.host and
     * mail.pop3.port.
     */
    public EmailServerHelper(final ServerConfig accountSettings,
                             boolean isExchange) {
        this.accountSettings = accountSettings;

        imapProperties = new Properties();
        imapProperties.setProperty("mail.debug", "true");

        // The isExchange branch sets only STARTTLS and a socket factory; host, port and user are
        // not stored here, so the values come from the arguments of the connect calls.
        if (isExchange) {

            imapProperties.setProperty("mail.imap.starttls.enable", "true");
            imapProperties.setProperty("ssl.SocketFactory.provider",
                    "com.my.package.name.ExchangeSSLSocketFactory");
            imapProperties.setProperty("mail.imap.socketFactory.class",
                    "com.my.package.name.ExchangeSSLSocketFactory");
        } else {
            // The client certificate value is stored as the protocol's user name, the same value
            // openFolder and connectStore pass as the user to connect.
            imapProperties.setProperty(
                    "mail." + accountSettings.getProtocol() + ".user",
                    accountSettings.getClientCert());
            imapProperties.setProperty(
                    "mail." + accountSettings.getProtocol() + ".host",
                    accountSettings.getIncomingHost());
            imapProperties.setProperty(
                    "mail." + accountSettings.getProtocol() + ".port",
                    accountSettings.getIncomingPort());

            imapProperties.setProperty("mail."
                    + accountSettings.getProtocol() + ".auth", "true");
            // Connect and read timeouts are 30,000,000 ms, a little over eight hours.
            imapProperties.setProperty("mail."
                    + accountSettings.getProtocol()
                    + ".connectiontimeout", "30000000");
            imapProperties.setProperty("mail."
                    + accountSettings.getProtocol() + ".timeout",
                    "30000000");
            // The partial fetch size is in bytes, so each chunk asks for up to 800 KiB.
            imapProperties.setProperty("mail."
                    + accountSettings.getProtocol() + ".fetchsize",
                    "819200");

            // Security text is compared with the enum names ignoring case; any other value adds no
            // security keys, so the connection stays plain.
            if (accountSettings.getSecurity().equalsIgnoreCase(
                    ConnectionSecurity.SSL_TLS.toString())) {
                imapProperties.put("mail."
                        + accountSettings.getProtocol()
                        + ".ssl.enable", "true");
            } else if (accountSettings.getSecurity()
                    .equalsIgnoreCase(
                            ConnectionSecurity.STARTTLS.toString())) {
                // STARTTLS is both enabled and required, so a server that cannot upgrade the
                // connection makes connect fail instead of going on in plain text.
                imapProperties.put("mail."
                                + accountSettings.getProtocol()
                                + ".starttls.enable",
                        "true");
                imapProperties.put(
                        "mail." + accountSettings.getProtocol()
                                + ".starttls.required", "true");
            }
        }

    }

    /**
     * Linear scan comparing each message's POP3 UID to uid ignoring case. The first match is
     * returned, a message whose UID lookup throws is logged and skipped, and null means nothing
     * matched.
     */
    private Message findMessageByUid(final POP3Folder folder, final Message[] messages, final String uid) {
        for (final Message message : messages) {
            try {
                if (folder.getUID(message).equalsIgnoreCase(uid)) {
                    return message;
                }
            } catch (final MessagingException e) {
                AppLogger.logError(logTag, "ReturnPOP3MessageByUID: " + e);
            }
        }
        return null;
    }

    /**
     * toLong sets the lower bound and fromLong the upper one, both exclusive. Example: fromLong
     * 2000 and toLong 1000 match mail received after 1000 and before 2000 ms since the epoch; if
     * fromLong is not greater than toLong, only the lower bound applies.
     */
    private SearchTerm buildReceivedDateTerm(final long fromLong, final long toLong) {
        final Calendar syncFrom = Calendar.getInstance();
        syncFrom.setTimeInMillis(toLong);
        final ReceivedDateTerm rdt = new ReceivedDateTerm(ComparisonTerm.GT, syncFrom.getTime());
        AppLogger.logInfo("syncFrom", syncFrom.getTime().toString());
        if (fromLong > toLong) {
            final Calendar syncTo = Calendar.getInstance();
            syncTo.setTimeInMillis(fromLong);
            final ReceivedDateTerm rdt2 = new ReceivedDateTerm(ComparisonTerm.LT, syncTo.getTime());
            AppLogger.logInfo("syncTo", syncTo.getTime().toString());
            return new AndTerm(rdt, rdt2);
        } else {
            return rdt;
        }
    }

    /**
     * Same bounds as buildReceivedDateTerm but on the sent date, and the upper bound is always
     * added. When fromLong is not greater than toLong no date satisfies both, so
     * fetchMessagesInRange finds nothing here and moves on to the received-date search.
     */
    private SearchTerm buildSentDateTerm(final long fromLong, final long toLong) {
        final Calendar syncFrom = Calendar.getInstance();
        syncFrom.setTimeInMillis(toLong);
        final SentDateTerm sdt = new SentDateTerm(ComparisonTerm.GT, syncFrom.getTime());
        AppLogger.logInfo("syncFrom", syncFrom.getTime().toString());
        final Calendar syncTo = Calendar.getInstance();
        syncTo.setTimeInMillis(fromLong);
        final SentDateTerm sdt2 = new SentDateTerm(ComparisonTerm.LT, syncTo.getTime());
        AppLogger.logInfo("syncTo", syncTo.getTime().toString());
        return new AndTerm(sdt, sdt2);
    }

    private void closeConnection() {
        try {
            // Close connections
            if (folder != null && folder.isOpen()) {
                // Passing true expunges messages marked deleted while closing; the folder is
                // closed before its store.
                folder.close(true);
            }
            if (store != null) {
                store.close();
            }
        } catch (final Exception e) {
            // Failures are only logged, so callers that close in a finally block never get an
            // exception from here.
            AppLogger.logError(logTag, "CloseConnection: " + e);
        }
    }

    /**
     * Probes a login with the given credentials instead of the account settings, through the
     * JVM-wide system properties, so the port and security keys it sets stay visible to later
     * sessions built from them. Any store it created is closed before the status is returned.
     */
    public int checkLogin(final String host, final String port, final String username,
                          final String password, final String protocol, final String security) {
        int status = statusOk;
        final Properties properties = System.getProperties();
        final String portKey = "mail." + protocol + ".port";

        properties.put(portKey, String.valueOf(port));
        applyConnectionSecurity(properties, protocol, security);

        Session session = Session.getInstance(properties, null);
        session.setDebug(false);
        Store lStore = null;
        try {
            lStore = session.getStore(protocol);
            lStore.connect(host, username, password);
        } catch (final Exception ex) {
            ex.printStackTrace();
            AppLogger.logInfo("MailServerHelper", "Not able to connect to the server");
            // Every failure starts as a connect failure and is narrowed only for
            // AuthenticationFailedException: first to statusAuthFailed, then to web-login or
            // invalid-credentials when the text matches. Example: an auth failure whose message
            // contains the wrong-password text ends as statusInvalidCredentials, -4.
            status = statusConnectFailed;
            if (ex instanceof AuthenticationFailedException) {
                status = statusAuthFailed;
                final String message = ex.getMessage();
                if (message != null) {
                    if (message.contains(webBrowserLoginMessage) || message.contains(webLoginRequiredMessage)) {
                        status = statusWebLoginRequired;
                    } else if (message.contains(invalidCredentialsMessage) || message.contains(wrongPasswordMessage)
                            || message.contains(lookupFailedMessage)) {
                        status = statusInvalidCredentials;
                    }
                }
            }
        } finally {
            if (lStore != null) {
                try {
                    lStore.close();
                } catch (final MessagingException e) {
                    AppLogger.logError(logTag, "MessagingException: " + e);
                }
            }
        }

        return status;
    }

    /**
     * Creates a new store on each call, replacing the store field, and connects it with the
     * account settings. It returns the requested folder unopened, or null when the store cannot be
     * created or connected.
     */
    public Folder openFolder(final String folderName) throws MessagingException {
        store = createStore();
        if (store != null && accountSettings != null) {
            try {
                // A fresh listener is attached to each new store to log its open, close and
                // disconnect events.
                final StoreConnectionListener listener = new StoreConnectionListener(this);
                store.addConnectionListener(listener);
                if (!store.isConnected()) {

                    AppLogger.logInfo("Store is not connect", "Trying to connect");
                    store.connect(accountSettings.getIncomingHost(),
                            accountSettings.getClientCert(),
                            accountSettings.getSmtpHost());
                } else {
                    AppLogger.logInfo("Store is connectted", "No need to connect");
                }

            } catch (final MessagingException e) {
                e.printStackTrace();
                AppLogger.logInfo("MessageHandler", "Not able connect the store");
                return null;
            } catch (final Exception e) {
                // Exceptions other than MessagingException are only printed, and the method goes
                // on to check whether the store is connected.
                e.printStackTrace();
            }
            if (store.isConnected()) {
                // Open the Folder
                if (folderName.equalsIgnoreCase("JUNK")) {
                    try {
                        final Folder[] folders = store.getDefaultFolder().list("*");
                        if (folders != null && folders.length > 0) {
                            for (final Folder candidate : folders) {
                                String fullName = candidate.getFullName();
                                if (fullName.contains("Junk") || fullName.contains("Spam")) {
                                    return candidate;
                                }
                            }
                        }
                    } catch (final MessagingException e) {
                        e.printStackTrace();
                        AppLogger.logInfo("MailServerHelper", "Not able to read Junk folder");
                        return null;
                    }
                } else {
                    // Other names are upper-cased, so inbox asks for INBOX.
                    return store.getFolder(folderName.toUpperCase());
                }

            }
        }

        return null;
    }

    /**
     * Convenience form that always closes the folder and store afterwards.
     */
    public Message getMessageByUid(final String folderName, final long uid) {
        return fetchMessageByUid(folderName, uid, true);
    }

    /**
     * Pass closeConnection false to keep the folder and store open in the fields so the message
     * can still be read; the caller then has to call closeConnection later. Any MessagingException
     * forces the close and leaves the result null.
     */
    public Message fetchMessageByUid(final String folderName, final long uid,
                                     boolean closeConnection) {
        Message message = null;
        try {
            folder = openFolder(folderName);

            if (folder != null) {
                final UIDFolder uidFolder = (UIDFolder) folder;
                if (!folder.isOpen()) {
                    // Read-only access is enough for a UID lookup, and the folder is opened only
                    // if it is not open yet.
                    folder.open(Folder.READ_ONLY);
                }

                // getMessageByUID returns null when the folder has no message with this UID.
                message = uidFolder.getMessageByUID(uid);

            }
        } catch (final MessagingException e) {
            // a failed lookup always releases the connection
            closeConnection = true;
        } finally {
            if (closeConnection) {
                closeConnection();
            }
        }

        return message;
    }

    /**
     * Declares MessagingException, but fetchPop3Message catches every exception, so failures show
     * up as a null result.
     */
    public Message getPop3Message(final String folderName, final String messageUid) throws MessagingException {
        return fetchPop3Message(folderName, messageUid, true);
    }

    /**
     * POP3 counterpart of fetchMessageByUid: it opens the folder read-write, loads the UID and
     * flags of every message, and scans them for messageUid. Any failure, including a folder that
     * is not POP3 or holds no messages, is logged, forces the close and gives null.
     */
    public Message fetchPop3Message(final String folderName, final String messageUid,
                                    boolean closeConnection) {
        POP3Folder popFolder;
        Message[] messages = null;
        Message message = null;
        FetchProfile fp;
        try {
            folder = openFolder(folderName);
            if (folder == null) {
                throw new javax.mail.MessagingException("Can't get folder");
            }
            if (!folder.isOpen()) {
                folder.open(Folder.READ_WRITE);
            }

            // get the list of msgs
            if (folder instanceof POP3Folder) {
                popFolder = (POP3Folder) folder;
            } else {
                throw new javax.mail.MessagingException("Not pop3 folder");
            }
            messages = (popFolder != null) ? popFolder.getMessages() : null;

            if (messages != null && messages.length > 0) {

                // Asks for the UIDs and flags of the whole folder in one fetch call before the
                // scan below reads each UID.
                fp = new FetchProfile();
                fp.add(UIDFolder.FetchProfileItem.UID);
                fp.add(FetchProfile.Item.FLAGS);
                this.folder.fetch(messages, fp);
            }
            if (messages != null && messages.length > 0) {

                message = findMessageByUid(popFolder, messages, messageUid);

            } else {
                throw new javax.mail.MessagingException("Can't fetch messages.");
            }

        } catch (final Exception e) {
            // a failed lookup always releases the connection
            closeConnection = true;
            AppLogger.logException(logTag, e);
        } finally {
            if (closeConnection) {
                closeConnection();
            }
        }

        return message;
    }

    /**
     * Builds a session from the incoming-mail properties; setDebug(false) overrides the mail.debug
     * value set in the constructor.
     */
    public Session createImapSession() {
        final Session session = Session.getInstance(imapProperties);
        session.setDebug(false);
        return session;
    }

    /**
     * Probes SMTP settings through the JVM-wide system properties and reports only whether a
     * transport connected. protocol must name an SMTP provider such as smtp or smtps, because the
     * transport is cast to SMTPTransport; any exception, including a failed cast, yields false.
     */
    public boolean testSmtpConnection(final String serverAddress,
                                      final String serverPort, final String username,
                                      final String password,
                                      final String security, final boolean authReq,
                                      final String protocol) {
        boolean status = false;
        SMTPTransport transport = null;
        try {
            final Properties properties = System.getProperties();
            final String hostKey = "mail." + protocol + ".host";
            final String portKey = "mail." + protocol + ".port";
            // Host and port are written only when an address is given; with a null address the
            // transport uses whatever host and port keys are already set.
            if (null != serverAddress) {
                properties.put(hostKey, serverAddress);
                properties.put(portKey, serverPort);
            }
            if (authReq) {
                final String authKey = "mail." + protocol + ".auth";

                properties.put(authKey, "true");
            }
            applyConnectionSecurity(properties, protocol, security);
            final Session session = Session.getInstance(properties, null);
            session.setDebug(false);
            transport = (SMTPTransport) session.getTransport(protocol);

            // Credentials are passed only when authentication is required; otherwise the
            // no-argument connect relies on the configured host and port.
            if (authReq) {
                transport.connect(serverAddress, username, password);
            } else {
                transport.connect();
            }

            if (transport.isConnected()) {
                status = true;
            } else {
                status = false;
            }
        } catch (final Exception e) {
            status = false;

        } finally {
            // Close failures are ignored, including the NullPointerException raised when no
            // transport was created.
            try {
                transport.close();

            } catch (final Exception e) {

            }
        }

        return status;

    }

    /**
     * Connects with the account's SMTP host, user and password and sends to every To, Cc and Bcc
     * address of the message. A connect or send failure gives false, but a failure while closing
     * escapes as an undeclared MessagingException through sneakyThrow.
     */
    public boolean sendMessage(final Message message) {
        boolean status = false;
        final Transport transport = createSmtpTransport();
        try {
            transport.connect(accountSettings.getSmtpHost(),
                    accountSettings.getSmtpUser(),
                    accountSettings.getSmtpPassword());
            transport.sendMessage(message, message.getAllRecipients());
            status = true;
        } catch (final MessagingException e) {
            e.printStackTrace();
            AppLogger.logInfo("MailServerHelper", "Not able to connect to Transport");
            status = false;
        } finally {
            try {
                transport.close();
            } catch (final MessagingException e) {
                throw sneakyThrow(e);
            }
        }
        return status;

    }

    /**
     * Connects a new store and visits every folder whose upper-cased full name contains INBOX,
     * JUNK, SPAM or BULK. For each, it searches by date, prefetches details of what it finds and
     * adds the result to the returned array. It returns null when the store cannot be connected,
     * and rethrows a folder-listing failure after closing.
     */
    public Message[] fetchMessagesInRange(long fromLong, long toLong, String fromWithInBoundFilter)
            throws MessagingException {
        Message[] allMsgs = null;
        Message[] msgs = null;
        FetchProfile fp;
        store = createStore();

        if (store != null && accountSettings != null) {
            try {
                store.connect(accountSettings.getIncomingHost(),
                        accountSettings.getClientCert(), accountSettings.getSmtpHost());

            } catch (final MessagingException e) {
                e.printStackTrace();
                AppLogger.logInfo("MessageHandler", "Not able connect the store");
                return null;
            }

            if (store.isConnected()) {
                final Folder[] folders;
                try {
                    folders = store.getDefaultFolder().list("*");
                } catch (final MessagingException e) {
                    closeConnection();
                    throw e;
                }
                if (folders != null && folders.length > 0) {
                    // The filter is copied once; after it fails to parse as a number it stays null
                    // for the remaining folders.
                    String uidFilter = fromWithInBoundFilter;
                    for (final Folder candidate : folders) {
                        String fullName = candidate.getFullName().toUpperCase();
                        if (fullName.contains("INBOX") || fullName.contains("JUNK") || fullName.contains("SPAM") || fullName.contains("BULK")) {
                            try {

                                if (!candidate.isOpen()) {
                                    candidate.open(Folder.READ_ONLY);
                                }

                                // a filter that is not a number falls back to the date search
                                try {
                                    // Long.parseLong also throws NumberFormatException for a null
                                    // filter, so null and non-numeric values take the same path.
                                    Long.parseLong(uidFilter);
                                } catch (final NumberFormatException e) {
                                    uidFilter = null;
                                }

                                // Reset per folder so a folder that runs no search does not pass
                                // on the previous folder's messages. When the filter is numeric
                                // and the folder supports UIDs, no search runs and msgs stays
                                // null.
                                msgs = null;
                                if (uidFilter == null || !(candidate instanceof UIDFolder)) {
                                    // The sent-date search runs first; only when it finds nothing
                                    // does the received-date search run on the same folder.
                                    SearchTerm st = buildSentDateTerm(fromLong, toLong);
                                    if (st != null) {
                                        msgs = candidate.search(st);

                                        if (msgs == null || msgs.length <= 0) {

                                            st = buildReceivedDateTerm(fromLong, toLong);
                                            msgs = candidate.search(st);
                                        }
                                    } else {

                                        msgs = candidate.getMessages();
                                    }
                                }

                                if (msgs != null && msgs.length > 0) {
                                    AppLogger.logInfo(
                                            "NO OF EMAILS IN SERVER",
                                            String.valueOf(msgs.length));

                                    // Requests the envelope, the Message_ID and uid headers, UIDs,
                                    // flags and content info for all found messages in one fetch
                                    // call.
                                    fp = new FetchProfile();
                                    fp.add(FetchProfile.Item.ENVELOPE);
                                    fp.add("Message_ID");
                                    fp.add("uid");
                                    fp.add(UIDFolder.FetchProfileItem.UID);
                                    fp.add(FetchProfile.Item.FLAGS);
                                    fp.add(FetchProfile.Item.CONTENT_INFO);
                                    if (!candidate.isOpen()) {
                                        candidate.open(Folder.READ_ONLY);
                                    }
                                    candidate.fetch(msgs, fp);
                                }

                                // Each folder's result, which may be null, is passed to
                                // Validator.concat together with the running array.
                                allMsgs = Validator.concat(allMsgs, msgs);
                            } catch (final MessagingException e) {
                                // A folder that fails to open, search or fetch is printed and
                                // skipped, and the remaining folders are still read.
                                e.printStackTrace();
                            }
                        }

                    }
                }

            }
        }
        // The store is closed on every path that reaches here, including when no folder matched.
        closeConnection();
        return allMsgs;
    }

    /**
     * With auth enabled, the session asks the authenticator for SMTP credentials when it needs
     * them; otherwise it is built from the properties alone.
     */
    public Session getSession() {
        final Session session = useAuth ? Session.getInstance(smtpProperties,
                authenticator) : Session.getInstance(smtpProperties);

        return session;
    }

    /**
     * A missing provider is rethrown unchecked through sneakyThrow, so this method declares no
     * checked exception.
     */
    public Transport createSmtpTransport() {

        Session session = getSession();
        Transport transport;

        try {
            // The "smtp" transport reads the mail.smtp.* port and SSL settings set for the account.
            transport = session.getTransport("smtp");
        } catch (final NoSuchProviderException e) {
            throw sneakyThrow(e);
        }
        return transport;
    }

    /**
     * Returns null when the settings or protocol are missing. Protocol imap, in any case, gets the
     * imaps store, and any other protocol, such as pop3, is used as given.
     */
    public Store createStore() throws NoSuchProviderException {

        Store store = null;

        if (accountSettings != null && accountSettings.getProtocol() != null) {

            if (accountSettings.getProtocol().equalsIgnoreCase("imap")) {
                store = createImapSession().getStore(
                        accountSettings.getProtocol() + "s");
            } else {
                store = createImapSession().getStore(
                        accountSettings.getProtocol());
            }
        }

        return store;
    }

    /**
     * Connects the store field, creating it first only when the field is null, and returns a
     * status code. Unlike checkLogin, an auth failure becomes statusAuthFailed only when its text
     * contains the AUTHENTICATE failed. message; otherwise it stays statusConnectFailed unless the
     * web-login or credential texts match.
     */
    public int connectStore() {

        int connectionStatus = statusOk;

        try {

            if (store == null) {
                store = createStore();
            }
            store.connect(accountSettings.getIncomingHost(),
                    accountSettings.getClientCert(), accountSettings.getSmtpHost());

        } catch (final MessagingException e) {
            connectionStatus = statusConnectFailed;
            e.printStackTrace();

            if (e instanceof AuthenticationFailedException) {
                final String message = e.getMessage();
                if (message != null) {
                    if (message.contains(webBrowserLoginMessage) || message.contains(webLoginRequiredMessage)) {
                        connectionStatus = statusWebLoginRequired;
                    } else if (message.contains(invalidCredentialsMessage) || message.contains(wrongPasswordMessage)
                            || message.contains(lookupFailedMessage)) {
                        connectionStatus = statusInvalidCredentials;
                    } else if (message.contains(authenticateFailedMessage)) {
                        connectionStatus = statusAuthFailed;
                    }
                }
            }
        }

        return connectionStatus;

    }

    /**
     * Sets or removes the SSL and STARTTLS keys for protocol so the properties hold at most one
     * security choice. Removal matters because checkLogin and testSmtpConnection pass the shared
     * system properties. Example: protocol imap with security STARTTLS puts
     * mail.imap.starttls.enable and mail.imap.starttls.required and removes mail.imap.ssl.enable;
     * a null or unmatched security removes all three.
     */
    private static void applyConnectionSecurity(final Properties properties, final String protocol,
                                                final String security) {
        final String prefix = "mail." + protocol;
        final boolean sslTls = security != null
                && security.equalsIgnoreCase(ConnectionSecurity.SSL_TLS.toString());
        final boolean startTls = security != null
                && security.equalsIgnoreCase(ConnectionSecurity.STARTTLS.toString());
        if (sslTls) {
            properties.put(prefix + ".ssl.enable", "true");
        } else {
            properties.remove(prefix + ".ssl.enable");
        }
        if (startTls) {
            properties.put(prefix + ".starttls.enable", "true");
            properties.put(prefix + ".starttls.required", "true");
        } else {
            properties.remove(prefix + ".starttls.enable");
            properties.remove(prefix + ".starttls.required");
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // checked exception is thrown unchanged and the compiler asks for no throws clause. The
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
