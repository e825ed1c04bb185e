/*
 * Drives the app's group administration as the signed-in p.alice, with p.bobDevice, a second XMPP
 * connection, acting as a member. Most tests first call team(), which creates and stores the room,
 * joins bob's device to it and reads off the creation notice. Each admin action is then checked
 * against up to three things: the notice bob's device receives, the room the app stores
 * (MucProcessor.getChatRoom), and the XMPP room state. The last test reverses the roles: bob's
 * side is built from direct API posts and XMPP calls, and alice's app has to pick the group up on
 * its own.
 */
package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.chat.GroupConversation;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.contact.ConversationListManager;
import com.rensario.encchat.codec.MessageCodec;
import com.rensario.encchat.util.DataAccessUtil;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stubs.api.ApiServer;
import stubs.api.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Alice (the app) administers a group with bob (a device of his own) as its member: kick, rename,
 * change logo, leave; and a new connection of the app rejoins the group it has stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatGroupAdminTest extends ChatPeersTestBase {
    /**
     * Set by team() or by the last test; it is also stored in the inherited peers field.
     */
    private ChatPeers p;
    private String roomJid;
    private ArrayList<String> members;
    /**
     * Bob's device's handle on the group room; its isJoined drops when he is kicked.
     */
    private MultiUserChat bobRoom;
    /**
     * Gathers the chat messages bob's device receives; notice() reads group notices from it.
     */
    private PacketCollector bobInbox;

    /** Alice online makes the group "Team" with bob, who joins it; the chat list holds it. */
    private void team() throws Exception {
        p = peers = new ChatPeers();
        // Smack collectors only gather packets that arrive after they are created, so this one is
        // made before alice goes online and starts sending.
        bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        p.aliceOnline();
        members = new ArrayList<>();
        members.add(p.bob.jid);
        // createRoom answers a result code and the room JID; the test expects the code "1000".
        String[] created = new MucHelper(p.context, "Team", members).createRoom();
        assertEquals("1000", created[0]);
        roomJid = created[1];
        MucHelper.initCreateRoom(p.context, roomJid, null, null, "Team"); // as the create screen's task does
        // Reloads the chat list so group() can find the room by its JID.
        ConversationListManager.getInstance().loadConversations();
        bobRoom = MultiUserChatManager.getInstanceFor(p.bobDevice).getMultiUserChat(roomJid);
        // The second argument of join is the room password; the test passes the owner JID taken
        // from the stored group.
        bobRoom.join(p.bob.jid + AppConfig.HOLDER_VALUE_E, group().getOwnerJid()); // the app's nickname: the member's XMPP id
        // Reads the creation notice off the inbox, so later notice() calls start after it.
        assertNotNull(notice("not_grp_create"));
    }

    private GroupConversation group() {
        return (GroupConversation) ConversationListManager.getInstance().findConversationById(roomJid);
    }

    /** The next group notice of the given type that bob's device receives from the server account. */
    private JSONObject notice(String type) throws Exception {
        // Each nextResult waits up to 10 s; messages from other senders or of other types are
        // dropped, and a 10 s silence returns null, so a missing notice fails an assertion instead
        // of hanging.
        for (Message message = bobInbox.nextResult(10000); message != null; message = bobInbox.nextResult(10000)) {
            // Every received chat body must parse as JSON, or the test fails here.
            JSONObject body = new JSONObject(message.getBody());
            if (message.getFrom().startsWith("-999@") && type.equals(body.optString("mt"))) {
                return body;
            }
        }
        return null;
    }

    @Test
    public void kickingAMemberRemovesHimFromTheRoomAndTellsHim() throws Exception {
        team();
        // the member list's remove button (MemberTask) as the admin uses it
        assertTrue(MucHelper.inviteToRoom(p.context, roomJid, p.bob.jid, new ArrayList<>(members), "Team"));

        assertNotNull(notice("not_grp_kick"));
        // The assertion after the wait checks the state once the wait ends.
        ChatSignIn.waitFor(() -> !bobRoom.isJoined());
        assertFalse(bobRoom.isJoined());
        assertFalse(MucProcessor.getChatRoom(p.context, roomJid).getActiveMemberJids().contains(p.bob.jid));
    }

    @Test
    public void anInvitedMemberReadsTheGroupsMessages() throws Exception {
        team();
        // Carol gets a fresh RSA key pair, so the test can unwrap the group key the server holds
        // for her.
        RsaKeys carolKey = CryptoUtils.generateRsaKeyPair();
        Backend.Account carol = p.friend("333333", carolKey);
        // the info screen's invite (MemberTask) as the admin uses it
        assertEquals(1000, MucHelper.syncRoomMembers(p.context, roomJid, new String[] {carol.jid}, group().getActiveMemberJids(), "Team"));
        MultiUserChat carolRoom = MultiUserChatManager.getInstanceFor(p.device(carol)).getMultiUserChat(roomJid);
        carolRoom.join(carol.jid + AppConfig.HOLDER_VALUE_E, group().getOwnerJid());

        // ChatMessage(false, ...) builds the outgoing JSON; setEncrypted must come before send for
        // the message to go out encrypted.
        MessageSender sender = new MessageSender(p.context, roomJid, new ChatMessage(false, "hello carol", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        Message received = carolRoom.nextMessage(15000);
        // Messages without a body are skipped; a 15 s wait with nothing received yields null and
        // ends the loop.
        while (received != null && received.getBody() == null) {
            received = carolRoom.nextMessage(15000);
        }
        assertNotNull(received);
        // carol opens it with the group key the server holds for her
        String wrapped = Backend.post(ChatSignIn.api(), "v1/dbzItm8NLe", "TOKEN", carol.centralToken, "MASKINGID", carol.maskingId,
                "ROOMJID", MucHelper.getCleanConfId(roomJid)).getString("KEY");
        // The body is the encrypted prefix, then a base64 ciphertext, a separator and more; only
        // the part before the first separator is decrypted.
        String body = received.getBody().substring(CipherHelper.ENCRYPTED_PREFIX.length());
        // The AES key is unwrapped with carol's RSA private key.
        byte[] opened = CryptoUtils.aesCrypt(CryptoUtils.base64Decode(body.substring(0, body.indexOf(CipherHelper.SEPARATOR))),
                CipherHelper.decryptAesKey(carolKey, wrapped), CryptoDirection.Decrypt);
        // ChatMessage(true, ...) parses the received JSON, and the test reads its content.
        assertEquals("hello carol", new ChatMessage(true, new String(opened, "UTF-8"), null).getContent());
    }

    @Test
    public void renamingTheGroupRenamesItOnTheServerAndTellsTheMembers() throws Exception {
        team();
        assertTrue(MucProcessor.updateRoomName(p.context, p.alice.jid, roomJid, "Crew", members));

        // The notice carries the new name encoded by MessageCodec, so it must be decoded before
        // comparing.
        String name = notice("not_grp_chg_name").getString("room_name");
        assertEquals("Crew", MessageCodec.getInstance(p.context).decode(name));
        // The stored room takes the new title as well, not only the members' notice.
        assertEquals("Crew", MucProcessor.getChatRoom(p.context, roomJid).getTitle());
    }

    @Test
    public void aNewLogoIsUploadedAndItsAddressSentToTheMembers() throws Exception {
        team();
        // the picture the group screen's picker leaves in the app's image folder
        File images = new File(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Images/");
        images.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(images, "logo"))) {
            out.write(new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        }
        // sendRoomImage is given only the file name "logo", so the file has to sit in the image
        // folder written above.
        MucHelper.sendRoomImage(p.context, roomJid, "Team", "logo", false, members);

        String logoUrl = notice("not_grp_chg_logo").getString("room_logo_url");
        // The URL is also passed as the assertion message, so a failure shows what came back.
        assertTrue(logoUrl, logoUrl.startsWith("http://"));
        // The stored room and the chat list entry both use the uploaded logo's URL as their
        // display name.
        assertEquals(logoUrl, MucProcessor.getChatRoom(p.context, roomJid).getDisplayName());
        assertEquals(logoUrl, group().getDisplayName());
    }

    @Test
    public void leavingTheGroupLeavesTheRoomAndDropsItsData() throws Exception {
        team();
        assertTrue(MucHelper.leaveRoom(p.context, roomJid));

        assertNotNull(notice("not_grp_left"));
        // After leaving, the app stores no room under that JID.
        assertNull(MucProcessor.getChatRoom(p.context, roomJid));
        // The room is also gone from the joined rooms of alice's current XMPP connection.
        assertFalse(MultiUserChatManager.getInstanceFor(p.manager.getConnection()).getJoinedRooms().contains(roomJid));
    }

    @Test
    public void aNewConnectionRejoinsTheStoredGroups() throws Exception {
        team();
        // The wait makes sure the old connection is fully offline before a new one is opened.
        p.manager.disconnect();
        ChatSignIn.waitFor(() -> !p.manager.isOnline());

        p.aliceOnline();
        // The test never calls join itself; only the app, on the new connection, can make the room
        // appear.
        ChatSignIn.waitFor(() -> MultiUserChatManager.getInstanceFor(p.manager.getConnection()).getJoinedRooms().contains(roomJid));
        assertTrue(MultiUserChatManager.getInstanceFor(p.manager.getConnection()).getJoinedRooms().contains(roomJid));
    }

    @Test
    public void aMemberJoinsAGroupFromItsNoticeAndTakesItsNewName() throws Exception {
        // No team() here: bob's side creates the group, and alice's app only reacts to it.
        p = peers = new ChatPeers();
        p.aliceOnline();
        ApiServer api = ChatSignIn.api();
        MessageCodec codec = MessageCodec.getInstance(p.context);

        // bob's app makes a group with alice: the room on the server, the XMPP room, the notice
        String roomId = Backend.post(api, "v2/aQabATDPeK", "TOKEN", p.bob.centralToken, "MASKINGID", p.bob.maskingId,
                "MEMBERJIDLIST", p.alice.jid, "ROOMNAME", codec.encode("Crew"), "ROOMPASSWORD", "secret").getString("ROOMJID");
        roomJid = roomId + AppConfig.HOLDER_VALUE_F;
        bobRoom = MultiUserChatManager.getInstanceFor(p.bobDevice).getMultiUserChat(roomJid);
        bobRoom.create(p.bob.jid + AppConfig.HOLDER_VALUE_E);
        // Configures the room as not public and persistent, with the same secret that was given to
        // the API.
        Form form = bobRoom.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_publicroom", false);
        form.setAnswer("muc#roomconfig_roomname", roomJid);
        form.setAnswer("muc#roomconfig_roomsecret", "secret");
        form.setAnswer("muc#roomconfig_persistentroom", true);
        bobRoom.sendConfigurationForm(form);
        // Posts the group-creation notice to alice, naming her in the member nickname form used
        // for joins.
        Backend.post(api, "v1/5qjLN0gXwS", "TOKEN", p.bob.centralToken, "MASKINGID", p.bob.maskingId, "ROOMJID", roomId,
                "MESSAGETYPE", ChatMessage.GROUP_CREATE, "MEMBERJIDLIST", p.alice.jid + AppConfig.HOLDER_VALUE_E, "ROOMNAME", codec.encode("Crew"));

        // alice's app stores the group and joins its room; the chat list shows it
        ChatSignIn.waitFor(() -> ConversationListManager.getInstance().loadConversations() != null && group() != null
                && MultiUserChatManager.getInstanceFor(p.manager.getConnection()).getJoinedRooms().contains(roomJid));
        assertEquals("Crew", group().getTitle());
        assertTrue(MultiUserChatManager.getInstanceFor(p.manager.getConnection()).getJoinedRooms().contains(roomJid));

        // bob renames it; alice's copy takes the new name
        Backend.post(api, "v2/uFRMPGgrkJ", "TOKEN", p.bob.centralToken, "MASKINGID", p.bob.maskingId, "ROOMJID", roomId,
                "ROOMNAME", codec.encode("Crew 2"));
        Backend.post(api, "v1/5qjLN0gXwS", "TOKEN", p.bob.centralToken, "MASKINGID", p.bob.maskingId, "ROOMJID", roomId,
                "MESSAGETYPE", ChatMessage.GROUP_NAME_CHANGED, "ROOMNAME", codec.encode("Crew 2"));
        ChatSignIn.waitFor(() -> "Crew 2".equals(group().getTitle()));
        assertEquals("Crew 2", group().getTitle());
    }
}
