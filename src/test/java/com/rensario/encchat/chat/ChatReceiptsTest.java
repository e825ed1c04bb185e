/*
 * Sends one encrypted message from alice's app and catches it on bob's device to learn its stanza
 * id. bob then acknowledges it twice: first with a delivery receipt extension, then with a read
 * notice in a message body. After each, the test polls alice's stored STATUS for that id.
 */
package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** Bob's device acknowledges alice's message: delivered ("02"), then read ("03") in her store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatReceiptsTest extends ChatPeersTestBase {
    /**
     * Reads the STATUS column of the stored message whose id is the given stanza id.
     */
    private String status(String messageId) {
        return ContactDatabase.getInstance(peers.context).getMessageDetails(messageId).get("STATUS");
    }

    @Test
    public void deliveryAndReadReceiptsUpdateTheStoredStatus() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        // Set before alice goes online, so read receipts are on before any message is sent.
        AppPreferences.initInstance(p.context).setReadStatus("1"); // read receipts on (chat settings)
        // The collector is made before alice goes online, so nothing she sends is missed.
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        p.aliceOnline();

        MessageSender sender = new MessageSender(p.context, p.bob.jid, new ChatMessage(false, "are you there", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        // Waits up to 10 s; if bob gets nothing, the result is null and the next assertion fails.
        final Message sent = bobInbox.nextResult(10000);
        assertNotNull(sent);
        // The stanza id is also the key of the message in alice's store, which status() looks up.
        final String id = sent.getStanzaId();

        Message delivered = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        // A receipt that carries the same id and has no body.
        delivered.addExtension(new DeliveryReceipt(id));
        p.bobDevice.sendStanza(delivered);
        ChatSignIn.waitFor(() -> "02".equals(status(id)));
        assertEquals("02", status(id));

        // bob opens it: his app sends the read receipt as its read-message queue does
        Message read = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        // The read notice goes in the body as ChatMessage's JSON built from alice's jid and the
        // message id.
        read.setBody(new ChatMessage(p.alice.jid, id, false).getJson());
        p.bobDevice.sendStanza(read);
        ChatSignIn.waitFor(() -> "03".equals(status(id)));
        assertEquals("03", status(id));
    }
}
