package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.app.connection.ConnectionState;

import app.settings.SettingsCache;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Messages written while the app is offline are kept and go out, once each, when it is back online. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatOfflineQueueTest extends ChatPeersTestBase {
    @Test
    public void messagesWrittenOfflineAreSentOnReconnect() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        SettingsCache.setOptionFlag(true); // the app went to the background: offline, no connection

        for (String text : new String[]{"written offline", "and another"}) {
            MessageSender sender = new MessageSender(p.context, p.bob.jid, new ChatMessage(false, text, null).getJson());
            sender.setEncrypted(true);
            sender.send();
        }
        assertNull(bobInbox.nextResult(2000));

        SettingsCache.setOptionFlag(false); // back in the foreground
        p.aliceOnline();
        // each reaches bob, once
        assertEquals(java.util.Arrays.asList("written offline", "and another"), received(p, bobInbox));
    }

    /** The texts bob's device gets, opened with his key, until none comes for 5 s (after the first two). */
    private static java.util.List<String> received(final ChatPeers p, PacketCollector bobInbox) {
        java.util.List<String> received = new java.util.ArrayList<>();
        for (Message resent; (resent = bobInbox.nextResult(received.size() < 2 ? 30000 : 5000)) != null; ) {
            String opened = new CipherHelper(p.context, p.alice.jid, resent.getBody(), ChatMode.SINGLE, CipherAction.DECRYPT) {
                @Override
                public RsaKeys getChatKey() {
                    return p.bobKey;
                }
            }.getOutput();
            received.add(new ChatMessage(true, opened, null).getContent());
        }
        return received;
    }

    /** Written offline; the connection drops as the first goes out; after the next login both reach bob, once. */
    @Test
    public void aQueuedMessageWhoseSendFailedGoesOutOnTheNextLogin() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        p.aliceOnline();
        // the app keeps its connection object across logins: the network drops under the first chat message it sends
        final XMPPTCPConnection connection = p.manager.getConnection();
        final java.util.concurrent.atomic.AtomicBoolean drop = new java.util.concurrent.atomic.AtomicBoolean(true);
        connection.addPacketInterceptor(stanza -> {
            if (drop.getAndSet(false)) {
                connection.instantShutdown();
            }
        }, MessageTypeFilter.CHAT);
        p.manager.requestState(ConnectionState.DISCONNECTED);
        SettingsCache.setOptionFlag(true); // the app went to the background: offline, no connection
        for (String text : new String[]{"written offline", "and another"}) {
            MessageSender sender = new MessageSender(p.context, p.bob.jid, new ChatMessage(false, text, null).getJson());
            sender.setEncrypted(true);
            sender.send();
        }
        SettingsCache.setOptionFlag(false);
        p.manager.requestState(ConnectionState.ONLINE);
        ChatSignIn.waitFor(() -> !drop.get());

        p.manager.requestState(ConnectionState.DISCONNECTED); // the app notices the drop and logs in again
        p.aliceOnline();
        assertEquals(java.util.Arrays.asList("written offline", "and another"), received(p, bobInbox));
    }

    /** alice online writes to bob; the connection drops as her message goes out; after the next login it reaches bob, once. */
    @Test
    public void aMessageWhoseSendFailedOnlineGoesOutOnTheNextLogin() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        p.aliceOnline();
        final XMPPTCPConnection connection = p.manager.getConnection();
        final java.util.concurrent.atomic.AtomicBoolean drop = new java.util.concurrent.atomic.AtomicBoolean(true);
        connection.addPacketInterceptor(stanza -> {
            if (drop.getAndSet(false)) {
                connection.instantShutdown();
            }
        }, MessageTypeFilter.CHAT);
        MessageSender sender = new MessageSender(p.context, p.bob.jid, new ChatMessage(false, "are you there?", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        ChatSignIn.waitFor(() -> !drop.get());

        p.manager.requestState(ConnectionState.DISCONNECTED); // the app notices the drop and logs in again
        p.aliceOnline();
        assertEquals(java.util.Arrays.asList("are you there?"), received(p, bobInbox));
    }
}
