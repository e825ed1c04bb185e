/*
 * Signs in one account, generates an RSA key set with KeyManager, uploads its public parts and
 * keeps the KEY_VERSION the server returns. A second account then signs in and asks for the keys
 * of a list holding only the first account. The fetched version, first modulus and third exponent
 * must match what was uploaded.
 */
package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.encchat.model.contact.Contact;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.Backend;

/** A friend's public keys, uploaded by the friend, are what the app fetches for that masking id. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendKeysTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    @Test
    public void fetchesTheKeysTheFriendUploaded() throws Exception {
        Backend.Account friend = BackendSignIn.signIn(Backend.newAccount(BackendSignIn.api(), "111111"));
        RsaKeySet keys = new KeyManager(BackendSignIn.context()).generateKeys();
        String version = new JSONObject(ServerApi.uploadPublicKeys(keys)).getString("KEY_VERSION");

        BackendSignIn.signIn(Backend.newAccount(BackendSignIn.api(), "222222"));
        ArrayList<Contact> friends = new ArrayList<Contact>();
        // The list holds just the friend, so the reply is read as a single object with VERSION, N1
        // and E3 at its top level.
        friends.add(new Contact(friend.jid, friend.jid, "", friend.maskingId));
        JSONObject fetched = new JSONObject(ServerApi.requestRsaKeyForList(friends));
        assertEquals(version, fetched.getString("VERSION"));
        assertEquals(keys.rsa1PublicModulus, fetched.getString("N1"));
        assertEquals(keys.rsa3PublicExponent, fetched.getString("E3"));
    }
}
