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

import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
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
    /** The chat screen of the last open(), left after each test as a user leaves it. */
    static org.robolectric.android.controller.ActivityController<ConversationActivity_v3> screen;

    /** The chat screen as the chat list opens it (the app's chat service answers its bind). */
    public static ConversationActivity_v3 open(String jid, String name) {
        service = Robolectric.buildService(ChatService.class).create();
        shadowOf(KryptoApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(KryptoApplication.getInstance(), ChatService.class),
                service.get().onBind(new Intent()));
        Intent intent = new Intent(KryptoApplication.getInstance(), ConversationActivity_v3.class)
                .putExtra("JID", jid).putExtra("DISPLAY_NAME", name);
        screen = Robolectric.buildActivity(ConversationActivity_v3.class, intent).setup();
        return screen.get();
    }

    /** The row the list draws for the newest message, measured at the width of a 360dp screen. */
    static android.view.View newestRow(ConversationActivity_v3 chat) {
        android.view.View row = chat.messageAdapter.getView(chat.messageAdapter.getCount() - 1, null, chat.messageList);
        row.measure(android.view.View.MeasureSpec.makeMeasureSpec(720, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED));
        return row;
    }

    /**
     * A service left running keeps its receiver in the process's broadcast manager: the next
     * test's media jobs would each run once for every earlier test.
     */
    @After
    public void stopService() {
        // (left open, its receivers would redraw it with a later test's rows: the adapter's rows are static)
        if (screen != null) {
            screen.pause();
            screen = null;
        }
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

    /**
     * bob's device uploads the media encrypted under a new key and sends alice that key sealed for
     * her, asking for a read receipt (his read receipts on); returns the message's id. With a room,
     * he sends it to the group, key and message sealed with the group key.
     */
    private static String sendSealed(ChatPeers p, MultiUserChat room, String type, String fileName, String mime, byte[] content) throws Exception {
        com.rensario.crypto.AesKey key = com.rensario.crypto.CryptoUtils.generateAesKey();
        byte[] sealed = com.rensario.crypto.CryptoUtils.aesCrypt(content, key, com.rensario.crypto.CryptoDirection.Encrypt);
        org.json.JSONObject media = new org.json.JSONObject().put("mt", type).put("fn", fileName)
                .put("fs", String.valueOf(sealed.length)).put("mime", mime).put("rdf", "1")
                .put("du", stubs.api.Backend.putMedia(ChatSignIn.api(), fileName, sealed))
                .put("key", room != null ? new CipherHelper(p.context, room.getRoom(), CipherAction.ENCRYPT_KEY, key).getOutput()
                        : com.rensario.crypto.CryptoUtils.base64Encode(com.rensario.crypto.CryptoUtils.rsaCrypt(
                        key.getKey(), alicePublic(p), com.rensario.crypto.CryptoDirection.Encrypt)));
        if (room == null) {
            return sendEncrypted(p, media.toString());
        }
        // (bob's device holds the group key; the app's group key store stands in for it)
        Message message = room.createMessage();
        message.setBody(new CipherHelper(p.context, room.getRoom(), media.toString(), ChatMode.MUC, CipherAction.ENCRYPT).getOutput());
        room.sendMessage(message);
        return message.getStanzaId();
    }

    /** What the group member's device opens of a media message alice sent: the file, with the key sealed with the group key. */
    private static byte[] openedByMember(ChatPeers p, String room, org.json.JSONObject media) throws Exception {
        byte[] key = new CipherHelper(p.context, room, media.getString("key"), ChatMode.MUC, CipherAction.DECRYPT_KEY).getKeyBytes();
        try (java.io.InputStream in = new java.net.URL(media.getString("du")).openStream()) {
            return com.rensario.crypto.CryptoUtils.aesCrypt(in.readAllBytes(), new com.rensario.crypto.AesKey(key), com.rensario.crypto.CryptoDirection.Decrypt);
        }
    }

    private static com.rensario.crypto.RsaKeys alicePublic(ChatPeers p) {
        return com.rensario.crypto.RsaKeys.fromPublicKeyParts(
                p.aliceKeys.getRsaKey1().getPublicExponentBase64(), p.aliceKeys.getRsaKey1().getPublicModulusBase64());
    }

    /** bob's device sends alice the message encrypted for her, as his app does; returns its id. */
    private static String sendEncrypted(ChatPeers p, String json) throws Exception {
        // (bob's device holds her public keys as a friend's, from the API; this process stands in for it)
        com.rensario.encchat.app.ContactDatabase.getInstance(p.context).insertContactWithNotifications(p.alice.jid, p.alice.maskingId, "", null, p.alice.jid, null, "1", "1");
        com.rensario.encchat.util.ServerApi.fetchRsaKey(p.context, p.alice.jid);
        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(new com.rensario.crypto.cipher.CipherHelper(p.context, p.alice.jid, json,
                com.rensario.crypto.cipher.ChatMode.SINGLE, com.rensario.crypto.cipher.CipherAction.ENCRYPT) {
            @Override
            public com.rensario.crypto.RsaKeys getChatKey() {
                return alicePublic(p);
            }
        }.getOutput());
        p.bobDevice.sendStanza(message);
        return message.getStanzaId();
    }

    /**
     * With read receipts on, alice opens bob's chat on his text and photo: each that asks for a
     * read receipt gets one, once, as does his text that comes while it is open; his text sent with
     * receipts off gets none. Her answer asks him for one.
     */
    @Test
    public void readReceiptsGoOutForTheMessagesAliceOpens() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        com.rensario.encchat.app.AppPreferences.initInstance(p.context).setReadStatus("1"); // read receipts on (chat settings)
        final java.util.List<String> receipts = new java.util.concurrent.CopyOnWriteArrayList<>();
        p.bobDevice.addAsyncStanzaListener(stanza -> receipts.add(new ChatMessage(true, ((Message) stanza).getBody(), null).receiptId),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
        p.aliceOnline();
        final String text = sendEncrypted(p, new ChatMessage(false, "read me", "1").getJson());
        final String off = sendEncrypted(p, new ChatMessage(false, "sent with receipts off", "0").getJson());
        final String photo = sendSealed(p, null, "img", "IMG_bob.jpg.enc", "image/jpeg", new byte[64]);
        ChatSignIn.waitFor(() -> com.rensario.encchat.app.ContactDatabase.getInstance(p.context).getMessagesBySender(p.bob.jid).size() == 3);

        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");
        final String live = sendEncrypted(p, new ChatMessage(false, "and this", "1").getJson());
        ChatSignIn.waitFor(() -> receipts.size() >= 3);
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(text, photo)), new java.util.HashSet<>(receipts.subList(0, 2)));
        assertEquals(java.util.Arrays.asList(live), receipts.subList(2, receipts.size()));
        assertFalse(receipts.contains(off));

        ((android.widget.EditText) chat.findViewById(com.rensario.encchat.app.R.id.etText)).setText("read it");
        chat.findViewById(com.rensario.encchat.app.R.id.btn_send).performClick();
        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0 && chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1).isFromMe());
        assertEquals("1", chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1).getMessage().readDate);
    }

    @Test
    public void incomingMessageShowsInTheOpenChat() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");
        // a friend's chat (its Encrypt setting ticked) shows no not-encrypted bar
        assertEquals(android.view.View.GONE, chat.findViewById(com.rensario.encchat.app.R.id.notificationRL).getVisibility());

        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(new ChatMessage(false, "are you there?", null).getJson());
        p.bobDevice.sendStanza(message);

        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        ConversationContentData shown = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertFalse(shown.isFromMe());
        assertEquals("are you there?", shown.getMessageText());
    }

    /** A 64 x 48 JPEG of one colour, as a camera's photo. */
    private static byte[] jpeg(int color) {
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** The colour at the middle of the photo the viewer's page at position shows, or null. */
    private static Integer pageColor(com.rensario.encchat.ui.screen.GalleryViewPagerActivity viewer, int position) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(com.rensario.encchat.app.R.id.pager_galary);
        android.view.View page = ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
        android.graphics.drawable.Drawable shown = page == null ? null
                : ((android.widget.ImageView) page.findViewById(com.rensario.encchat.app.R.id.theImageView)).getDrawable();
        android.graphics.Bitmap photo = shown instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) shown).getBitmap() : null;
        return photo == null ? null : photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
    }

    /**
     * bob's images show in the open chat as image bubbles, which fetch them (downloaded and shown);
     * a tap on a downloaded one shows it full-screen, and Next the other.
     */
    @Test
    public void incomingImagesShowAsImageBubblesAreDownloadedAndOpenFullScreen() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        // bob's device uploads two photos, each encrypted under a new key sent sealed for alice,
        // both under one file name (two photos' links can end in the same name)
        sendSealed(p, null, "img", "IMG_bob.jpg.enc", "image/jpeg", jpeg(android.graphics.Color.RED));
        sendSealed(p, null, "img", "IMG_bob.jpg.enc", "image/jpeg", jpeg(android.graphics.Color.BLUE));
        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 1);
        final int red = chat.messageAdapter.getCount() - 2;
        assertEquals(ConversationAdapter.TYPE_IMAGE_IN, chat.messageAdapter.getItemViewType(red));
        // alice taps one (it offers the download): it is fetched, opened with her key and stored,
        // and her open chat redraws its row with it; then she taps the other, fetched the same way
        tapPhoto(chat, red);
        final String mediaKey = chat.messageAdapter.getMessage(red).mediaKey;
        ChatSignIn.waitFor(() -> showsItsPhoto(chat, red));
        assertTrue(showsItsPhoto(chat, red));
        assertEquals(64, storedPhoto(p, mediaKey).getWidth());
        tapPhoto(chat, red + 1);
        ChatSignIn.waitFor(() -> showsItsPhoto(chat, red + 1));
        assertTrue(showsItsPhoto(chat, red + 1));
        // a tap on the red one shows it full-screen; Next shows the blue one
        tapPhoto(chat, red);
        final com.rensario.encchat.ui.screen.GalleryViewPagerActivity viewer = Robolectric.buildActivity(
                com.rensario.encchat.ui.screen.GalleryViewPagerActivity.class, shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        ChatSignIn.waitFor(() -> pageColor(viewer, 0) != null);
        assertEquals("1 of 2", ((android.widget.TextView) viewer.findViewById(com.rensario.encchat.app.R.id.headerTV)).getText().toString());
        assertTrue(Integer.toHexString(pageColor(viewer, 0)), android.graphics.Color.red(pageColor(viewer, 0)) > 200 && android.graphics.Color.blue(pageColor(viewer, 0)) < 50);
        viewer.findViewById(com.rensario.encchat.app.R.id.btn_gallery_next).performClick();
        ChatSignIn.waitFor(() -> pageColor(viewer, 1) != null);
        assertEquals("2 of 2", ((android.widget.TextView) viewer.findViewById(com.rensario.encchat.app.R.id.headerTV)).getText().toString());
        assertTrue(Integer.toHexString(pageColor(viewer, 1)), android.graphics.Color.blue(pageColor(viewer, 1)) > 200 && android.graphics.Color.red(pageColor(viewer, 1)) < 50);

        // his third photo, tapped after those, downloads too
        sendSealed(p, null, "img", "IMG_bob.jpg.enc", "image/jpeg", jpeg(android.graphics.Color.GREEN));
        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > red + 2);
        tapPhoto(chat, red + 2);
        ChatSignIn.waitFor(() -> showsItsPhoto(chat, red + 2));
        assertTrue(showsItsPhoto(chat, red + 2));
        android.graphics.Bitmap green = storedPhoto(p, chat.messageAdapter.getMessage(red + 2).mediaKey);
        assertTrue(android.graphics.Color.green(green.getPixel(32, 24)) > 200 && android.graphics.Color.red(green.getPixel(32, 24)) < 50);
    }

    /** Whether the chat list's own row at position shows the photo kept for its message. */
    private static boolean showsItsPhoto(ConversationActivity_v3 chat, int position) {
        android.graphics.Bitmap shown = shownPhoto(chat, position);
        return shown != null && shown == ConversationActivity_v3.getCachedImage(chat.messageAdapter.getMessage(position).mediaKey);
    }

    /** alice taps the photo of the row the list draws at position. */
    private static void tapPhoto(ConversationActivity_v3 chat, int position) {
        chat.messageAdapter.getView(position, null, chat.messageList).findViewById(com.rensario.encchat.app.R.id.mainIV).performClick();
    }

    /** The photo file the row of mediaKey names, kept whole under alice's master key. */
    private static android.graphics.Bitmap storedPhoto(ChatPeers p, String mediaKey) throws Exception {
        java.io.File stored = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
                com.rensario.encchat.util.DataAccessUtil.ROOT_DIR + "EncChat Images/" + com.rensario.encchat.app.DbFacade.getFileNameByFileId(p.context, mediaKey));
        byte[] kept = com.rensario.crypto.CryptoUtils.aesCrypt(java.nio.file.Files.readAllBytes(stored.toPath()),
                new com.rensario.crypto.AesKey(new com.rensario.crypto.keystore.KeyManager(p.context).getMasterKey()), com.rensario.crypto.CryptoDirection.Decrypt);
        return android.graphics.BitmapFactory.decodeByteArray(kept, 0, kept.length);
    }

    /** bob's location shows in the open chat as a map bubble. */
    @Test
    public void incomingLocationShowsAsAMapBubble() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(new ChatMessage(new String[]{"3.139", "101.6869"}, null).getJson());
        p.bobDevice.sendStanza(message);

        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        android.view.View map = newestRow(chat).findViewById(com.rensario.encchat.app.R.id.mapIV);
        assertTrue(map.getMeasuredHeight() > 0);
    }

    /** bob's contact card shows in the open chat with the contact's name; a tap offers to save it. */
    @Test
    public void incomingContactCardShowsAndATapOffersToSaveIt() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(new ChatMessage("Dora", "+60123456789", 0, null).getJson());
        p.bobDevice.sendStanza(message);

        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        android.widget.Button card = ((ConversationViewHolder) newestRow(chat).getTag()).actionButton;
        assertEquals(chat.getString(com.rensario.encchat.app.R.string.contact_prefix) + "Dora", card.getText().toString());
        assertTrue(card.getMeasuredHeight() >= 48 * chat.getResources().getDisplayMetrics().density);
        card.performClick();
        Intent save = shadowOf(chat).getNextStartedActivity();
        assertEquals("+60123456789", save.getStringExtra("MOBILE_NUMS"));
        com.rensario.encchat.app.ShareContact contact = Robolectric.buildActivity(com.rensario.encchat.app.ShareContact.class, save).setup().get();
        assertTrue(contact.findViewById(com.rensario.encchat.app.R.id.btn_addContact).isShown());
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

    /**
     * In the recorder the chat opened, a note of 2048 zero bytes is held, spoken (the take is in the
     * recorder's file) and released; returns where the app opens the take to play it.
     */
    static String recordVoiceNote(ConversationActivity_v3 chat) throws Exception {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Object recorder = chat.getSupportFragmentManager().findFragmentByTag("AudioRecordDialog");
        android.view.View hold = org.robolectric.util.ReflectionHelpers.getField(recorder, "recordButton");
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        String take = org.robolectric.util.ReflectionHelpers.getField(recorder, "filePath");
        java.nio.file.Files.write(java.nio.file.Paths.get(take), new byte[2048]);
        // (the device's decoder reads 3 s from the take)
        String opened = com.rensario.encchat.util.DataAccessUtil.tempDir() + new java.io.File(take).getName();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(opened, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(recorder, "sendRecording");
        return opened;
    }

    /** A voice note alice records in the open chat reaches bob, its bubble is drawn with its length and plays it. */
    @Test
    public void recordedVoiceNoteReachesThePeerAndIsDrawnWithItsLength() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // what reaches the app's crash reporter (which ends the app)
        final Throwable[] crash = {null};
        final Thread.UncaughtExceptionHandler reporter = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reporter.uncaughtException(thread, crash[0] = e));
        final ChatPeers p = peers = new ChatPeers();
        final java.util.concurrent.BlockingQueue<Message> bobGets = new java.util.concurrent.LinkedBlockingQueue<>();
        p.bobDevice.addAsyncStanzaListener(stanza -> bobGets.add((Message) stanza), stanza -> stanza instanceof Message);
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        // the voice note from the attachment grid
        shadowOf(chat).clickMenuItem(5);
        chat.findViewById(com.rensario.encchat.app.R.id.top_pop).findViewById(com.rensario.encchat.ui.pro.TopPopGrid.TYPE_SEND_AUDIO).performClick();
        String opened = recordVoiceNote(chat);

        // once sent (no longer a transfer, which a tap cancels), the list draws the note's bubble as
        // the stored voice note, with its length
        final android.widget.ListView list = chat.messageList;
        ChatSignIn.waitFor(() -> bobGets.size() > 0 && list.getChildCount() > 1 && list.getChildAt(list.getChildCount() - 1)
                .findViewById(com.rensario.encchat.app.R.id.audio_play_out).getVisibility() == android.view.View.VISIBLE
                && list.getChildAt(list.getChildCount() - 1).findViewById(com.rensario.encchat.app.R.id.ll_play_out).getVisibility() == android.view.View.VISIBLE);
        android.view.View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals(android.view.View.VISIBLE, row.findViewById(com.rensario.encchat.app.R.id.audio_play_out).getVisibility());
        assertEquals("0:03", ((android.widget.TextView) row.findViewById(com.rensario.encchat.app.R.id.txt_time_out)).getText().toString());
        assertEquals(1, bobGets.size());
        assertEquals(null, crash[0]);

        // her own bubble's play control plays her take (the stored note, opened with her key)
        row.findViewById(com.rensario.encchat.app.R.id.audio_play_out).performClick();
        android.media.MediaPlayer player = com.rensario.encchat.app.AppMediaPlayer.getInstance();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(opened), shadowOf(player).getDataSource());
        org.junit.Assert.assertArrayEquals(new byte[2048], java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(opened)));
    }

    /** bob's voice note shows in the open chat; alice fetches it, sees its length and plays it. */
    @Test
    public void incomingVoiceNoteIsDownloadedDrawnWithItsLengthAndPlayed() throws Exception {
        // (the device's decoder reads 3 s from any take)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");

        // bob's device uploads the take encrypted under a new key and sends that key sealed for alice
        byte[] take = "ID3 bob's voice note".getBytes("UTF-8");
        sendSealed(p, null, ChatMessage.AUDIO, "AUD_bob.mp3.enc", "audio/mp3", take);

        // alice taps its control (it offers the download); the fetched note is drawn with its length
        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        final int last = chat.messageAdapter.getCount() - 1;
        final android.view.View row = chat.messageAdapter.getView(last, null, chat.messageList);
        final ConversationViewHolder holder = (ConversationViewHolder) row.getTag();
        holder.playIcon.performClick();
        ChatSignIn.waitFor(() -> chat.messageAdapter.getView(last, row, chat.messageList) != null
                && "0:03".equals(holder.timeLabel.getText().toString()));
        assertEquals("0:03", holder.timeLabel.getText().toString());
        assertEquals(android.view.View.VISIBLE, holder.playIcon.getVisibility());

        // its play control plays bob's take (the copy opened with her key)
        holder.playIcon.performClick();
        android.media.MediaPlayer player = com.rensario.encchat.app.AppMediaPlayer.getInstance();
        String played = com.rensario.encchat.util.DataAccessUtil.tempDir() + chat.messageAdapter.getMessage(last).getDisplayName();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(played), shadowOf(player).getDataSource());
        org.junit.Assert.assertArrayEquals(take, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(played)));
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
        com.rensario.encchat.chat.MucHelper.initCreateRoom(p.context, created[1], null, null, "Team"); // as the create screen's task does: the chat list holds the group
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

        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0 && "hello team".equals(chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1).getMessageText()));
        ConversationContentData shown = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertFalse(shown.isFromMe());
        assertEquals("hello team", shown.getMessageText());
        // the bubble names its sender
        android.view.View row = chat.messageAdapter.getView(chat.messageAdapter.getCount() - 1, null, chat.messageList);
        String bob = com.rensario.encchat.contact.ContactManager.getInstance().findById(p.bob.jid).getName();
        assertEquals(chat.contactNameFormatter.format(bob).toString(),
                ((android.widget.TextView) row.findViewById(com.rensario.encchat.app.R.id.inMUCNick)).getText().toString());
    }

    /**
     * In the group alice makes through the group picker and the new-group screen: her two texts,
     * a photo and a voice note (the mic button, back once the input is empty) reach bob's device
     * sealed with the group key and show in her chat, and a blank text sends nothing; bob's photo
     * and voice note open on a tap; Manage storage names the group's files with its title.
     */
    @Test
    public void groupChatSendsTextsPhotoAndVoiceNoteAndOpensTheMembersMedia() throws Exception {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
        // the store opens this test's database, not the last test's (a photo's file row is written there)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.rensario.encchat.app.ContactDatabase.class, "instance", null);
        // alice online, bob her friend; she makes the group "Team" with him
        com.rensario.encchat.ui.screen.ScreensGroupTest groups = new com.rensario.encchat.ui.screen.ScreensGroupTest();
        groups.online();
        final ChatPeers p = peers = groups.peers;
        final java.util.concurrent.BlockingQueue<String[]> invitations = new java.util.concurrent.ArrayBlockingQueue<>(4);
        MultiUserChatManager.getInstanceFor(p.bobDevice).addInvitationListener(
                (connection, room, inviter, reason, password, message) -> invitations.add(new String[]{room.getRoom(), password}));
        final String team = groups.createTeam();
        String[] invitation = invitations.poll(15, java.util.concurrent.TimeUnit.SECONDS);
        MultiUserChat room = MultiUserChatManager.getInstanceFor(p.bobDevice).getMultiUserChat(invitation[0]);
        final java.util.List<String> bobGets = new java.util.concurrent.CopyOnWriteArrayList<>();
        room.addMessageListener(message -> {
            if (message.getBody() != null && !message.getFrom().endsWith("/" + p.bob.jid)) bobGets.add(message.getBody());
        });
        room.join(p.bob.jid, invitation[1]);
        final ConversationActivity_v3 chat = open(team, "Team");
        // its Encrypt box ticked (as made): no not-encrypted bar
        assertEquals(android.view.View.GONE, chat.findViewById(com.rensario.encchat.app.R.id.notificationRL).getVisibility());

        chat.messageInput.setText(" ");
        chat.sendButton.performClick(); // blank: sends nothing
        for (String text : new String[]{"Launch at 8 from the north ramp", "Bring a whistle"}) {
            chat.messageInput.setText(text);
            chat.sendButton.performClick();
            final int count = bobGets.size() + 1;
            ChatSignIn.waitFor(() -> bobGets.size() == count && chat.messageInput.length() == 0);
        }
        // the header still names the group's members
        assertTrue(chat.subtitleView.getText().toString().contains(chat.getString(com.rensario.encchat.app.R.string.you)));
        ConversationScreenTest.sendPhoto(chat);
        ChatSignIn.waitFor(() -> bobGets.size() == 3);
        assertEquals(android.view.View.VISIBLE, chat.voiceButton.getVisibility());
        chat.voiceButton.performClick();
        recordVoiceNote(chat);
        // her chat shows the four (after the group's notices), bob's device opens each
        ChatSignIn.waitFor(() -> bobGets.size() == 4 && sentRows(chat).size() == 4);
        assertEquals(4, sentRows(chat).size());
        assertEquals("Bring a whistle", sentRows(chat).get(1).getMessageText());
        String[] sent = new String[4];
        for (int i = 0; i < 4; i++) {
            assertTrue(CipherHelper.isEncrypted(bobGets.get(i)));
            // bob's device holds the same group key (the app's group key store stands in for it)
            sent[i] = new CipherHelper(p.context, team, bobGets.get(i), ChatMode.MUC, CipherAction.DECRYPT).getOutput();
        }
        assertEquals("Launch at 8 from the north ramp", new ChatMessage(true, sent[0], null).getContent());
        assertEquals("Bring a whistle", new ChatMessage(true, sent[1], null).getContent());
        byte[] photo = openedByMember(p, team, new org.json.JSONObject(sent[2]));
        assertEquals(40, android.graphics.BitmapFactory.decodeByteArray(photo, 0, photo.length).getWidth());
        org.junit.Assert.assertArrayEquals(new byte[2048], openedByMember(p, team, new org.json.JSONObject(sent[3])));

        // bob's photo in the group: alice scrolls to it and taps it (it offers the download); it is
        // fetched, opened with the group key and shown
        sendSealed(p, room, "img", "IMG_bob.jpg.enc", "image/jpeg", jpeg(android.graphics.Color.RED));
        final int image = chat.messageAdapter.getCount();
        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > image);
        chat.messageList.setSelection(image);
        ChatSignIn.waitFor(() -> chat.messageList.getLastVisiblePosition() >= image);
        chat.messageList.getChildAt(image - chat.messageList.getFirstVisiblePosition()).findViewById(com.rensario.encchat.app.R.id.mainIV).performClick();
        final String mediaKey = chat.messageAdapter.getMessage(image).mediaKey;
        ChatSignIn.waitFor(() -> shownPhoto(chat, image) != null && shownPhoto(chat, image) == ConversationActivity_v3.getCachedImage(mediaKey));
        assertSame(ConversationActivity_v3.getCachedImage(mediaKey), shownPhoto(chat, image));
        assertEquals(64, storedPhoto(p, mediaKey).getWidth());

        // his voice note, tapped: fetched and drawn with its length; tapped again, played
        byte[] take = "ID3 bob's voice note".getBytes("UTF-8");
        sendSealed(p, room, ChatMessage.AUDIO, "AUD_bob.mp3.enc", "audio/mp3", take);
        final int voice = chat.messageAdapter.getCount();
        ChatSignIn.waitFor(() -> chat.messageAdapter.getCount() > voice);
        final android.view.View row = chat.messageAdapter.getView(voice, null, chat.messageList);
        final ConversationViewHolder holder = (ConversationViewHolder) row.getTag();
        holder.playIcon.performClick();
        ChatSignIn.waitFor(() -> chat.messageAdapter.getView(voice, row, chat.messageList) != null && "0:03".equals(holder.timeLabel.getText().toString()));
        holder.playIcon.performClick();
        assertEquals(org.robolectric.shadows.ShadowMediaPlayer.State.STARTED, shadowOf(com.rensario.encchat.app.AppMediaPlayer.getInstance()).getState());
        org.junit.Assert.assertArrayEquals(take, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(com.rensario.encchat.util.DataAccessUtil.tempDir() + chat.messageAdapter.getMessage(voice).getDisplayName())));

        // Manage storage: the group's files under its title
        com.rensario.encchat.main.clearAllMedia.ManageStorage storage =
                Robolectric.buildActivity(com.rensario.encchat.main.clearAllMedia.ManageStorage.class).setup().get();
        android.widget.ListView rows = (android.widget.ListView) storage.findViewById(com.rensario.encchat.app.R.id.lst_isbox);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Team", ((android.widget.TextView) rows.getAdapter().getView(0, null, rows)
                .findViewById(com.rensario.encchat.app.R.id.txtNameConversation)).getText().toString());
    }

    /** The rows of the messages alice sent that the chat shows. */
    private static java.util.List<ConversationContentData> sentRows(ConversationActivity_v3 chat) {
        java.util.List<ConversationContentData> rows = new java.util.ArrayList<>();
        for (int i = 0; i < chat.messageAdapter.getCount(); i++) {
            if (chat.messageAdapter.getMessage(i).isFromMe()) rows.add(chat.messageAdapter.getMessage(i));
        }
        return rows;
    }

    /** bob, online, types: "typing…" shows under his name, and "online" again once he stops. */
    @Test
    public void peersTypingShowsUnderTheNameUntilTheyStop() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        final ConversationActivity_v3 chat = open(p.bob.jid, "Bob");
        final String typing = chat.getString(com.rensario.encchat.app.R.string.ok_text_typing);
        final String online = chat.getString(com.rensario.encchat.app.R.string.online);
        ChatSignIn.waitFor(() -> online.equals(chat.subtitleView.getText().toString()));

        // composing shows "typing…"; gone brings "online" back
        for (org.jivesoftware.smackx.chatstates.ChatState state : new org.jivesoftware.smackx.chatstates.ChatState[]{
                org.jivesoftware.smackx.chatstates.ChatState.composing, org.jivesoftware.smackx.chatstates.ChatState.gone}) {
            final String shown = state == org.jivesoftware.smackx.chatstates.ChatState.composing ? typing : online;
            Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
            message.addExtension(new org.jivesoftware.smackx.chatstates.packet.ChatStateExtension(state));
            p.bobDevice.sendStanza(message);
            ChatSignIn.waitFor(() -> shown.equals(chat.subtitleView.getText().toString()));
            assertEquals(shown, chat.subtitleView.getText().toString());
        }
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

    /**
     * alice has her group "Team" with bob open and removes bob from it (the member list's remove
     * button): the screen refreshes its header and, alice still being a member, keeps her input bar.
     */
    @Test
    public void theInputBarStaysForAMemberWhenTheGroupsMembersChange() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        final java.util.concurrent.BlockingQueue<String[]> invitations = new java.util.concurrent.ArrayBlockingQueue<>(4);
        MultiUserChatManager.getInstanceFor(p.bobDevice).addInvitationListener(
                (connection, room, inviter, reason, password, message) -> invitations.add(new String[]{room.getRoom(), password}));
        p.aliceOnline();
        java.util.ArrayList<String> members = new java.util.ArrayList<>();
        members.add(p.bob.jid);
        String[] created = new com.rensario.encchat.chat.MucHelper(p.context, "Team", members).createRoom();
        com.rensario.encchat.chat.MucHelper.initCreateRoom(p.context, created[1], null, null, "Team"); // as the create screen's task does
        String[] invitation = invitations.poll(15, java.util.concurrent.TimeUnit.SECONDS);
        MultiUserChatManager.getInstanceFor(p.bobDevice).getMultiUserChat(invitation[0]).join(p.bob.jid, invitation[1]);
        final ConversationActivity_v3 chat = open(created[1], "Team");
        assertEquals(android.view.View.VISIBLE, chat.editBar.getVisibility());

        // the bar as the screen leaves it when it has handled the group's update
        final java.util.concurrent.BlockingQueue<Integer> bar = new java.util.concurrent.ArrayBlockingQueue<>(4);
        com.rensario.encchat.broadcast.LocalBroadcastHelper.getInstance().registerReceiver(p.context, new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                if (intent.getBooleanExtra("KEY_BOOLEAN_MUC_UPDATE", false)) bar.add(chat.editBar.getVisibility());
            }
        }, ChatService.REFRESH_STATUS_ACTION, null);
        assertTrue(com.rensario.encchat.chat.MucHelper.inviteToRoom(p.context, created[1], p.bob.jid, new java.util.ArrayList<>(members), "Team"));
        ChatSignIn.waitFor(() -> !bar.isEmpty());
        assertEquals(Integer.valueOf(android.view.View.VISIBLE), bar.poll());
    }

    /** In alice's group, the row of a message whose sender is not among the members is reloaded and keeps its text. */
    @Test
    public void aMessageFromASenderOutsideTheMembersIsReloadedInTheGroup() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        java.util.ArrayList<String> members = new java.util.ArrayList<>();
        members.add(p.bob.jid);
        String[] created = new com.rensario.encchat.chat.MucHelper(p.context, "Team", members).createRoom();
        com.rensario.encchat.chat.MucHelper.initCreateRoom(p.context, created[1], null, null, "Team"); // as the create screen's task does
        final ConversationActivity_v3 chat = open(created[1], "Team");

        com.rensario.encchat.app.ContactDatabase.getInstance(p.context).insertMessageAt(true, created[1], "from-carol", "0", "03",
                new ChatMessage(false, "hello team", null).getJson(), false, null, "carol", "", "");
        chat.messageAdapter.loadMessage("from-carol", false);
        chat.messageAdapter.reloadMessage("from-carol", true);
        assertEquals("hello team", chat.messageAdapter.getMessageById("from-carol").getMessageText());
    }
}
