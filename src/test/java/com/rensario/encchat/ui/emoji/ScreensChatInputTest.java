/*
 * Drives the chat screen under Robolectric, against a stub API server, to check three input
 * helpers: the emoticon picker dialog, the hold-to-talk recorder and the self-destruct timer
 * dialog. Before each case, friends() signs in and befriends a new account. Each case then opens
 * the conversation with that friend through openChatController(), which binds a real ChatService
 * first so that sending and uploading go through it. Dialog fragments are looked up by tag only
 * after the main looper is idled, because showing them is posted rather than done at once.
 * ChatContext's recent-emoticon fields are static and the saved list is kept in preferences, so
 * the cases that care which tab the picker opens on clear both with noRecentEmoticons().
 */
package com.rensario.encchat.ui.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.conversation.ConversationActivity_v3;
import com.rensario.encchat.emoji.ChatContext;
import com.rensario.encchat.emoji.EmojiSelector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import enc.dallas.krypto.activation.AccountStatus;

import stubs.api.ApiServer;
import stubs.api.Backend;

/** The chat screen's input helpers: the emoticon picker, hold-to-talk and the self-destruct timer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ScreensChatInputTest {
    /**
     * The account befriended in friends() for each case; its JID opens the chat and keys the timer
     * stored for it.
     */
    private Backend.Account friend;

    /**
     * Runs once after every case in the class, shutting down the stub API that ContactsSignIn
     * serves.
     */
    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void friends() throws Exception {
        // Taking the server before signing in; the signed-in account and the friend are both
        // created on it.
        ApiServer api = ContactsSignIn.api();
        Backend.Account me = ContactsSignIn.signIn();
        Backend.storeSignIn(me, new AccountStatus()); // the account's JID, which media uploads name as their sender
        // A new friend each case, accepted on both sides, so the chat always opens on an approved
        // contact.
        friend = ContactsSignIn.newFriend();
        ContactsSignIn.befriend(me, friend);
    }

    /** The chat with the friend, as the chat list opens it (the app's chat service bound). */
    private ConversationActivity_v3 openChat() {
        return openChatController().get();
    }

    private ActivityController<ConversationActivity_v3> openChatController() {
        // Registers the binder of a set-up ChatService as the answer to binds on that component,
        // so the activity's bindService connects to a live service.
        shadowOf(KryptoApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(KryptoApplication.getInstance(), ChatService.class),
                Robolectric.setupService(ChatService.class).onBind(new Intent()));
        // The intent carries the friend's JID and a display name, as the chat list passes them.
        Intent intent = new Intent(KryptoApplication.getInstance(), ConversationActivity_v3.class)
                .putExtra("JID", friend.jid).putExtra("DISPLAY_NAME", "Bob");
        // setup() runs the activity to resumed; returning the controller lets a case recreate the
        // screen later.
        return Robolectric.buildActivity(ConversationActivity_v3.class, intent).setup();
    }

    @Test
    public void emoticonPickerInsertsTheChosenEmoticon() throws Exception {
        ConversationActivity_v3 chat = openChat();
        EditText input = (EditText) chat.findViewById(R.id.etText);
        input.setText("hi ");
        // The caret sits after "hi ", so the chosen emoticon text is expected to be appended
        // there.
        input.setSelection(3);
        chat.findViewById(R.id.btn_emotion).performClick();
        // Showing the picker is a posted fragment commit; idling the looper runs it so the tag
        // lookup below finds the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        EmojiDialogFragment picker = (EmojiDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("EmojiDialogFragment");
        GridView grid = (GridView) picker.getDialog().findViewById(R.id.theGridView);
        // Robolectric does not lay out the grid's children, so populateItems builds them; without
        // it getChildAt(2) would return null.
        shadowOf(grid).populateItems();
        // The third cell's image is kept so that its bitmap can be compared with the emoji drawn
        // in the sent bubble.
        ImageView cell = (ImageView) grid.getChildAt(2).findViewById(R.id.image);
        // Clicking position 2 should insert the text for cell 2 of tab 1, the tab the picker opens
        // on in this case.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("hi " + ChatContext.getEmoticonText(2, 1), input.getText().toString());
        // the close mark shuts the box and leaves the input as it is
        picker.getDialog().findViewById(R.id.ivClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isAdded());
        assertEquals("hi " + ChatContext.getEmoticonText(2, 1), input.getText().toString());
        // the sent bubble draws the emoji with the picked cell's image (not the unknown-image glyph)
        chat.findViewById(R.id.btn_send).performClick();
        // Sending goes through the chat service off the main thread, so the test waits until the
        // list holds a row.
        ListView list = (ListView) chat.findViewById(R.id.list);
        ContactsSignIn.waitFor(() -> list.getAdapter().getCount() > 0);
        // The newest message is the last adapter position; its outgoing text view holds the sent
        // text.
        TextView bubble = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.msg_out);
        // The first ImageSpan in the bubble is the emoticon rendered as a picture.
        ImageSpan emoji = ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class)[0];
        // sameAs compares pixel data, so this passes only if the bubble drew the very image the
        // picker cell showed.
        assertTrue(((BitmapDrawable) emoji.getDrawable()).getBitmap().sameAs(((BitmapDrawable) cell.getDrawable()).getBitmap()));
    }

    @Test
    public void aTapAfterRecentFoundEmptyInsertsFromTheShownTab() throws Exception {
        ChatContext.recentCodes = null; // no emoticon used yet
        // With both recent fields empty, the Recent tab has nothing to show.
        ChatContext.recentIndexes = null;
        ConversationActivity_v3 chat = openChat();
        EditText input = (EditText) chat.findViewById(R.id.etText);
        input.setText("");
        chat.findViewById(R.id.btn_emotion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EmojiDialogFragment picker = (EmojiDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("EmojiDialogFragment");
        // The transport tab is chosen before Recent, so the check below shows that a failed Recent
        // leaves transport in place.
        picker.getDialog().findViewById(R.id.ivTransport).performClick();
        // Recent has nothing yet: it says so and the transport grid stays
        picker.getDialog().findViewById(R.id.ivRecent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty Recent tab reports itself only through this toast.
        assertEquals(chat.getString(R.string.emojiSelectRecentError), ShadowToast.getTextOfLatestToast());
        GridView grid = (GridView) picker.getDialog().findViewById(R.id.theGridView);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        // Position 2 now gives the transport tab's emoticon, not the emoticons tab's, proving the
        // tab did not change.
        assertEquals(ChatContext.getEmoticonText(2, EmojiSelector.TAB_TRANSPORT), input.getText().toString());
        picker.getDialog().findViewById(R.id.ivEmoticons).performClick(); // the tab the other cases open on
    }

    @Test
    public void emoticonPickerOpenWhenTheScreenTurnsStillInserts() throws Exception {
        noRecentEmoticons(); // so the picker opens on the emoticons
        // The picker is opened on the first activity; recreate() then destroys and rebuilds it as
        // a rotation does.
        ActivityController<ConversationActivity_v3> controller = openChatController();
        controller.get().findViewById(R.id.btn_emotion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConversationActivity_v3 chat = controller.recreate().get();
        // Idling again lets the restored fragment's dialog show on the new activity.
        shadowOf(Looper.getMainLooper()).idle();
        EditText input = (EditText) chat.findViewById(R.id.etText);
        // The rebuilt screen's input is cleared so that the text equals the emoticon alone,
        // proving the restored picker writes to the new input.
        input.setText("");
        EmojiDialogFragment picker = (EmojiDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("EmojiDialogFragment");
        GridView grid = (GridView) picker.getDialog().findViewById(R.id.theGridView);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals(ChatContext.getEmoticonText(2, 1), input.getText().toString());
        noRecentEmoticons(); // as the other cases find it
    }

    /**
     * Clears the recent emoticons both in memory and in the saved preferences, so the picker finds
     * no recent entries whichever of the two it reads.
     */
    private static void noRecentEmoticons() {
        ChatContext.recentCodes = null;
        ChatContext.recentIndexes = null;
        AppPreferences.initInstance(KryptoApplication.getInstance()).saveRecentEmoticons(null, null);
    }

    /**
     * Builds one touch event at the centre of the view in screen coordinates and dispatches it.
     * The recorder reacts to raw down and up events, so cases call this in pairs.
     */
    private static void touch(View view, int action) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
    }

    @Test
    public void holdToTalkSendsAHoldOverASecondAndRefusesAShortPress() throws Exception {
        // Every media source reports a 1500 ms duration, so the recorded clip measures longer than
        // one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ConversationActivity_v3 chat = openChat();
        chat.findViewById(R.id.btn_voice_recording).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VoiceRecordDialog recorder = (VoiceRecordDialog) chat.getSupportFragmentManager().findFragmentByTag(VoiceRecordDialog.TAG);
        // The server's media count before recording, so the final check sees exactly one new
        // upload.
        int uploads = Backend.mediaCount(ContactsSignIn.api());
        // the button a finger holds is drawn with its word
        assertEquals(chat.getString(R.string.hold_to_talk), recorder.recordButton.getText().toString());
        // The button must be at least 48 dp tall, converted to pixels by the density: at density
        // 2.0 that is 96 px.
        assertTrue(recorder.recordButton.getHeight() >= 48 * chat.getResources().getDisplayMetrics().density);

        touch(recorder.recordButton, MotionEvent.ACTION_DOWN);
        // Recording starts on the down event itself.
        assertTrue(recorder.recording);
        touch(recorder.recordButton, MotionEvent.ACTION_UP);
        // Releasing at once is refused, and the progress text shows the short-recording message.
        assertEquals(chat.getString(R.string.short_recording), recorder.progressText.getText().toString());

        touch(recorder.recordButton, MotionEvent.ACTION_DOWN);
        // This hold lasts over a second before the release.
        Thread.sleep(1100);
        // what the microphone took (the recorder writes its file on a device)
        Files.write(new File(recorder.filePath).toPath(), new byte[2048]);
        touch(recorder.recordButton, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
        // The long press is sent, and the dialog is closing or already detached.
        assertTrue(recorder.sent);
        assertTrue(recorder.isRemoving() || !recorder.isAdded());
        // the chat service encrypts and uploads it to the API
        ContactsSignIn.waitFor(() -> Backend.mediaCount(ContactsSignIn.api()) > uploads);
        assertEquals(uploads + 1, Backend.mediaCount(ContactsSignIn.api()));
    }

    @Test
    public void selfDestructTimerIsStoredForTheChat() {
        ConversationActivity_v3 chat = openChat();
        // The menu item with id 4 opens the timer dialog; it is wrapped in the ActionBarSherlock
        // menu item type that the screen's handler takes.
        chat.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(4)));
        shadowOf(Looper.getMainLooper()).idle();
        TimerDialog timer = (TimerDialog) chat.getSupportFragmentManager().findFragmentByTag(TimerDialog.TAG);
        // The second timer option is the one stored as "60"; the all box then asks for it to
        // become the default as well.
        timer.getDialog().findViewById(R.id.timer_item_2).performClick();
        timer.allCheckBox.setChecked(true);
        timer.getDialog().findViewById(R.id.btn_timer_done).performClick();
        // Done stores the value for this chat in the database, and in preferences with the
        // apply-to-all flag.
        assertEquals("60", DbFacade.getDeleteTime(chat, friend.jid));
        assertEquals("60", AppPreferences.initInstance(chat).getTimeSelfDestruct());
        assertTrue(AppPreferences.initInstance(chat).isApplyAllSelfDestruct());
    }

    @Test
    public void selfDestructTimerOpenWhenTheScreenTurnsIsStillStored() {
        ActivityController<ConversationActivity_v3> controller = openChatController();
        // The timer dialog is opened before the rebuild, so the restored dialog is the one that
        // must save.
        controller.get().onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(4)));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() rebuilds the screen as a rotation does; the fragment is found again by
        // TimerDialog.TAG on the new activity.
        ConversationActivity_v3 chat = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        TimerDialog timer = (TimerDialog) chat.getSupportFragmentManager().findFragmentByTag(TimerDialog.TAG);
        // The third option is the one stored as "180".
        timer.getDialog().findViewById(R.id.timer_item_3).performClick();
        timer.allCheckBox.setChecked(true);
        timer.getDialog().findViewById(R.id.btn_timer_done).performClick();
        // Both stores receive the value even though the dialog outlived its first activity.
        assertEquals("180", DbFacade.getDeleteTime(chat, friend.jid));
        assertEquals("180", AppPreferences.initInstance(chat).getTimeSelfDestruct());
    }
}
