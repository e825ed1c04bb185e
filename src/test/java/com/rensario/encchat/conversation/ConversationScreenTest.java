/*
 * Robolectric tests open the conversation activity for one approved friend and check what each
 * user action produces: adapter rows, the views those rows draw, dialogs, started activities and
 * the message records in the contact database. Before each test, the database singleton is reset,
 * an account signs in and a fresh account is befriended, so me and friend are set before any test
 * body runs. Helpers share the flow: open starts the chat, sendText and attach drive the input and
 * the attachment grid, sendPhoto returns a generated PNG as the gallery result, and
 * lastStoredToFriend polls the database for the friend's newest record. Background work is awaited
 * with ContactsSignIn.waitFor, and the main looper is idled wherever posted UI work must run
 * before an assertion.
 */
package com.rensario.encchat.conversation;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.ui.screen.SingleSelection;
import stubs.api.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen as the chat list opens it, with an approved friend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ConversationScreenTest {
    /**
     * The signed-in account, set before every test; befriend and activatedAsJid both read it.
     */
    private Backend.Account me;
    /**
     * The approved friend whose chat open starts; its jid is compared with the activity's current
     * jid and used to look up stored records.
     */
    private Backend.Account friend;

    /**
     * The order matters: the database instance is cleared before anything is written, and the
     * sign-in must come before befriend, which reads the me field.
     */
    @Before
    public void friends() throws Exception {
        // each test has its own app files: the store opens this test's database, not the last one's
        org.robolectric.util.ReflectionHelpers.setStaticField(ContactDatabase.class, "instance", null);
        me = ContactsSignIn.signIn();
        friend = befriend();
    }

    /** A new account whose friend request the signed-in account approved. */
    private Backend.Account befriend() throws Exception {
        ApiServer api = ContactsSignIn.api();
        // Each call creates a new account, so a second call gives a contact distinct from the
        // friend, as the forwarding test needs.
        Backend.Account other = ContactsSignIn.newFriend();
        ContactsSignIn.befriend(me, other);
        return other;
    }

    /**
     * Every test reaches the chat through this, with the friend's jid and a display name.
     */
    private ConversationActivity_v3 open() {
        return ConversationLiveTest.open(friend.jid, "Bob");
    }

    @Test
    public void typedTextIsSentAndShownAsASentBubble() throws Exception {
        final ConversationActivity_v3 chat = open();
        // Opening the chat records the friend's jid in the activity's static currentJid.
        assertEquals(friend.jid, ConversationActivity_v3.currentJid);
        EditText input = (EditText) chat.findViewById(R.id.etText);
        input.setText("hello bob");
        TextView send = (TextView) chat.findViewById(R.id.btn_send);
        send.performClick();
        // The send finishes off the main thread; each poll idles the main looper so posted adapter
        // updates apply, and stops once a row exists.
        ContactsSignIn.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return chat.messageAdapter.getCount() > 0;
        });
        // The newest message is at the last index, count - 1.
        ConversationContentData sent = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertTrue(sent.isFromMe());
        assertEquals("hello bob", sent.getMessageText());
        // its row draws the text inside the sent bubble
        android.view.View row = chat.messageAdapter.getView(chat.messageAdapter.getCount() - 1, null, chat.messageList);
        // The row view is built fresh, with no view to recycle, so it reflects how the adapter
        // binds this message.
        TextView text = (TextView) row.findViewById(R.id.msg_out);
        assertEquals("hello bob", text.getText().toString());
        // Reference equality requires the text view to be a direct child of the outgoing holder,
        // which shows the message was laid out as sent, not received.
        assertTrue(text.getParent() == row.findViewById(R.id.ll_outMsgHolder));
    }

    @Test
    public void textSharedFromAnotherAppLandsInTheInputOfTheChatOpened() throws Exception {
        // The intent carries a plain-text share; setClass makes it start the splash screen
        // directly.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at 8")
                .setClass(KryptoApplication.getInstance(), com.rensario.encchat.ui.screen.SplashScreen.class);
        // setup runs the splash screen through its lifecycle and destroy ends it, so only what it
        // saved remains, and the next lines read that back from preferences.
        org.robolectric.Robolectric.buildActivity(com.rensario.encchat.ui.screen.SplashScreen.class, share).setup().destroy();
        com.rensario.encchat.app.AppPreferences prefs = com.rensario.encchat.app.AppPreferences.initInstance(KryptoApplication.getInstance());
        assertEquals("see you at 8", prefs.getTextShared());

        ConversationActivity_v3 chat = open();
        assertEquals("see you at 8", ((EditText) chat.findViewById(R.id.etText)).getText().toString());
        // Opening the chat consumes the shared text: it moves into the input and the preference is
        // left as the empty string.
        assertEquals("", prefs.getTextShared());
    }

    @Test
    public void blankInputSendsNothing() throws Exception {
        ConversationActivity_v3 chat = open();
        ((EditText) chat.findViewById(R.id.etText)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        // No row is expected, so there is nothing to poll for; the fixed sleep gives a background
        // send time to appear before the looper is idled and the count checked.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, chat.messageAdapter.getCount());
    }

    /** A blocked friend's chat offers to unblock him instead of sending a text or picking a photo. */
    @Test
    public void blockedFriendsChatOffersUnblockInsteadOfSending() throws Exception {
        // blocked as the block list does it
        ContactDatabase.getInstance(KryptoApplication.getInstance()).insertBlocked(friend.jid);
        // reload makes the contact manager read the block from the database before the chat is
        // opened.
        com.rensario.encchat.contact.ContactManager.getInstance().reload();
        ConversationActivity_v3 chat = open();
        ((EditText) chat.findViewById(R.id.etText)).setText("are you there?");
        chat.findViewById(R.id.btn_send).performClick();
        // The dialog shown on send is matched by its message against the string resource.
        assertEquals(chat.getString(R.string.ok_text_ask_block), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissed so that the next latest dialog can only come from the photo attempt.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        attach(chat, com.rensario.encchat.ui.pro.TopPopGrid.TYPE_CHOOSE_PHOTO);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No gallery picker was started, and no row was added, so neither the text nor a photo
        // went out.
        assertEquals(null, shadowOf(chat).getNextStartedActivity());
        assertEquals(0, chat.messageAdapter.getCount());
    }

    private ConversationContentData sendText(final ConversationActivity_v3 chat, String text) throws Exception {
        // The count is taken first so the wait ends on a new row even when the chat already holds
        // messages.
        final int before = chat.messageAdapter.getCount();
        ((EditText) chat.findViewById(R.id.etText)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        ContactsSignIn.waitFor(() -> chat.messageAdapter.getCount() > before);
        return chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
    }

    /** Long-presses the row's bubble as the list shows it and picks the option at that place in the menu. */
    private void longPressAndPick(ConversationActivity_v3 chat, ConversationContentData row, int option) {
        // A fresh view is built at the row's current index; its holder, kept as the view's tag,
        // gives the bubble to long-press.
        android.view.View view = chat.messageAdapter.getView(chat.messageAdapter.indexOf(row), null, chat.messageList);
        ((ConversationViewHolder) view.getTag()).mediaBubble.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu item is clicked by position, then the looper is idled so posted work from the
        // choice, such as removing the row, runs before the caller asserts.
        shadowOf(menu).clickOnItem(option);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressCopiesForwardsAndDeletesASentMessage() throws Exception {
        ConversationActivity_v3 chat = open();
        ConversationContentData sent = sendText(chat, "see you at six");

        // copy, forward, delete
        longPressAndPick(chat, sent, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message text in the first item of the primary clip.
        assertEquals("see you at six", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPressAndPick(chat, sent, 1);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        // Forwarding opens the single-selection screen with the friend's jid first in the excluded
        // list and the text inside the msg extra.
        assertEquals(SingleSelection.class.getName(), forward.getComponent().getClassName());
        assertEquals(friend.jid, forward.getStringArrayListExtra(SingleSelection.EXCEPT_KEY).get(0));
        assertTrue(forward.getStringExtra("msg").contains("see you at six"));
        // the selection answers with the chosen contact; the message goes to that contact
        final Backend.Account carol = befriend();
        // The result repeats the forward intent's extras and adds the chosen contact's jid under
        // JID.
        shadowOf(chat).receiveResult(forward, android.app.Activity.RESULT_OK,
                new Intent().putExtras(forward).putExtra("JID", carol.jid));
        // The forwarded message is stored in the background; the wait ends once the new contact
        // has any last message id.
        ContactsSignIn.waitFor(() -> ContactDatabase.getInstance(chat).getLastMessageId(carol.jid).length() > 0);
        String forwarded = ContactDatabase.getInstance(chat).getMessageDetails(
                ContactDatabase.getInstance(chat).getLastMessageId(carol.jid)).get("DATA");
        assertTrue(forwarded, forwarded.contains("see you at six"));

        // The record is shown to exist first, so the emptiness check after deleting proves the
        // delete removed it.
        assertFalse(ContactDatabase.getInstance(chat).getMessageDetails(sent.getMsgId()).isEmpty());
        longPressAndPick(chat, sent, 2);
        // Deleting removes the row from the adapter, so indexOf returns -1, and the record from
        // the database.
        assertEquals(-1, chat.messageAdapter.indexOf(sent));
        assertTrue(ContactDatabase.getInstance(chat).getMessageDetails(sent.getMsgId()).isEmpty());
    }

    /** Opens the attachment grid from the menu and taps one of its items. */
    private static void attach(ConversationActivity_v3 chat, int item) {
        // Clicking the options item with id 5 shows the attachment grid in top_pop; item is the id
        // of one grid cell found inside it.
        shadowOf(chat).clickMenuItem(5);
        chat.findViewById(R.id.top_pop).findViewById(item).performClick();
    }

    /** Picks a photo from the gallery through the attachment grid and confirms its preview. */
    static void sendPhoto(ConversationActivity_v3 chat) throws Exception {
        attach(chat, com.rensario.encchat.ui.pro.TopPopGrid.TYPE_CHOOSE_PHOTO);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // The photo cell starts an ACTION_GET_CONTENT pick.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        java.io.File photo = new java.io.File(chat.getCacheDir(), "photo.png");
        // A 40 by 30 blue bitmap is saved as a PNG in the cache dir, so the returned URI points to
        // a real, decodable image.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // the preview asks before the photo is sent
        ContactsSignIn.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.rensario.encchat.ui.screen.ConfirmImageDialog);
        // Confirming the preview sends the photo; this method returns without waiting for the row
        // or the upload.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_cfm_send).performClick();
    }

    /** Media uploads name the sender by the account's JID, which activation leaves as its id. */
    private void activatedAsJid() {
        // Both the masking id and the account id come from the signed-in account, with the jid as
        // account id.
        enc.dallas.krypto.activation.AccountStatus status = new enc.dallas.krypto.activation.AccountStatus();
        status.setMaskingId(me.maskingId);
        status.setAccountId(me.jid);
        com.rensario.encchat.settings.AppSettings.loadActivation(status);
    }

    @Test
    public void pickedPhotoIsSentAsAnImageBubble() throws Exception {
        // Activation comes first so the upload is accepted; the refusal test leaves it out.
        activatedAsJid();
        final ConversationActivity_v3 chat = open();
        sendPhoto(chat);
        ContactsSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        ConversationContentData sent = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertTrue(sent.isFromMe());
        assertEquals(401, sent.getMessageType());
        // the photo is uploaded to the server and the message carrying its link is stored for the friend
        org.json.JSONObject link = lastStoredToFriend(chat, "\"du\"");
        assertEquals("img", link.getString("mt"));
        assertTrue(link.getString("du"), link.getString("du").contains("/media/"));
    }

    @Test
    public void galleryPhotoOver5MbIsRefusedWithThePhotoLimit() throws Exception {
        ConversationActivity_v3 chat = open();
        attach(chat, com.rensario.encchat.ui.pro.TopPopGrid.TYPE_CHOOSE_PHOTO);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        java.io.File photo = new java.io.File(chat.getCacheDir(), "big.jpg");
        try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(photo, "rw")) {
            // The file is 5 * 1024 * 1024 + 1 = 5,242,881 bytes, one byte over 5 MiB; its contents
            // are never written, since only its size is checked.
            file.setLength(5 * 1024 * 1024 + 1);
        }
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        // Idling lets the result handling run and show the limit alert.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(chat.getString(R.string.chat_exceed_5MB),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The preview dialog never opened, so the photo was not offered for sending.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.rensario.encchat.ui.screen.ConfirmImageDialog);
    }

    @Test
    public void photoTheServerRefusedIsResentFromItsBubble() throws Exception {
        // the server refuses the upload (the sender is not named by its JID): the bubble is marked failed
        final ConversationActivity_v3 chat = open();
        sendPhoto(chat);
        ContactsSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        final ConversationContentData failed = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        // waitFor may return before the failure is marked; the loop grants up to four more waits
        // and stops as soon as the row is retryable.
        for (int i = 0; i < 4 && !failed.isRetryable(); i++) {
            ContactsSignIn.waitFor(() -> failed.isRetryable());
        }
        assertTrue(failed.isRetryable());

        // once the server takes it, a tap on the bubble offers to resend it
        activatedAsJid();
        // With activation applied, a tap on the failed row's bubble opens a dialog whose first
        // item resends the photo.
        android.view.View view = chat.messageAdapter.getView(chat.messageAdapter.indexOf(failed), null, chat.messageList);
        ((ConversationViewHolder) view.getTag()).mediaBubble.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The resend is accepted this time, so a record with a du link is stored for the friend.
        org.json.JSONObject link = lastStoredToFriend(chat, "\"du\"");
        assertEquals("img", link.getString("mt"));
    }

    /** The newest stored message to the friend, as the server would get it. */
    private org.json.JSONObject lastStoredToFriend(final ConversationActivity_v3 chat, final String marker) throws Exception {
        // Reads the DATA of the friend's newest message; it can be null before any record exists,
        // hence the null check in the wait.
        java.util.concurrent.Callable<String> stored = () -> ContactDatabase.getInstance(chat).getMessageDetails(
                ContactDatabase.getInstance(chat).getLastMessageId(friend.jid)).get("DATA");
        // Polls until the newest record contains the marker text, so the caller's marker decides
        // which kind of message is awaited before the JSON is parsed.
        ContactsSignIn.waitFor(() -> stored.call() != null && stored.call().contains(marker));
        return new org.json.JSONObject(stored.call());
    }

    @Test
    public void pickedContactIsSentAsAContactCard() throws Exception {
        final ConversationActivity_v3 chat = open();
        attach(chat, com.rensario.encchat.ui.pro.TopPopGrid.TYPE_CONTACT_CARD);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        // The contact-card cell starts the ShareContact screen.
        assertEquals(com.rensario.encchat.app.ShareContact.class.getName(), pick.getComponent().getClassName());
        // the contact screen answers with the picked phone contact
        shadowOf(chat).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent()
                .putExtra("DISPLAY_NAME", "Dora").putExtra("MOBILE_NUMS", "+60123456789").putExtra("jid", friend.jid));
        ContactsSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        ConversationContentData card = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        // The newest row holds a message of VCARD_CODE type carrying the picked name.
        assertEquals(com.rensario.encchat.chat.ChatMessage.VCARD_CODE, card.getMessage().type);
        assertEquals("Dora", card.getMessage().contactName);
        // The stored JSON carries both the number, awaited as the marker, and the name.
        assertTrue(lastStoredToFriend(chat, "+60123456789").toString().contains("Dora"));
        // its row draws the card's button with the contact's name
        android.widget.Button button = ((ConversationViewHolder) ConversationLiveTest.newestRow(chat).getTag()).actionButton;
        // The button text is the contact_prefix string followed by the name.
        assertEquals(chat.getString(R.string.contact_prefix) + "Dora", button.getText().toString());
        // The button must be at least 48 dp tall in pixels, e.g. 48 × 1.5 = 72 px at density 1.5.
        assertTrue(button.getMeasuredHeight() >= 48 * chat.getResources().getDisplayMetrics().density);
    }

    @Test
    public void currentLocationIsSent() throws Exception {
        final ConversationActivity_v3 chat = open();
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(3.139);
        here.setLongitude(101.6869);
        // The shadow location manager returns this point as the last known GPS fix, which the
        // location cell reads.
        shadowOf((android.location.LocationManager) chat.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        attach(chat, com.rensario.encchat.ui.pro.TopPopGrid.TYPE_SHARE_LOCATION);
        ContactsSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        ConversationContentData location = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertEquals(com.rensario.encchat.chat.ChatMessage.LOCATION_CODE, location.getMessage().type);
        // The latitude is kept on the message as the string 3.139.
        assertEquals("3.139", location.getMessage().latitude);
        // The wait ends on the longitude in the stored JSON; the latitude must be in the same
        // record.
        assertTrue(lastStoredToFriend(chat, "101.6869").toString().contains("3.139"));
        // its row draws the map bubble
        android.view.View map = ConversationLiveTest.newestRow(chat).findViewById(R.id.mapIV);
        // A positive measured height shows the map image was laid out in the newest row.
        assertTrue(map.getMeasuredHeight() > 0);
    }

    @Test
    public void recordedVoiceNoteIsSent() throws Exception {
        activatedAsJid();
        final ConversationActivity_v3 chat = open();
        attach(chat, com.rensario.encchat.ui.pro.TopPopGrid.TYPE_SEND_AUDIO);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After idling, the recorder is a fragment tagged AudioRecordDialog.
        Object recorder = chat.getSupportFragmentManager().findFragmentByTag("AudioRecordDialog");
        assertTrue(recorder instanceof com.rensario.encchat.ui.emoji.VoiceRecordDialog);
        // hold the record button; the microphone's take is in the recorder's file; on release it is sent
        android.view.View hold = org.robolectric.util.ReflectionHelpers.getField(recorder, "recordButton");
        // Pressing the record button starts recording, after which filePath names the recorder's
        // output file.
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        String path = org.robolectric.util.ReflectionHelpers.getField(recorder, "filePath");
        // 2048 zero bytes are written at that path, so a non-empty file exists when the recording
        // is sent.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            out.write(new byte[2048]);
        }
        // sendRecording is called directly rather than through a release event.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(recorder, "sendRecording");
        ContactsSignIn.waitFor(() -> chat.messageAdapter.getCount() > 0);
        ConversationContentData note = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertTrue(note.isFromMe());
        org.json.JSONObject link = lastStoredToFriend(chat, "\"du\"");
        // The stored media type starts with aud and, like the photo, links to a /media/ path.
        assertTrue(link.getString("mt").startsWith("aud"));
        assertTrue(link.getString("du"), link.getString("du").contains("/media/"));
    }

    @Test
    public void selfDestructMessageInTheRowOfAnEarlierOneGetsItsOwnTimer() throws Exception {
        final ConversationActivity_v3 chat = open();
        // Idling first lets any rows loaded on opening settle, so row is the index the next
        // appended message takes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int row = chat.messageAdapter.getCount();
        // a read self-destruct message from bob is drawn, then removed; the next one takes its row
        for (String id : new String[]{"sd-first", "sd-next"}) {
            java.util.HashMap<String, String> kv = new java.util.HashMap<>();
            kv.put(ConversationHolder.KEY_MSG_ID, id);
            kv.put(ConversationHolder.KEY_TYPE, "0");
            kv.put(ConversationHolder.KEY_FROM_ME, "0");
            kv.put(ConversationHolder.KEY_STATUS, "03");
            kv.put(ConversationHolder.KEY_DATA, new com.rensario.encchat.chat.ChatMessage(false, "gone soon", null).getJson());
            kv.put("TIMER", "30#2099-01-01 10:00:00");
            // Each message is appended, bound at index row, then removed, so the second message
            // lands in the same position the first one had.
            chat.messageAdapter.appendMessage(ConversationHolder.parseMessage(kv));
            chat.messageAdapter.getView(row, null, chat.messageList);
            chat.messageAdapter.removeFromStore(id);
        }
        boolean scheduled = false;
        for (com.rensario.encchat.conversation.history.SelfDestructMessage m
                : com.rensario.encchat.conversation.history.SelfDestructManager.getStore(KryptoApplication.getInstance()).getQueue()) {
            // |= keeps the flag true once sd-next is found anywhere in the self-destruct queue.
            scheduled |= "sd-next".equals(m.getMsgId());
        }
        assertTrue(scheduled);
    }

    /** bob's read self-destruct message runs out while his later one is the selected row: its placeholder keeps its own details. */
    @Test
    public void selfDestructedMessageKeepsItsOwnDetailsWhenAnotherIsSelected() throws Exception {
        final ConversationActivity_v3 chat = open();
        ContactDatabase db = ContactDatabase.getInstance(chat);
        for (String id : new String[]{"sd-first", "sd-next"}) {
            com.rensario.encchat.chat.ChatMessage timed = new com.rensario.encchat.chat.ChatMessage(false, "gone soon", null);
            timed.setSendDate("30");
            // Both records are incoming with the same timer and differ only in id and time stamp,
            // sd-first being the earlier.
            db.insertMessageRecord(true, friend.jid, id, "0", "03", timed.toJson().toString(), "", false, "sd-first".equals(id) ? "1700000000000" : "1700000060000", "");
        }
        db.updateMessageStatusAndExpiry("jz_messages", friend.jid, "sd-first", "01"); // read: its timer runs
        chat.messageAdapter.loadMessage("sd-first", false);
        chat.messageAdapter.loadMessage("sd-next", false);
        // The two messages are the last two rows, so first indexes sd-first and first + 1 indexes
        // sd-next.
        final int first = chat.messageAdapter.getCount() - 2;
        chat.messageAdapter.logMessage(first + 1); // the later one's timer starts and it is the selected row

        // The alarm fires for sd-first alone, as an incoming message from the friend.
        new SelfDetructAlarmBroadcast().onReceive(chat, new Intent().putExtra("msgId", "sd-first")
                .putExtra("senderJid", friend.jid).putExtra("fromMe", "0"));
        ConversationContentData shown = chat.messageAdapter.getMessage(first);
        assertEquals(chat.getString(R.string.chat_text_message_has_been_removed), shown.getMessageText());
        // The placeholder keeps sd-first's own time stamp and status, not those of the selected
        // sd-next row.
        assertEquals("1700000000000", shown.timeStamp);
        assertEquals("01", shown.status);
    }
}
