package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;

import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Alice creates a group with bob as its member: the room is made, bob's device is invited, and
 * her group message reaches him encrypted with the group key.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatGroupTest extends ChatPeersTestBase {
    @Test
    public void aNewGroupInvitesItsMembersAndCarriesEncryptedMessages() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        final BlockingQueue<String[]> invitations = new ArrayBlockingQueue<>(4);
        MultiUserChatManager.getInstanceFor(p.bobDevice).addInvitationListener(
                (connection, room, inviter, reason, password, message) -> invitations.add(new String[]{room.getRoom(), password}));
        p.aliceOnline();

        ArrayList<String> members = new ArrayList<>();
        members.add(p.bob.jid);
        String[] created = new MucHelper(p.context, "Team", members).createRoom();

        assertEquals("1000", created[0]);
        String[] invitation = invitations.poll(15, TimeUnit.SECONDS);
        assertNotNull(invitation);
        assertEquals(created[1], invitation[0]);

        // bob joins; alice's group message reaches him encrypted with the group key
        MultiUserChat room = MultiUserChatManager.getInstanceFor(p.bobDevice).getMultiUserChat(invitation[0]);
        room.join(p.bob.jid, invitation[1]);
        MessageSender sender = new MessageSender(p.context, created[1], new ChatMessage(false, "hello team", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        Message received = room.nextMessage(15000);
        while (received != null && received.getBody() == null) {
            received = room.nextMessage(15000);
        }
        assertNotNull(received);
        assertTrue(CipherHelper.isEncrypted(received.getBody()));
        // bob's device holds the same group key (the app's group key store stands in for it)
        String opened = new CipherHelper(p.context, created[1], received.getBody(), ChatMode.MUC, CipherAction.DECRYPT).getOutput();
        assertEquals("hello team", new ChatMessage(true, opened, null).getContent());
    }
}
