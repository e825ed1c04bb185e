/*
 * Opens a friend's ProfileHome either directly with the friend's jid or the way the Friends tab
 * does, and checks saving the name and alert settings, blocking and unblocking, and clearing the
 * chat. Before each test a fresh account signs in against the stub API, and a new friend is added
 * and befriended, so every test starts with its own pair of accounts. The API is stopped once
 * after the whole class. Server-backed actions finish on other threads, so their results are
 * polled with ContactsSignIn.waitFor before they are asserted.
 */
package com.rensario.encchat.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Date;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.model.contact.Contact;
import app.settings.SettingsCache;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

/** The profile of a friend: its name and alert/sound/encrypt settings, blocking and unblocking, clearing the chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ContactsProfileHomeTest {
    private ApiServer api;
    /**
     * The signed-in account; befriend links it to friend before each test.
     */
    private Backend.Account me;
    private Backend.Account friend;

    @AfterClass
    public static void stopApi() {
        // Runs once after all tests, so the API is shared across the class and each test only adds
        // accounts to it.
        ContactsSignIn.stop();
    }

    @Before
    public void friends() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
        friend = ContactsSignIn.newFriend();
        ContactsSignIn.befriend(me, friend);
    }

    private ProfileHome open() {
        // The profile is chosen only by JID_EXTRA carrying the friend's jid.
        Intent intent = new Intent(KryptoApplication.getInstance(), ProfileHome.class).putExtra(ProfileHome.JID_EXTRA, friend.jid);
        return Robolectric.buildActivity(ProfileHome.class, intent).setup().get();
    }

    /** The profile as the Friends tab opens it: a tap on the row that shows the friend's name. */
    private ProfileHome openFromFriendsTab(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView friends = (ListView) main.findViewById(R.id.lst_contact);
        // The Friends list fills asynchronously, so rows exist only once the wait sees a nonzero
        // count.
        ContactsSignIn.waitFor(() -> friends.getCount() > 0);
        // Every row whose name matches is clicked; with one matching friend this starts one
        // activity.
        for (int i = 0; i < friends.getCount(); i++) {
            View row = friends.getAdapter().getView(i, null, friends);
            if (name.equals(((TextView) row.findViewById(R.id.contact_name)).getText().toString())) {
                friends.performItemClick(row, i, i);
            }
        }
        // MainActivity only records the intent it started, so the profile is built from that
        // intent, with the extras the tab supplies.
        return Robolectric.buildActivity(ProfileHome.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void savesNameAndSettings() throws Exception {
        // the friend with his number, as the phone book sync stores a friend it found there
        KryptoApplication app = KryptoApplication.getInstance();
        // Stored name Ann_PNB with a phone number, like a phone book sync entry; the tab is
        // expected to show it as Ann.
        ContactDatabase.getInstance(app).updateContactFull(friend.jid, "Ann_PNB", "", "+60 12-345 6789", "", friend.jid);
        ContactManager.getInstance().reload();
        AccountStatus status = AccountStatus.loadFromPreferences(app);
        status.setStatus("2");
        Backend.storeSignIn(me, status);
        // Marks the phone as verified before the profile opens, so the screen starts in that
        // state.
        SettingsCache.setPhoneVerified(true);
        ProfileHome profile = openFromFriendsTab("Ann");
        EditText name = (EditText) profile.findViewById(R.id.et_display_name);
        assertEquals("Ann", name.getText().toString());
        name.setText("Bob");
        CheckBox alert = (CheckBox) profile.findViewById(R.id.cb_alert);
        // The checkbox needs a label and a touch height of at least 48dp; at density 2.0 that is
        // 96 pixels.
        assertTrue(alert.getText().length() > 0 && alert.getHeight() >= 48 * alert.getResources().getDisplayMetrics().density);
        alert.setChecked(false);
        ((CheckBox) profile.findViewById(R.id.cb_sound)).setChecked(false);
        // Menu item 1 saves and closes the profile, hence the finishing check.
        shadowOf(profile).clickMenuItem(1);
        assertTrue(profile.isFinishing());

        // stored: the app's next load of its friends has them, and the Friends tab opens the new name
        ContactManager.getInstance().reload();
        // Reloaded from the database, so the values checked are what the save stored, not the
        // screen's copy.
        Contact contact = ContactManager.getInstance().findById(friend.jid);
        assertEquals("Bob_Jid", contact.getJid());
        assertFalse(contact.isVerified());
        assertFalse(contact.isOnline());
        assertTrue(contact.isTrusted());
        assertEquals("Bob", ((EditText) openFromFriendsTab("Bob").findViewById(R.id.et_display_name)).getText().toString());
    }

    @Test
    public void blocksAndUnblocks() throws Exception {
        final ProfileHome profile = open();
        final Button block = (Button) profile.findViewById(R.id.btn_block);
        assertEquals(profile.getString(R.string.profilehome_blockthiscontact), block.getText().toString());
        block.performClick();
        // Blocking asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The label flips only after the block completes off the main thread, so the test waits
        // for the unblock label.
        ContactsSignIn.waitFor(() -> profile.getString(R.string.profilehome_btnUnblock).equals(block.getText().toString()));
        assertEquals(profile.getString(R.string.profilehome_btnUnblock), block.getText().toString());

        // Unblocking runs straight from the click, with no dialog to confirm.
        block.performClick();
        ContactsSignIn.waitFor(() -> profile.getString(R.string.profilehome_blockthiscontact).equals(block.getText().toString()));
        assertEquals(profile.getString(R.string.profilehome_blockthiscontact), block.getText().toString());
    }

    @Test
    public void clearsTheChat() throws Exception {
        final KryptoApplication app = KryptoApplication.getInstance();
        // a message from the friend, stored as the app stores one it receives
        DbFacade.insertMessageAt(app, friend.jid, "m1", "0", "00", new ChatMessage(false, "hello", null).getJson(),
                false, new Date(), friend.jid, "", "");
        // Precondition: exactly one stored message from the friend before the clear.
        assertEquals(1, DbFacade.getMessagesBySender(app, friend.jid).size());
        ProfileHome profile = open();
        profile.findViewById(R.id.btn_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion finishes off the main thread; the wait ends once no message from the friend
        // remains.
        ContactsSignIn.waitFor(() -> DbFacade.getMessagesBySender(app, friend.jid).isEmpty());
        assertTrue(profile.isFinishing());
        assertEquals(0, DbFacade.getMessagesBySender(app, friend.jid).size());
    }
}
