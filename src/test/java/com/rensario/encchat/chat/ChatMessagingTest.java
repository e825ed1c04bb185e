package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.R;
import com.rensario.encchat.bind.RemoteService;
import com.rensario.encchat.broadcast.LocalBroadcastHelper;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.model2.MessageEntry;
import com.rensario.encchat.util.ServerApi;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.chatstates.packet.ChatStateExtension;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stubs.api.Backend;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Encrypted 1:1 text between the app (alice) and another account's device (bob). */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatMessagingTest extends ChatPeersTestBase {
    /** A message from alice as the recipient's device opens it with his private key. */
    private ChatMessage opened(Message message, final RsaKeys recipientKey) throws Exception {
        String text = new CipherHelper(peers.context, peers.alice.jid, message.getBody(), ChatMode.SINGLE, CipherAction.DECRYPT) {
            @Override
            public RsaKeys getChatKey() {
                return recipientKey;
            }
        }.getOutput();
        return new ChatMessage(true, text, null);
    }

    @Test
    public void encryptedTextReachesThePeerAndItsAnswerIsStoredDecrypted() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        p.aliceOnline();

        // alice writes to bob as the chat screen does; the app takes bob's public key from the API
        MessageSender sender = new MessageSender(p.context, p.bob.jid, new ChatMessage(false, "hello bob", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        Message received = bobInbox.nextResult(10000);
        assertTrue(CipherHelper.isEncrypted(received.getBody()));
        assertEquals("hello bob", opened(received, p.bobKey).getContent());

        // bob answers with alice's public key (his device holds her keys as a friend's, from the
        // API; this process stands in for it); the app decrypts the answer and stores it as unread
        ContactDatabase.getInstance(p.context).insertContactWithNotifications(p.alice.jid, p.alice.maskingId, "", null, p.alice.jid, null, "1", "1");
        ServerApi.fetchRsaKey(p.context, p.alice.jid);
        final RsaKeys alicePublic = RsaKeys.fromPublicKeyParts(p.aliceKeys.getRsaKey1().getPublicExponentBase64(),
                p.aliceKeys.getRsaKey1().getPublicModulusBase64());
        Message answer = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        answer.setBody(new CipherHelper(p.context, p.alice.jid, new ChatMessage(false, "hi alice", null).getJson(),
                ChatMode.SINGLE, CipherAction.ENCRYPT) {
            @Override
            public RsaKeys getChatKey() {
                return alicePublic;
            }
        }.getOutput());
        p.bobDevice.sendStanza(answer);
        ChatSignIn.waitFor(() -> !ContactDatabase.getInstance(p.context).getMessagesBySender(p.bob.jid).isEmpty());
        ArrayList<MessageEntry> unread = ContactDatabase.getInstance(p.context).getMessagesBySender(p.bob.jid);
        assertEquals(1, unread.size());
        assertEquals("hi alice", unread.get(0).getMessage().getContent());
    }

    @Test
    public void typingIsSentToThePeerAndThePeersTypingIsBroadcast() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        PacketCollector bobStates = p.bobDevice.createPacketCollector(new StanzaExtensionFilter(ChatStateExtension.NAMESPACE));
        final BlockingQueue<Intent> typing = new ArrayBlockingQueue<>(4);
        LocalBroadcastHelper.getInstance().registerReceiver(p.context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                typing.add(intent);
            }
        }, ChatService.COMPOSING_ACTION, null);
        p.aliceOnline();

        // alice types in bob's chat: the chat screen hands its "composing" state to the service
        Message composing = new Message(p.bob.jid + AppConfig.HOLDER_VALUE_E, Message.Type.chat);
        composing.addExtension(new ChatStateExtension(ChatState.composing));
        ChatService.sendCompose(p.context, composing);
        Message sent = bobStates.nextResult(10000);
        assertEquals("composing", sent.getExtension(ChatStateExtension.NAMESPACE).getElementName());

        // bob types, then clears his input: the app broadcasts his typing and its end
        // (one after the other: the app handles each incoming stanza on its own thread)
        for (ChatState state : new ChatState[] {ChatState.composing, ChatState.gone}) {
            final int before = typing.size();
            Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
            message.addExtension(new ChatStateExtension(state));
            p.bobDevice.sendStanza(message);
            ChatSignIn.waitFor(() -> typing.size() > before);
        }
        Intent started = typing.poll(1, TimeUnit.SECONDS);
        assertEquals(p.bob.jid, started.getStringExtra("JID"));
        assertTrue(started.getBooleanExtra("COMPOSING", false));
        Intent ended = typing.poll(1, TimeUnit.SECONDS);
        assertEquals(p.bob.jid, ended.getStringExtra("JID"));
        assertFalse(ended.getBooleanExtra("COMPOSING", true));
    }

    /** Stored text of a message, decrypted as the chat screen reads it. */
    private String stored(String messageId) {
        return ContactDatabase.getInstance(peers.context).getMessageDetails(messageId).get("DATA");
    }

    @Test
    @Config(qualifiers = "h2000dp") // a screen tall enough that the chat list shows both messages
    public void selfDestructMessagesAreRemovedWhenTheirTimerRunsOut() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        p.aliceOnline();
        final String removed = p.context.getString(R.string.chat_text_message_has_been_removed);

        // bob sends alice a message that destructs 2 s after it is read
        ChatMessage vanishing = new ChatMessage(false, "read me once", null);
        vanishing.setSendDate("2");
        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(vanishing.toJson().toString());
        p.bobDevice.sendStanza(message);
        final String received = message.getStanzaId();
        ChatSignIn.waitFor(() -> stored(received) != null);

        // alice opens bob's chat as the chat list does and reads it; its timer starts
        shadowOf(KryptoApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(KryptoApplication.getInstance(), RemoteService.class),
                Robolectric.setupService(RemoteService.class).onBind(new Intent()));
        AppPreferences.initInstance(p.context).setTimeSelfDestruct("2"); // the chat's timer setting
        Intent intent = new Intent(p.context, ConversationActivity_v3.class)
                .putExtra("JID", p.bob.jid).putExtra("DISPLAY_NAME", "Bob");
        ConversationActivity_v3 chat = Robolectric.buildActivity(ConversationActivity_v3.class, intent).setup().get();
        ChatSignIn.waitFor(() -> ContactDatabase.getInstance(p.context).getMessageDetails(received).get("TIMER").contains("#"));

        // she answers with a self-destruct message of her own, which bob's device receives
        ((EditText) chat.findViewById(R.id.etText)).setText("me too");
        chat.findViewById(R.id.btn_send).performClick();
        final Message[] answers = new Message[1];
        ChatSignIn.waitFor(() -> { // skips the read receipt of bob's message
            for (Message m = bobInbox.pollResult(); m != null && answers[0] == null; m = bobInbox.pollResult()) {
                answers[0] = m.getBody() != null ? m : null;
            }
            return answers[0] != null;
        });
        Message answer = answers[0];
        assertEquals("2", opened(answer, p.bobKey).getSendDate());
        final String sent = answer.getStanzaId();
        Message delivered = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        delivered.addExtension(new DeliveryReceipt(sent));
        p.bobDevice.sendStanza(delivered);

        ChatSignIn.waitFor(() -> stored(received).contains(removed) && stored(sent) != null && stored(sent).contains(removed));
        assertEquals(removed, new ChatMessage(true, stored(received), null).getContent());
        assertEquals(removed, new ChatMessage(true, stored(sent), null).getContent());
    }

    @Test
    public void aBroadcastReachesEachRecipientEncryptedForHim() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        RsaKeys carolKey = CryptoUtils.generateRsaKeyPair();
        Backend.Account carol = p.friend("333333", carolKey);
        PacketCollector bobInbox = p.bobDevice.createPacketCollector(MessageTypeFilter.CHAT);
        PacketCollector carolInbox = p.device(carol).createPacketCollector(MessageTypeFilter.CHAT);
        p.aliceOnline();

        MessageSender sender = new MessageSender(p.context, new String[] {p.bob.jid, carol.jid}, new ChatMessage(false, "hello all", null).getJson());
        sender.setEncrypted(true);
        sender.send();
        assertEquals("hello all", opened(bobInbox.nextResult(10000), p.bobKey).getContent());
        assertEquals("hello all", opened(carolInbox.nextResult(10000), carolKey).getContent());
    }
}
