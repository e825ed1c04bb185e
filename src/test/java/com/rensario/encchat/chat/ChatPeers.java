/*
 * Sets up the two sides of a chat test. The constructor saves a user password and a freshly
 * generated key set for alice, registers her account with the public modulus and exponent of her
 * three keys, and signs her in. It then makes bob an account whose first key is kept in bobKey,
 * records him as alice's contact and logs in his own XMPP connection. aliceOnline brings the app's
 * connection manager online afterwards. close disconnects the manager, if aliceOnline set one, and
 * every connection made through device().
 */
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
    /**
     * The running application object; the key store, the contact database and the connection
     * manager below are all reached through it.
     */
    public final Context context = KryptoApplication.getInstance();
    public RsaKeySet aliceKeys;
    public Backend.Account alice;
    public RsaKeys bobKey;
    public Backend.Account bob;
    public XMPPTCPConnection bobDevice;
    public ConnectionManager manager;
    /**
     * Holds each connection that device() logs in, so close() can end them all; bobDevice is the
     * first entry.
     */
    private final java.util.List<XMPPTCPConnection> devices = new java.util.ArrayList<>();

    /**
     * Flattens the keys into modulus and exponent pairs in order: three keys give an array of six
     * entries, [m1, e1, m2, e2, m3, e3].
     */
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
        // The password is saved before the keys are generated and stored; the same six digits are
        // passed as alice's PIN when her account is created below.
        KeyManager.saveUserPassword(context, new UserPassword("111111"));
        aliceKeys = keyManager.generateKeys();
        keyManager.saveRsaKeySet(aliceKeys);
        alice = Backend.newAccount(ChatSignIn.api(), "111111",
                publicParts(aliceKeys.getRsaKey1(), aliceKeys.getRsaKey2(), aliceKeys.getRsaKey3()));
        ChatSignIn.signIn(alice);

        // bob's private key stays here so tests can open what alice sends him; friend() makes his
        // other two keys and does not keep them.
        bobKey = CryptoUtils.generateRsaKeyPair();
        bob = friend("222222", bobKey);
        bobDevice = device(bob);
    }

    /** Another account that is alice's friend (the friend exchange done), with the given first key. */
    public Backend.Account friend(String pin, RsaKeys key) throws Exception {
        Backend.Account friend = Backend.newAccount(ChatSignIn.api(), pin,
                publicParts(key, CryptoUtils.generateRsaKeyPair(), CryptoUtils.generateRsaKeyPair()));
        // Adding the contact row, marking the friend exchange done and then reloading
        // ContactManager makes the new account appear to the app as a friend; the reload comes
        // last so it reads both writes.
        ContactDatabase.getInstance(context).insertContactWithNotifications(friend.jid, friend.maskingId, "", null, friend.jid, null, "1", "1");
        ContactDatabase.getInstance(context).saveKryptoRequest("", friend.jid); // the friend exchange is done
        ContactManager.getInstance().reload();
        return friend;
    }

    /** The account's own device: a plain XMPP connection, logged in; close() ends it. */
    public XMPPTCPConnection device(Backend.Account account) throws Exception {
        XMPPTCPConnection device = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(account.jid, account.xmppPassword).setResource("phone").build());
        device.connect();
        device.login();
        devices.add(device);
        return device;
    }

    /**
     * Looks up the connection manager, asks for ONLINE, then blocks until it reports online and
     * its connection queue has been waited out; the manager is kept in the field for close().
     */
    public void aliceOnline() throws Exception {
        manager = ConnectionManager.getInstance(context);
        manager.requestState(ConnectionState.ONLINE);
        ChatSignIn.waitFor(() -> manager.isOnline());
        ChatSignIn.awaitConnectionQueue(manager);
    }

    public void close() {
        // manager is still null when aliceOnline was never called.
        if (manager != null) {
            manager.disconnect();
        }
        for (XMPPTCPConnection device : devices) {
            device.disconnect();
        }
    }
}
