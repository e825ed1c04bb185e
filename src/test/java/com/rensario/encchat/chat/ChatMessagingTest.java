package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.crypto.keystore.UserPassword;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model2.MessageEntry;
import com.rensario.encchat.util.ServerApi;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;

import stubs.api.Backend;

/** Encrypted 1:1 text between the app (alice) and another account's device (bob). */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatMessagingTest {
    private ConnectionManager manager;
    private XMPPTCPConnection bobDevice;

    @BeforeClass
    public static void servers() throws Exception {
        ChatSignIn.api();
    }

    @After
    public void tearDown() {
        if (manager != null) {
            manager.disconnect();
        }
        if (bobDevice != null) {
            bobDevice.disconnect();
        }
    }

    private static String[] publicParts(RsaKeys... keys) {
        String[] parts = new String[2 * keys.length];
        for (int i = 0; i < keys.length; i++) {
            parts[2 * i] = keys[i].getPublicModulusBase64();
            parts[2 * i + 1] = keys[i].getPublicExponentBase64();
        }
        return parts;
    }

    @Test
    public void encryptedTextReachesThePeerAndItsAnswerIsStoredDecrypted() throws Exception {
        final Context context = KryptoApplication.getInstance();
        // alice signed up in the app: her block pin and key set are stored, the public keys uploaded
        KeyManager keyManager = new KeyManager(context);
        KeyManager.saveUserPassword(context, new UserPassword("111111"));
        RsaKeySet aliceKeys = keyManager.generateKeys();
        keyManager.saveRsaKeySet(aliceKeys);
        Backend.Account alice = Backend.newAccount(ChatSignIn.api(), "111111",
                publicParts(aliceKeys.getRsaKey1(), aliceKeys.getRsaKey2(), aliceKeys.getRsaKey3()));
        ChatSignIn.signIn(alice);
        // bob, a friend of hers (as the friend exchange leaves him), on his own device
        final RsaKeys bobKey = CryptoUtils.generateRsaKeyPair();
        final Backend.Account bob = Backend.newAccount(ChatSignIn.api(), "222222",
                publicParts(bobKey, CryptoUtils.generateRsaKeyPair(), CryptoUtils.generateRsaKeyPair()));
        ContactDatabase.getInstance(context).insertContactWithNotifications(bob.jid, bob.maskingId, "", null, bob.jid, null, "1", "1");
        ContactDatabase.getInstance(context).saveKryptoRequest("", bob.jid); // the friend exchange is done
        ContactManager.getInstance().reload();
        bobDevice = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(bob.jid, bob.xmppPassword).setResource("phone").build());
        bobDevice.connect();
        bobDevice.login();
        PacketCollector bobInbox = bobDevice.createPacketCollector(MessageTypeFilter.CHAT);

        manager = ConnectionManager.getInstance(context);
        manager.requestState(ConnectionState.ONLINE);
        ChatSignIn.waitFor(() -> manager.isOnline());

        // alice writes to bob as the chat screen does; the app takes bob's public key from the API
        MessageSender sender = new MessageSender(context, bob.jid, new ChatMessage(false, "hello bob", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        Message received = bobInbox.nextResult(10000);
        assertTrue(CipherHelper.isEncrypted(received.getBody()));
        String opened = new CipherHelper(context, alice.jid, received.getBody(), ChatMode.SINGLE, CipherAction.DECRYPT) {
            @Override
            public RsaKeys getChatKey() {
                return bobKey;
            }
        }.getOutput();
        assertEquals("hello bob", new ChatMessage(true, opened, null).getContent());

        // bob answers with alice's public key (his device holds her keys as a friend's, from the
        // API; this process stands in for it); the app decrypts the answer and stores it as unread
        ContactDatabase.getInstance(context).insertContactWithNotifications(alice.jid, alice.maskingId, "", null, alice.jid, null, "1", "1");
        ServerApi.fetchRsaKey(context, alice.jid);
        final RsaKeys alicePublic = RsaKeys.fromPublicKeyParts(aliceKeys.getRsaKey1().getPublicExponentBase64(),
                aliceKeys.getRsaKey1().getPublicModulusBase64());
        Message answer = new Message(alice.jid + "@localhost", Message.Type.chat);
        answer.setBody(new CipherHelper(context, alice.jid, new ChatMessage(false, "hi alice", null).getJson(),
                ChatMode.SINGLE, CipherAction.ENCRYPT) {
            @Override
            public RsaKeys getChatKey() {
                return alicePublic;
            }
        }.getOutput());
        bobDevice.sendStanza(answer);
        ChatSignIn.waitFor(() -> !ContactDatabase.getInstance(context).getMessagesBySender(bob.jid).isEmpty());
        ArrayList<MessageEntry> unread = ContactDatabase.getInstance(context).getMessagesBySender(bob.jid);
        assertEquals(1, unread.size());
        assertEquals("hi alice", unread.get(0).getMessage().getContent());
    }
}
