package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.api.Backend;

/** A room made by invitation leaves out a member who blocked the owner; the owner removes a member. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.rensario.encchat.app.KryptoApplication.class)
public class BackendRoomsTest {

    @BeforeClass
    public static void backend() {
        BackendSignIn.api(); // before the app starts: it reads its API hosts once
    }

    @Test
    public void inviteInfoAndKick() throws Exception {
        Backend.Account owner = Backend.newAccount(BackendSignIn.api(), "111111");
        Backend.Account bob = Backend.newAccount(BackendSignIn.api(), "222222");
        Backend.Account carol = Backend.newAccount(BackendSignIn.api(), "333333");
        BackendSignIn.signIn(carol);
        ServerApi.updateBlockedList(owner.jid, "BLOCK_USERS");

        BackendSignIn.signIn(owner);
        ArrayList<String> invited = new ArrayList<String>();
        invited.add(bob.jid);
        invited.add(carol.jid);
        JSONObject room = new JSONObject(ServerApi.requestRoomInvite(BackendSignIn.context(), invited, "team", "secret"));
        assertEquals(carol.jid, room.getString("BLOCKED_JID_LIST"));
        String roomJid = room.getString("ROOMJID");

        JSONArray members = new JSONObject(ServerApi.requestRoomInfo(BackendSignIn.context(), roomJid))
                .getJSONArray("CHATROOMS").getJSONObject(0).getJSONArray("MEMBERS");
        assertEquals(2, members.length());

        new JsonResultHandler(ServerApi.requestKillRoom(BackendSignIn.context(), roomJid, bob.maskingId));
        members = new JSONObject(ServerApi.requestRoomInfo(BackendSignIn.context(), roomJid))
                .getJSONArray("CHATROOMS").getJSONObject(0).getJSONArray("MEMBERS");
        assertEquals(1, members.length());
    }
}
