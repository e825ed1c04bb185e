/*
 * Checks that a phone book sync sorts contacts into app users and plain phone contacts, and then
 * drives the add-contact screen on the synced list. Before each test the test signs in, creates a
 * second "friend" account and registers the friend's number with it through two API posts. It then
 * fills ContactsPhoneBook with a friend entry and a neighbour entry, registers that provider and
 * reloads ContactManager. Each test starts a sync, either through ContactSyncHelper or through
 * ContactLooper, and polls with ContactsSignIn.waitFor until the stored contacts reach the
 * expected state. The API server is stopped once after all tests.
 */
package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.provider.ContactsContract;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contacts.ContactsAdapter;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.chat.ContactSyncHelper;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.q.contacts.ContactLooper;
import stubs.api.ApiServer;
import stubs.api.Backend;

/**
 * Contact sync with the phone book (when the number is verified, and the periodic one): app users
 * found through the API, the others kept as phone contacts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ContactsPhoneBookTest {
    private ApiServer api;
    private Backend.Account me;
    private Backend.Account friend;
    /** Numbers differ from test to test, as the stand-in keeps its accounts for the whole run. */
    private static int run;
    /**
     * Registered to the friend account in signedIn, so the sync should match it to an app user.
     */
    private String friendNumber;
    /**
     * Never registered with any account, so its contact stays a phone contact.
     */
    private String neighbourNumber;

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
        friend = Backend.newAccount(api, "222222");
        // run is bumped before the numbers are built: when run is 1, 10 + run is 11, giving
        // friendNumber "123456711" and neighbourNumber "198765411".
        run++;
        friendNumber = "1234567" + (10 + run);
        neighbourNumber = "1987654" + (10 + run);
        // The reply's MESSAGE and MESSAGE_ID feed the next post, which has to repeat the same
        // MSISDN "60" + friendNumber.
        JSONObject otp = Backend.post(api, "v1/edxTyCcFcF", "MASKINGID", friend.maskingId, "COUNTRY_CODE", "60", "MSISDN", "60" + friendNumber);
        // the code is the last 4 characters of the SMS text
        String message = otp.getString("MESSAGE");
        Backend.post(api, "v1/G8ym0l4hlk", "MASKINGID", friend.maskingId, "MESSAGE_ID", otp.getString("MESSAGE_ID"),
                "MSISDN", "60" + friendNumber, "OTP", message.substring(message.length() - 4));
        // The country preference "60" matches the code carried by the phone book entries and by
        // the own number the tests pass to updateState.
        AppPreferences.initInstance(KryptoApplication.getInstance()).setSCountry("60");
        // Cleared before adding because entries is static. Without this, the last test's entries
        // would stay, shift the row ids and break the count that syncedAddList waits for.
        ContactsPhoneBook.entries.clear();
        ContactsPhoneBook.add("Friend" + run, "+60" + friendNumber);
        ContactsPhoneBook.add("Neighbour" + run, "+60" + neighbourNumber);
        // The provider is registered first and ContactManager reloaded after it, so the app's
        // contact queries reach this test's entries.
        Robolectric.setupContentProvider(ContactsPhoneBook.class, ContactsContract.AUTHORITY);
        ContactManager.getInstance().reload();
    }


    /**
     * Returns the first contact whose jid is name + "_PNB", or null. Each call reads
     * getAllContacts again, which lets waitFor poll it.
     */
    static Contact byName(String name) {
        for (Contact contact : ContactManager.getInstance().getAllContacts()) {
            // The sync stores phone book names with the "_PNB" mark.
            if ((name + "_PNB").equals(contact.getJid())) {
                return contact;
            }
        }
        return null;
    }

    @Test
    public void syncFindsTheAppUsersOfThePhoneBook() throws Exception {
        // As when the number has just been verified: the phone book is synced right away.
        ContactSyncHelper helper = new ContactSyncHelper(KryptoApplication.getInstance());
        helper.updateState("60111111111");
        helper.setVerificationState(true, true);
        // The null check comes first because byName returns null until the sync has stored the
        // entry.
        ContactsSignIn.waitFor(() -> byName("Friend" + run) != null && byName("Friend" + run).getState() == ContactState.APP_CONTACT);
        assertNotNull(byName("Friend" + run));
        assertEquals(ContactState.APP_CONTACT, byName("Friend" + run).getState());
        // The friend's contact carries the masking id of the account that registered its number.
        assertEquals(friend.maskingId, byName("Friend" + run).getInternalId());
        // The neighbour's number was never registered, so the sync keeps it as a phone contact.
        assertEquals(ContactState.PHONE_CONTACT, byName("Neighbour" + run).getState());
    }

    @Test
    public void periodicSyncFindsTheAppUsers() throws Exception {
        ContactSyncHelper helper = new ContactSyncHelper(KryptoApplication.getInstance());
        helper.updateState("60111111111");
        // Here the second flag is false, unlike the tests that sync right after verification. The
        // sync this test waits for is the one the looper starts below.
        helper.setVerificationState(true, false);
        // the chat service's looper, when its timer finds a sync due
        ContactLooper looper = new ContactLooper(KryptoApplication.getInstance());
        looper.startSync();
        looper.stopLooper();
        ContactsSignIn.waitFor(() -> byName("Friend" + run) != null && byName("Friend" + run).getState() == ContactState.APP_CONTACT);
        assertEquals(ContactState.APP_CONTACT, byName("Friend" + run).getState());
        assertEquals(ContactState.PHONE_CONTACT, byName("Neighbour" + run).getState());
    }

    @Test
    public void aSyncedPhoneContactIsFoundByItsNumber() throws Exception {
        ContactSyncHelper helper = new ContactSyncHelper(KryptoApplication.getInstance());
        helper.updateState("60111111111");
        helper.setVerificationState(true, true);
        // Only the neighbour's presence is awaited; the number lookup below needs the stored
        // contact, not its state.
        ContactsSignIn.waitFor(() -> byName("Neighbour" + run) != null);
        // the neighbour is the phone book's second entry, contact id "2"
        assertEquals("2", ContactDatabase.getInstance(KryptoApplication.getInstance())
                .findContactIdByNumber(byName("Neighbour" + run).getFormattedNumber()));
    }

    /**
     * Syncs, waits for the friend to become an app contact, and then opens AddContactActivity. The
     * activity goes back to the caller through the one-slot array, and the list is returned.
     * Entries must be added before the call, because the wait compares the list size with the size
     * of the phone book.
     */
    private ListView syncedAddList(final AddContactActivity[] opened) throws Exception {
        ContactSyncHelper helper = new ContactSyncHelper(KryptoApplication.getInstance());
        helper.updateState("60111111111");
        helper.setVerificationState(true, true);
        ContactsSignIn.waitFor(() -> byName("Friend" + run) != null && byName("Friend" + run).getState() == ContactState.APP_CONTACT);
        opened[0] = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        final ListView list = (ListView) opened[0].findViewById(R.id.add_listview_contacts);
        // One row per entry is expected: 2 by default, 3 with the extra "Other" entry, and 22 with
        // the twenty extra people.
        ContactsSignIn.waitFor(() -> list.getAdapter().getCount() == ContactsPhoneBook.entries.size());
        // Lays out the item views so that performItemClick can act on rows.
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * Index of the row whose jid is name + "_PNB", or -1 when no row matches.
     */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Contact) list.getAdapter().getItem(i)).getJid().equals(name + "_PNB")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addsAppUsersByRequestAndInvitesTheOthersBySms() throws Exception {
        AddContactActivity[] opened = new AddContactActivity[1];
        ListView list = syncedAddList(opened);
        // app users come ticked; the phone contact is ticked by hand
        shadowOf(list).performItemClick(position(list, "Neighbour" + run));
        // The add button acts on both kinds of ticked row at once: the friend request and the SMS
        // invite are both checked below.
        opened[0].findViewById(R.id.button_add_contacts).performClick();

        final JSONArray[] pending = new JSONArray[1];
        // Polls the friend's pending list, read from DATA.FRIEND_REQUEST_LIST, until the request
        // arrives.
        ContactsSignIn.waitFor(() -> {
            pending[0] = Backend.post(api, "v1/iDQn1hFotH", "TOKEN", friend.centralToken, "MASKINGID",
                    friend.maskingId, "TYPE", "PENDING").getJSONObject("DATA").getJSONArray("FRIEND_REQUEST_LIST");
            return pending[0].length() > 0;
        });
        assertEquals(me.maskingId, pending[0].getJSONObject(0).getString("sender_masking_id"));
        Intent sms = shadowOf(opened[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to the number exactly as stored in the phone book entry, for example
        // "smsto:+60198765411" when run is 1.
        assertEquals("smsto:+60" + neighbourNumber, sms.getDataString());
        // The invite text carries the sender's own masking id.
        assertTrue(sms.getStringExtra("sms_body").contains(me.maskingId));
        final JSONArray[] mine = new JSONArray[1];
        // The same PENDING query on the own account. The poll stops once more than one entry is
        // listed, and the assert then requires exactly two.
        ContactsSignIn.waitFor(() -> {
            mine[0] = Backend.post(api, "v1/iDQn1hFotH", "TOKEN", me.centralToken, "MASKINGID",
                    me.maskingId, "TYPE", "PENDING").getJSONObject("DATA").getJSONArray("FRIEND_REQUEST_LIST");
            return mine[0].length() > 1;
        });
        assertEquals(2, mine[0].length());
    }

    @Test
    public void selectAllUnderAFilterCountsTheShownPhoneContacts() throws Exception {
        // Added before syncedAddList so the list waits for three rows. For example, when run is 3
        // the number is "+60173001234".
        ContactsPhoneBook.add("Other" + run, "+6017" + run + "001234");
        AddContactActivity[] opened = new AddContactActivity[1];
        final ListView list = syncedAddList(opened);
        ((EditText) opened[0].findViewById(R.id.editTextFilterContact)).setText("Neighbour" + run);
        ContactsSignIn.waitFor(() -> list.getAdapter().getCount() == 1);
        // the menu's select all (AddContactFragment.MENU_SELECT_ALL) ticks the one shown phone contact
        shadowOf(opened[0]).clickMenuItem(1001);
        // Only the shown phone contact counts; the "Other" row hidden by the filter stays
        // unticked.
        assertEquals(1, ((ContactsAdapter) list.getAdapter()).getPhoneSelectedCount());
    }

    @Test
    public void refusesMoreThanTwentySmsInvites() throws Exception {
        // Twenty extra people plus the neighbour make 21 phone contacts. For example, when run is
        // 1 and i is 0, the name is "Person 1A" and the number "+60191001000".
        for (int i = 0; i < 20; i++) {
            ContactsPhoneBook.add("Person " + run + (char) ('A' + i), "+6019" + run + "00" + (1000 + i));
        }
        AddContactActivity[] opened = new AddContactActivity[1];
        ListView list = syncedAddList(opened);
        // Ticks every phone contact row and skips the friend's app-contact row, so the last of the
        // 21 ticks is the one the warning answers.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Contact) list.getAdapter().getItem(i)).getState() == ContactState.PHONE_CONTACT) {
                shadowOf(list).performItemClick(i);
            }
        }
        // the 21st tick is refused: the warning's OK unticks it again
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        // The newest dialog must show the SMS limit warning.
        assertEquals(opened[0].getString(R.string.add_sms_warn_limit), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the OK click's work has finished before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // After the refused tick is undone, the count sits exactly at the limit.
        assertEquals(AddContactFragment.MAX_SMS_SELECTION, ((ContactsAdapter) list.getAdapter()).getPhoneSelectedCount());
    }
}
