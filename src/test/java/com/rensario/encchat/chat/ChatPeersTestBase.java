package com.rensario.encchat.chat;

import com.rensario.encchat.app.connection.ChatSignIn;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the tests that run the app against the local servers with two app accounts: the API
 * stand-in (and prosody) are made sure of once per class, and the peers a test makes
 * (peers = new ChatPeers()) are closed after it.
 */
public abstract class ChatPeersTestBase {
    protected ChatPeers peers;

    @BeforeClass
    public static void servers() throws Exception {
        ChatSignIn.api();
    }

    @After
    public void tearDown() {
        if (peers != null) {
            peers.close();
        }
    }
}
