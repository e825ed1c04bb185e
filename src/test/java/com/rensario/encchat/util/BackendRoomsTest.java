/*
 * Exercises group rooms against the backend with fresh accounts in each test. The first test has
 * Carol block the owner before the owner invites her. It checks that the invite reports her as
 * blocked and leaves her out, then has the owner remove Bob. The second test logs Bob in over XMPP
 * directly with Smack while the owner creates a room. It then parses the creation notice that
 * arrives as a chat message, the way the app reads it.
 */
package com.rensario.encchat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rensario.encchat.chat.ChatMessage;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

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
        // Blocking is done as Carol, so the owner is on her blocked list before any invitation
        // exists.
        BackendSignIn.signIn(carol);
        ServerApi.updateBlockedList(owner.jid, "BLOCK_USERS");

        BackendSignIn.signIn(owner);
        ArrayList<String> invited = new ArrayList<String>();
        invited.add(bob.jid);
        invited.add(carol.jid);
        JSONObject room = new JSONObject(ServerApi.requestRoomInvite(BackendSignIn.context(), invited, "team", "secret"));
        // With only one blocked invitee, BLOCKED_JID_LIST is compared as a plain string equal to
        // Carol's jid.
        assertEquals(carol.jid, room.getString("BLOCKED_JID_LIST"));
        String roomJid = room.getString("ROOMJID");

        JSONArray members = new JSONObject(ServerApi.requestRoomInfo(BackendSignIn.context(), roomJid))
                .getJSONArray("CHATROOMS").getJSONObject(0).getJSONArray("MEMBERS");
        // Two jids were invited and one of them was blocked, so two members are expected in the
        // room's info.
        assertEquals(2, members.length());

        // The kick's own reply is not checked; the member count read afterwards is what shows Bob
        // was removed.
        new JsonResultHandler(ServerApi.requestKillRoom(BackendSignIn.context(), roomJid, bob.maskingId));
        members = new JSONObject(ServerApi.requestRoomInfo(BackendSignIn.context(), roomJid))
                .getJSONArray("CHATROOMS").getJSONObject(0).getJSONArray("MEMBERS");
        assertEquals(1, members.length());
    }

    /** The room's creation notice reaches a member from the server account "-999" as the app reads it. */
    @Test
    public void createNoticeReachesMembersFromTheServerAccount() throws Exception {
        Backend.ensureXmpp();
        Backend.Account owner = Backend.newAccount(BackendSignIn.api(), "111111");
        Backend.Account bob = Backend.newAccount(BackendSignIn.api(), "222222");
        // Bob connects to the local XMPP server on port 5222 without TLS, using the credentials
        // his account was created with.
        XMPPTCPConnection bobConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("localhost").setHost("127.0.0.1").setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(bob.jid, bob.xmppPassword).build());
        bobConnection.connect();
        bobConnection.login();
        try {
            // The collector is made before the room is created, so a notice that arrives quickly
            // is still captured.
            PacketCollector inbox = bobConnection.createPacketCollector(MessageTypeFilter.CHAT);
            BackendSignIn.signIn(owner);
            ArrayList<String> invited = new ArrayList<String>();
            invited.add(bob.jid);
            String roomJid = new JSONObject(ServerApi.requestRoomInvite(BackendSignIn.context(), invited, "team", "secret")).getString("ROOMJID");
            ServerApi.createRoomWithMembers(BackendSignIn.context(), roomJid, "team", invited, new ArrayList<String>(), "not_grp_create", "");

            // Waits at most 10000 ms; a null result means no chat message came in time.
            Message notice = inbox.nextResult(10000);
            assertNotNull(notice);
            assertEquals("-999@localhost", notice.getFrom());
            ChatMessage message = new ChatMessage(true, notice.getBody(), null);
            assertEquals(ChatMessage.GROUP_CREATE_CODE, message.getType());
            assertEquals(roomJid + "@conference.localhost", message.roomJid);
        } finally {
            // Disconnects even when an assertion fails, so the login does not outlive the test.
            bobConnection.disconnect();
        }
    }
}
