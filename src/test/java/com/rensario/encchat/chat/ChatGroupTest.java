package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;

import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Alice creates a group with bob as its member: the room is made and bob's device is invited. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatGroupTest {
    private ChatPeers peers;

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

    @Test
    public void aNewGroupInvitesItsMembers() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        final BlockingQueue<String> invitations = new ArrayBlockingQueue<>(4);
        MultiUserChatManager.getInstanceFor(p.bobDevice).addInvitationListener(
                (connection, room, inviter, reason, password, message) -> invitations.add(room.getRoom()));
        p.aliceOnline();

        ArrayList<String> members = new ArrayList<>();
        members.add(p.bob.jid);
        String[] created = new MucHelper(p.context, "Team", members).createRoom();

        assertEquals("1000", created[0]);
        String room = invitations.poll(15, TimeUnit.SECONDS);
        assertNotNull(room);
        assertEquals(created[1], room);
    }
}
