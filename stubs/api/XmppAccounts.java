package stubs.api;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stands in for: the XMPP side of the app's backend. Creates on the local XMPP server (Debian's
 * prosody, started by stubs/xmpp/prosody.sh) the account that goes with each masking id, through
 * in-band registration, and logs in as the server account "-999" to send what the product's server
 * sends from it (group notices when rooms change).
 */
class XmppAccounts {
    static final String SERVER_ACCOUNT = "-999";
    private static final Logger LOG = Logger.getLogger("stubs.api");

    private final String domain;
    private final String serverPassword;
    private AbstractXMPPConnection serverConnection;

    XmppAccounts(String domain, String serverPassword) {
        this.domain = domain;
        this.serverPassword = serverPassword;
    }

    private XMPPTCPConnection newConnection() {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(domain)
                .setHost("127.0.0.1")
                .setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setConnectTimeout(5000)
                .build();
        return new XMPPTCPConnection(config);
    }

    /**
     * Creates the account on the XMPP server and, when a masking id is given, publishes its vCard
     * with that masking id (the app finds who a stranger's request comes from by it); true when
     * the account exists afterwards.
     */
    boolean register(String user, String password, String maskingId) {
        XMPPTCPConnection connection = newConnection();
        try {
            connection.connect();
            AccountManager accounts = AccountManager.getInstance(connection);
            accounts.sensitiveOperationOverInsecureConnection(true);
            accounts.createAccount(user, password);
            if (maskingId != null) {
                connection.login(user, password);
                org.jivesoftware.smackx.vcardtemp.packet.VCard card = new org.jivesoftware.smackx.vcardtemp.packet.VCard();
                card.setField("masking_id", maskingId);
                org.jivesoftware.smackx.vcardtemp.VCardManager.getInstanceFor(connection).saveVCard(card);
            }
            return true;
        } catch (Exception e) {
            LOG.log(Level.INFO, "XMPP account " + user + " not created: " + e);
            return false;
        } finally {
            connection.disconnect();
        }
    }

    /** Sends a chat message from the "-999" account (creating it on first use). */
    synchronized boolean sendFromServer(String toJid, String body) {
        try {
            if (serverConnection == null || !serverConnection.isAuthenticated()) {
                XMPPTCPConnection connection = newConnection();
                connection.connect();
                try {
                    connection.login(SERVER_ACCOUNT, serverPassword);
                } catch (Exception e) {
                    connection.disconnect();
                    register(SERVER_ACCOUNT, serverPassword, null);
                    connection = newConnection();
                    connection.connect();
                    connection.login(SERVER_ACCOUNT, serverPassword);
                }
                serverConnection = connection;
            }
            if (toJid == null) {
                return true;
            }
            Message message = new Message(toJid, Message.Type.chat);
            message.setBody(body);
            serverConnection.sendStanza(message);
            return true;
        } catch (Exception e) {
            LOG.log(Level.INFO, "notice to " + toJid + " not sent: " + e);
            return false;
        }
    }

    /** The vCard the user published (vcard-temp), as XML; "" when there is none. */
    synchronized String vCard(String jid) {
        try {
            if (serverConnection == null || !serverConnection.isAuthenticated()) {
                sendFromServer(null, null);
            }
            org.jivesoftware.smackx.vcardtemp.packet.VCard card =
                    org.jivesoftware.smackx.vcardtemp.VCardManager.getInstanceFor(serverConnection).loadVCard(jid);
            return card.getChildElementXML().toString();
        } catch (Exception e) {
            LOG.log(Level.INFO, "vCard of " + jid + " not loaded: " + e);
            return "";
        }
    }

    synchronized void close() {
        if (serverConnection != null) {
            serverConnection.disconnect();
            serverConnection = null;
        }
    }
}
