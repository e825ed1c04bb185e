package com.rensario.encchat.chat;

import android.content.Context;

import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.crypto.keystore.UserPassword;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.contact.ContactManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import stubs.api.Backend;

/**
 * Test helper of the chat tests: the app signed up as alice (block pin, key set, public keys on
 * the API) and online; bob, her friend, on his own device (a plain XMPP connection).
 */
public final class ChatPeers {
    public final Context context = KryptoApplication.getInstance();
    public RsaKeySet aliceKeys;
    public Backend.Account alice;
    public RsaKeys bobKey;
    public Backend.Account bob;
    public XMPPTCPConnection bobDevice;
    public ConnectionManager manager;

    private static String[] publicParts(RsaKeys... keys) {
        String[] parts = new String[2 * keys.length];
        for (int i = 0; i < keys.length; i++) {
            parts[2 * i] = keys[i].getPublicModulusBase64();
            parts[2 * i + 1] = keys[i].getPublicExponentBase64();
        }
        return parts;
    }

    public ChatPeers() throws Exception {
        KeyManager keyManager = new KeyManager(context);
        KeyManager.saveUserPassword(context, new UserPassword("111111"));
        aliceKeys = keyManager.generateKeys();
        keyManager.saveRsaKeySet(aliceKeys);
        alice = Backend.newAccount(ChatSignIn.api(), "111111",
                publicParts(aliceKeys.getRsaKey1(), aliceKeys.getRsaKey2(), aliceKeys.getRsaKey3()));
        ChatSignIn.signIn(alice);

        bobKey = CryptoUtils.generateRsaKeyPair();
        bob = Backend.newAccount(ChatSignIn.api(), "222222",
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
    }

    public void aliceOnline() throws Exception {
        manager = ConnectionManager.getInstance(context);
        manager.requestState(ConnectionState.ONLINE);
        ChatSignIn.waitFor(() -> manager.isOnline());
    }

    public void close() {
        if (manager != null) {
            manager.disconnect();
        }
        bobDevice.disconnect();
    }
}
