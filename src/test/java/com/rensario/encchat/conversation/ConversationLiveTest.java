package com.rensario.encchat.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.ChatPeers;
import com.rensario.encchat.chat.ChatPeersTestBase;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/** The open chat screen with the app online: what peers send shows in it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ConversationLiveTest extends ChatPeersTestBase {
    /** The chat service of the last open(), stopped after each test as the app's is when it ends. */
    static org.robolectric.android.controller.ServiceController<ChatService> service;

    /** The chat screen as the chat list opens it (the app's chat service answers its bind). */
    static ConversationActivity_v3 open(String jid, String name) {
        service = Robolectric.buildService(ChatService.class).create();
        shadowOf(KryptoApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(KryptoApplication.getInstance(), ChatService.class),
                service.get().onBind(new Intent()));
        Intent intent = new Intent(KryptoApplication.getInstance(), ConversationActivity_v3.class)
                .putExtra("JID", jid).putExtra("DISPLAY_NAME", name);
        return Robolectric.buildActivity(ConversationActivity_v3.class, intent).setup().get();
    }

    /**
     * A service left running keeps its receiver in the process's broadcast manager: the next
     * test's media jobs would each run once for every earlier test.
     */
    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
            service = null;
        }
    }

    /** The photo that the chat list's own row at position shows, or null. */
    private static android.graphics.Bitmap shownPhoto(ConversationActivity_v3 chat, int position) {
        android.view.View row = chat.messageList.getChildAt(position - chat.messageList.getFirstVisiblePosition());
        android.graphics.drawable.Drawable shown = row == null ? null
                : ((android.widget.ImageView) row.findViewById(com.rensario.encchat.app.R.id.mainIV)).getDrawable();
        return shown instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() : null;
    }

    @Test
    public void incomingMessageShowsInTheOpenChat() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(new ChatMessage(false, "are you there?", null).getJson());
        p.bobDevice.sendStanza(message);

        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        ConversationContentData shown = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertFalse(shown.isFromMe());
        assertEquals("are you there?", shown.getMessageText());
    }

    /** bob's image shows in the open chat as an image bubble, which fetches it (downloaded and shown). */
    @Test
    public void incomingImageShowsAsAnImageBubbleAndIsDownloaded() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        // bob's device uploads the photo encrypted under a new key and sends that key sealed for alice
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        com.rensario.crypto.AesKey key = com.rensario.crypto.CryptoUtils.generateAesKey();
        byte[] sealed = com.rensario.crypto.CryptoUtils.aesCrypt(jpeg.toByteArray(), key, com.rensario.crypto.CryptoDirection.Encrypt);
        final com.rensario.crypto.RsaKeys alicePublic = com.rensario.crypto.RsaKeys.fromPublicKeyParts(
                p.aliceKeys.getRsaKey1().getPublicExponentBase64(), p.aliceKeys.getRsaKey1().getPublicModulusBase64());
        org.json.JSONObject image = new org.json.JSONObject().put("mt", "img").put("fn", "IMG_bob.jpg.enc")
                .put("fs", String.valueOf(sealed.length)).put("mime", "image/jpeg")
                .put("du", stubs.api.Backend.putMedia(ChatSignIn.api(), "IMG_bob.jpg.enc", sealed))
                .put("key", com.rensario.crypto.CryptoUtils.base64Encode(com.rensario.crypto.CryptoUtils.rsaCrypt(
                        key.getKey(), alicePublic, com.rensario.crypto.CryptoDirection.Encrypt)));
        // (bob's device holds her public keys as a friend's, from the API; this process stands in for it)
        com.rensario.encchat.app.ContactDatabase.getInstance(p.context).insertContactWithNotifications(p.alice.jid, p.alice.maskingId, "", null, p.alice.jid, null, "1", "1");
        com.rensario.encchat.util.ServerApi.fetchRsaKey(p.context, p.alice.jid);
        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(new com.rensario.crypto.cipher.CipherHelper(p.context, p.alice.jid, image.toString(),
                com.rensario.crypto.cipher.ChatMode.SINGLE, com.rensario.crypto.cipher.CipherAction.ENCRYPT) {
            @Override
            public com.rensario.crypto.RsaKeys getChatKey() {
                return alicePublic;
            }
        }.getOutput());
        p.bobDevice.sendStanza(message);

        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        final int last = chat.messageAdapter.getCount() - 1;
        assertEquals(ConversationAdapter.TYPE_IMAGE_IN, chat.messageAdapter.getItemViewType(last));
        final android.view.View row = chat.messageAdapter.getView(last, null, chat.messageList);
        final android.widget.ImageView bubble = (android.widget.ImageView) row.findViewById(com.rensario.encchat.app.R.id.mainIV);
        // alice taps it (it offers the download): the photo is fetched, opened with her key and
        // stored; then her open chat redraws the row with it
        bubble.performClick();
        final String mediaKey = chat.messageAdapter.getMessage(last).mediaKey;
        ChatSignIn.waitFor(() -> shownPhoto(chat, last) != null && shownPhoto(chat, last) == ConversationActivity_v3.getCachedImage(mediaKey));
        assertSame(ConversationActivity_v3.getCachedImage(mediaKey), shownPhoto(chat, last));
        // the file its row names, kept whole under her master key
        java.io.File stored = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                com.rensario.encchat.util.DataAccessUtil.ROOT_DIR + "EncChat Images/" + com.rensario.encchat.app.DbFacade.getTitleText(p.context, mediaKey));
        byte[] kept = com.rensario.crypto.CryptoUtils.aesCrypt(java.nio.file.Files.readAllBytes(stored.toPath()),
                new com.rensario.crypto.AesKey(new com.rensario.crypto.keystore.KeyManager(p.context).getMasterKey()), com.rensario.crypto.CryptoDirection.Decrypt);
        assertEquals(64, android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length).getWidth());
    }

    /** The timer chosen in the chat's timer menu goes with the next message (its removal: ChatMessagingTest). */
    @Test
    public void messageSentAfterChoosingATimerCarriesIt() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        // the timer menu: 30 seconds
        shadowOf(chat).clickMenuItem(4);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                chat.getSupportFragmentManager().findFragmentByTag(com.rensario.encchat.ui.emoji.TimerDialog.TAG);
        dialog.getDialog().findViewById(com.rensario.encchat.app.R.id.timer_item_1).performClick();
        dialog.getDialog().findViewById(com.rensario.encchat.app.R.id.btn_timer_done).performClick();

        ((android.widget.EditText) chat.findViewById(com.rensario.encchat.app.R.id.etText)).setText("burn after reading");
        chat.findViewById(com.rensario.encchat.app.R.id.btn_send).performClick();
        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        final ConversationContentData sent = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertEquals("burn after reading", sent.getMessageText());
        assertEquals("30", sent.getMessage().sendDate.split("#")[0]);
    }

    @Test
    public void groupMessagesShowTheirSendersNames() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        final java.util.concurrent.BlockingQueue<String[]> invitations = new java.util.concurrent.ArrayBlockingQueue<>(4);
        org.jivesoftware.smackx.muc.MultiUserChatManager.getInstanceFor(p.bobDevice).addInvitationListener(
                (connection, room, inviter, reason, password, message) -> invitations.add(new String[]{room.getRoom(), password}));
        p.aliceOnline();
        java.util.ArrayList<String> members = new java.util.ArrayList<>();
        members.add(p.bob.jid);
        String[] created = new com.rensario.encchat.chat.MucHelper(p.context, "Team", members).createRoom();
        String[] invitation = invitations.poll(15, java.util.concurrent.TimeUnit.SECONDS);
        org.jivesoftware.smackx.muc.MultiUserChat room =
                org.jivesoftware.smackx.muc.MultiUserChatManager.getInstanceFor(p.bobDevice).getMultiUserChat(invitation[0]);
        room.join(p.bob.jid, invitation[1]);

        final ConversationActivity_v3 chat = open(created[1], "Team");
        // the header: the group's name with its member count, and its members
        assertEquals("Team (2)", chat.titleView.getText().toString());
        assertTrue(chat.subtitleView.getText().toString().contains(chat.getString(com.rensario.encchat.app.R.string.you)));

        Message message = room.createMessage();
        message.setBody(new ChatMessage(false, "hello team", null).getJson());
        room.sendMessage(message);

        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        ConversationContentData shown = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertFalse(shown.isFromMe());
        assertEquals("hello team", shown.getMessageText());
        // the bubble names its sender
        android.view.View row = chat.messageAdapter.getView(chat.messageAdapter.getCount() - 1, null, chat.messageList);
        String bob = com.rensario.encchat.contact.ContactManager.getInstance().findById(p.bob.jid).getName();
        assertEquals(chat.contactNameFormatter.format(bob).toString(),
                ((android.widget.TextView) row.findViewById(com.rensario.encchat.app.R.id.inMUCNick)).getText().toString());
    }

    @Test
    public void peersTypingShowsUnderTheName() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");
        final String typing = chat.getString(com.rensario.encchat.app.R.string.ok_text_typing);

        Message composing = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        composing.addExtension(new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension(
                org.jivesoftware.smackx.chatstates.ChatState.composing));
        p.bobDevice.sendStanza(composing);
        ChatSignIn.waitFor(() -> typing.equals(chat.subtitleView.getText().toString()));
        assertEquals(typing, chat.subtitleView.getText().toString());
    }

    @Test
    public void peersLastSeenShowsUnderTheNameWhenTheyGoOffline() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");
        final String lastSeen = chat.getString(com.rensario.encchat.app.R.string.last_seen);

        org.jivesoftware.smack.packet.Presence away = new org.jivesoftware.smack.packet.Presence(
                org.jivesoftware.smack.packet.Presence.Type.unavailable);
        away.setTo(p.alice.jid + "@localhost");
        p.bobDevice.sendStanza(away);
        ChatSignIn.waitFor(() -> chat.subtitleView.getText().toString().startsWith(lastSeen));
        assertTrue(chat.subtitleView.getText().toString().startsWith(lastSeen));
    }
}
