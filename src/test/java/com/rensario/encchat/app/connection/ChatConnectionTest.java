package com.rensario.encchat.app.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.rensario.encchat.app.KryptoApplication;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.util.XmppStringUtils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stubs.api.Backend;

/** The app's connection manager logs in with the account the API hands out, and comes back after a drop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatConnectionTest {
    private ConnectionManager manager;

    @BeforeClass
    public static void servers() throws Exception {
        // before the application starts: it reads the hosts (krypto.server) once
        ChatSignIn.api();
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.disconnect();
        }
    }

    @Test
    public void logsInAndReconnectsAfterADrop() throws Exception {
        Backend.Account me = Backend.newAccount(ChatSignIn.api(), "111111");
        ChatSignIn.signIn(me);

        manager = ConnectionManager.getInstance(KryptoApplication.getInstance());
        manager.requestState(ConnectionState.ONLINE);
        ChatSignIn.waitFor(() -> manager.isOnline());

        assertTrue(manager.isOnline());
        assertEquals(me.jid + "@localhost", XmppStringUtils.parseBareJid(manager.getConnection().getUser()));
        String firstSession = manager.getConnection().getStreamId();

        // the same account signs in elsewhere under the app's resource: the server drops this session
        XMPPTCPConnection elsewhere = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(me.jid, me.xmppPassword).setResource(AppSettings.KEY_NICKNAME).build());
        elsewhere.connect();
        elsewhere.login();
        ChatSignIn.waitFor(() -> !manager.isOnline());
        assertFalse(manager.isOnline());
        elsewhere.disconnect();

        ChatSignIn.waitFor(() -> manager.isOnline());
        assertTrue(manager.isOnline());
        assertNotEquals(firstSession, manager.getConnection().getStreamId());
    }
}
