/*
 * Creates two accounts and, signed in as the first, sends a friend request to the second's masking
 * id. It then signs in as the second to find the request pending and approve it. Switching the
 * signed-in account between steps is what makes each ServerApi call act for that user.
 */
package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.Backend;

/** A friend request goes out, shows in the recipient's list, is approved once. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendFriendRequestTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    @Test
    public void requestListApprove() throws Exception {
        Backend.Account alice = Backend.newAccount(BackendSignIn.api(), "111111");
        Backend.Account bob = Backend.newAccount(BackendSignIn.api(), "222222");
        BackendSignIn.signIn(alice);
        JSONObject sent = new JSONObject(ServerApi.requestRecipientCommand(BackendSignIn.context(), null, bob.maskingId, "REQUEST"));
        assertFalse(sent.getString("DATA").isEmpty());
        assertEquals(bob.jid, sent.getJSONObject("RECIPIENT_INFO").getString("JID"));
        // sent again: the request stands, no new data
        assertEquals("", new JSONObject(ServerApi.requestRecipientCommand(BackendSignIn.context(), null, bob.maskingId, "REQUEST")).getString("DATA"));

        BackendSignIn.signIn(bob);
        // Bob's account was created in this test, so the first entry of FRIEND_REQUEST_LIST is
        // read as the request Alice just sent.
        JSONObject request = new JSONObject(ServerApi.requestByType("ALL")).getJSONObject("DATA")
                .getJSONArray("FRIEND_REQUEST_LIST").getJSONObject(0);
        assertEquals(alice.maskingId, request.getString("sender_masking_id"));
        assertEquals("PENDING", request.getString("status"));
        assertFalse(new JsonResultHandler(ServerApi.requestRespond(BackendSignIn.context(), alice.maskingId, true)).hasError());
        // Approving the same request a second time must not pass: the test expects status code
        // 4092 then.
        assertEquals(4092, new JsonResultHandler(ServerApi.requestRespond(BackendSignIn.context(), alice.maskingId, true)).getStatusCode());
    }
}
