package stubs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Two accounts handed out by the backend log in to the XMPP server and exchange a message. */
public class BackendXmppTest {
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        Backend.ensureXmpp();
        api = Backend.startApi();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    private static XMPPTCPConnection login(Backend.Account account) throws Exception {
        // TLS is disabled, so prosody's self-signed certificate plays no part here; service name
        // localhost and resource test give the full JID checked below.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(account.jid, account.xmppPassword)
                .setResource("test").build());
        connection.connect();
        connection.login();
        return connection;
    }

    @Test
    public void twoAccountsExchangeAMessage() throws Exception {
        Backend.Account alice = Backend.newAccount(api, "1111");
        Backend.Account bob = Backend.newAccount(api, "2222");
        XMPPTCPConnection aliceConnection = login(alice);
        XMPPTCPConnection bobConnection = login(bob);
        try {
            // The collector is made before sending so the message cannot arrive unseen.
            PacketCollector inbox = bobConnection.createPacketCollector(MessageTypeFilter.CHAT);
            Message message = new Message(bob.jid + "@localhost", Message.Type.chat);
            message.setBody("hello bob");
            aliceConnection.sendStanza(message);
            // Waits at most 10 seconds and yields null on timeout, which assertNotNull reports.
            Message received = inbox.nextResult(10000);
            assertNotNull(received);
            assertEquals("hello bob", received.getBody());
            assertEquals(alice.jid + "@localhost/test", received.getFrom());
        } finally {
            // Disconnecting in finally ends both sessions even when an assertion fails.
            aliceConnection.disconnect();
            bobConnection.disconnect();
        }
    }
}
