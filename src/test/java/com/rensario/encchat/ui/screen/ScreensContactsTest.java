/*
 * Checks the block list and the contact pickers under Robolectric, backed by a stub API server and
 * the app's contact database. Before each case, friends() adds two approved contacts straight to
 * the database and reloads ContactManager. Cases then drive BlockScreen, SingleSelection or
 * GroupSelection by typing into the filter box and clicking rows. Blocking is checked both locally
 * and on the server through blockedOnServer(), while the forward mode must return the chosen
 * contact and message without blocking anyone. The lists fill asynchronously, so every count is
 * awaited with ContactsSignIn.waitFor before it is asserted.
 */
package com.rensario.encchat.ui.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import android.widget.EditText;
import android.widget.ListView;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.api.ApiServer;
import stubs.api.Backend;

/** The block list (block through the contact picker, unblock) and the group contact picker. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ScreensContactsTest {
    /**
     * The stub server that the accounts live on and that blockedOnServer() queries.
     */
    private ApiServer api;
    /**
     * The signed-in user, whose central token and masking id sign the block list query.
     */
    private Backend.Account me;
    /**
     * Alice is the contact blocked, unblocked and forwarded to.
     */
    private Backend.Account alice;
    /**
     * Zed is the contact left out of the forward picker and chosen in the group picker.
     */
    private Backend.Account zed;

    /**
     * Runs once after every case in the class, shutting down the stub API.
     */
    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    /** Two friends; their names carry their masking ids, as the app's store outlives a test here. */
    @Before
    public void friends() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
        // Two more accounts on the stub server. They become contacts only through the database
        // rows inserted below.
        alice = Backend.newAccount(api, "222222");
        zed = Backend.newAccount(api, "333333");
        ContactDatabase db = ContactDatabase.getInstance(KryptoApplication.getInstance());
        // The display name carries the masking id, so a filter on it matches this case's row even
        // when rows from earlier cases remain.
        db.insertContactWithNotifications(alice.jid, alice.maskingId, "", null, "Alice " + alice.maskingId, null, "1", "1");
        db.saveKryptoRequest("", alice.jid);
        db.insertContactWithNotifications(zed.jid, zed.maskingId, "", null, "Zed " + zed.maskingId, null, "1", "1");
        db.saveKryptoRequest("", zed.jid);
        // The pickers list contacts through ContactManager, so it is reloaded after the direct
        // inserts.
        ContactManager.getInstance().reload();
    }

    private String blockedOnServer() throws Exception {
        // Asks the stub server for the user's block list, signed with the user's token and masking
        // id. It returns the BLOCKED_JID_LIST field as one string, and callers only test whether a
        // JID appears in it.
        return Backend.post(api, "v1/aslmQunzC7", "TOKEN", me.centralToken, "MASKINGID", me.maskingId,
                "ACTION", "GET").getString("BLOCKED_JID_LIST");
    }

    /**
     * Setting the filter text drives the list's filter; the result arrives later, so callers wait
     * for the count.
     */
    private static void filter(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.editTextFilterContact)).setText(text);
    }

    private static void click(ListView list, int position) {
        // Builds the list's child views first, because Robolectric does not lay them out, then
        // clicks the row with its adapter id as a tap would.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void blocksAFilteredContactAndUnblocksIt() throws Exception {
        BlockScreen blockList = Robolectric.buildActivity(BlockScreen.class).setup().get();
        assertEquals(blockList.getString(R.string.block_add_user),
                ((android.widget.Button) blockList.findViewById(R.id.btn_add_block_users)).getText().toString());
        blockList.findViewById(R.id.btn_add_block_users).performClick();
        // The add button starts the picker; Robolectric only records the intent, so the test
        // builds SingleSelection from it.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SingleSelection picker = Robolectric.buildActivity(SingleSelection.class, pick).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.listView1);
        // Both friends from friends() must be listed; rows left over from earlier cases may add
        // more.
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() >= 2);
        assertTrue(contacts.getAdapter().getCount() >= 2);
        // The name is stored as "Alice …" but filtered in capitals, so matching must ignore case
        // to leave exactly one row.
        filter(picker, "ALICE " + alice.maskingId);
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() == 1);
        assertEquals(1, contacts.getAdapter().getCount());
        click(contacts, 0);
        // A pick in block mode finishes the picker with alice's JID and blocks her both locally
        // and on the server.
        ContactsSignIn.waitFor(picker::isFinishing);
        assertEquals(alice.jid, shadowOf(picker).getResultIntent().getStringExtra("JID"));
        assertTrue(ContactDatabase.getInstance(picker).isBlocked(alice.jid));
        assertTrue(blockedOnServer().contains(alice.jid));

        // A new BlockScreen loads the list afresh, which now holds alice alone.
        BlockScreen back = Robolectric.buildActivity(BlockScreen.class).setup().get();
        ListView blocked = (ListView) back.findViewById(R.id.blockedListView);
        ContactsSignIn.waitFor(() -> blocked.getAdapter().getCount() == 1);
        click(blocked, 0);
        // Clicking a blocked row asks for confirmation; the positive button unblocks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unblocking completes asynchronously, so the test waits for the local flag before
        // checking the server too.
        ContactsSignIn.waitFor(() -> !ContactDatabase.getInstance(back).isBlocked(alice.jid));
        assertFalse(ContactDatabase.getInstance(back).isBlocked(alice.jid));
        assertFalse(blockedOnServer().contains(alice.jid));
    }

    @Test
    public void forwardPickerReturnsTheChosenContactWithoutBlockingIt() throws Exception {
        // as the chat screen opens it to forward a message, leaving out the open chat (zed's)
        ArrayList<String> except = new ArrayList<>();
        except.add(zed.jid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSelection.class)
                .putExtra(SingleSelection.MODE_KEY, SingleSelection.MODE_FORWARD).putExtra("FOWARD_MSG", true)
                .putExtra("msg", "hello").putStringArrayListExtra(SingleSelection.EXCEPT_KEY, except);
        SingleSelection picker = Robolectric.buildActivity(SingleSelection.class, intent).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.listView1);
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() > 0);
        // Every listed row is checked, not only the first, so zed appears nowhere.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            assertFalse(zed.jid.equals(((Contact) contacts.getAdapter().getItem(i)).getContactId()));
        }
        filter(picker, "alice " + alice.maskingId);
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() == 1);
        click(contacts, 0);
        // In forward mode a click asks for confirmation before returning.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContactsSignIn.waitFor(picker::isFinishing);
        assertTrue(picker.isFinishing());
        // The result carries the chosen JID and passes the "msg" text back unchanged.
        assertEquals(alice.jid, shadowOf(picker).getResultIntent().getStringExtra("JID"));
        assertEquals("hello", shadowOf(picker).getResultIntent().getStringExtra("msg"));
        // Picking in forward mode must not take the block path that the default mode takes.
        assertFalse(ContactDatabase.getInstance(picker).isBlocked(alice.jid));
    }

    @Test
    public void forwardPickerTurnedSidewaysStillForwardsWithoutBlocking() throws Exception {
        ArrayList<String> except = new ArrayList<>();
        except.add(zed.jid);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSelection.class)
                .putExtra(SingleSelection.MODE_KEY, SingleSelection.MODE_FORWARD).putExtra("FOWARD_MSG", true)
                .putExtra("msg", "hello").putStringArrayListExtra(SingleSelection.EXCEPT_KEY, except);
        // the user turns the phone while the picker is open, so the screen is made again
        SingleSelection picker = Robolectric.buildActivity(SingleSelection.class, intent).setup().recreate().get();
        // The title after the rebuild is still the forward one, so the mode is read again from the
        // intent.
        assertEquals(picker.getString(R.string.chat_text_forward_to), picker.getSupportActionBar().getTitle());
        ListView contacts = (ListView) picker.findViewById(R.id.listView1);
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() > 0);
        for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
            assertFalse(zed.jid.equals(((Contact) contacts.getAdapter().getItem(i)).getContactId()));
        }
        filter(picker, "alice " + alice.maskingId);
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() == 1);
        click(contacts, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContactsSignIn.waitFor(picker::isFinishing);
        assertEquals(alice.jid, shadowOf(picker).getResultIntent().getStringExtra("JID"));
        assertEquals("hello", shadowOf(picker).getResultIntent().getStringExtra("msg"));
        // As in the unrotated case, the chosen contact is returned without being blocked.
        assertFalse(ContactDatabase.getInstance(picker).isBlocked(alice.jid));
    }

    @Test
    public void pickerOpenedWithNoContactShowsOneApprovedWhileOpen() throws Exception {
        ArrayList<String> except = new ArrayList<>();
        // Excluding every approved contact leaves the picker with no rows to show.
        for (Contact friend : ContactManager.getInstance().getContactsOfType(ContactState.APPROVED)) {
            except.add(friend.getContactId());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleSelection.class)
                .putStringArrayListExtra(SingleSelection.EXCEPT_KEY, except);
        SingleSelection picker = Robolectric.buildActivity(SingleSelection.class, intent).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.listView1);
        // An empty picker hides its list instead of showing zero rows.
        ContactsSignIn.waitFor(() -> contacts.getVisibility() == View.GONE);
        // a friend approved while the picker is open
        Contact bob = new Contact(Backend.newAccount(api, "444444").jid, "Bob", "", "");
        bob.setState(ContactState.APPROVED);
        // The contact is registered and approved through ContactManager while the picker is open,
        // so the picker must pick up the change itself.
        ContactManager.getInstance().addListener(bob);
        ContactManager.getInstance().approveFriend(bob);
        // The list gains that one row, becomes visible, and the text_manual view stays hidden.
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() == 1);
        assertEquals(1, contacts.getAdapter().getCount());
        assertEquals(View.VISIBLE, contacts.getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.text_manual).getVisibility());
    }

    @Test
    public void groupPickerReturnsTheFilteredContactsChecked() throws Exception {
        // Add-participants mode with an empty array of existing participants, so no contact is
        // left out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupSelection.class)
                .putExtra(GroupSelection.MODE_EXTRA, GroupSelection.MODE_ADD_PARTICIPANTS)
                .putExtra(GroupSelection.EXTRA_EXISTING_PARTICIPANTS, new String[0]);
        GroupSelection picker = Robolectric.buildActivity(GroupSelection.class, intent).setup().get();
        ListView contacts = (ListView) picker.findViewById(R.id.listView1);
        // Both friends must be offered before filtering narrows the list to zed.
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() >= 2);
        assertTrue(contacts.getAdapter().getCount() >= 2);
        filter(picker, "zed " + zed.maskingId);
        ContactsSignIn.waitFor(() -> contacts.getAdapter().getCount() == 1);
        // Clicking a row checks it; the add button then returns all checked rows.
        click(contacts, 0);
        picker.findViewById(R.id.gc_add_contacts).performClick();
        // The picker finishes within the click, so no wait is needed here.
        assertTrue(picker.isFinishing());
        // The result is an array holding only zed's JID, so nothing hidden by the filter was
        // returned as checked.
        assertArrayEquals(new String[] {zed.jid},
                shadowOf(picker).getResultIntent().getStringArrayExtra(GroupSelection.EXTRA_SELECTED_CONTACTS));
    }
}
