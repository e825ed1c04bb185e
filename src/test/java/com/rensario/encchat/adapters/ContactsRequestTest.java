/*
 * Runs the requests screen (ContactsRequest) and the main friends tab against the API server from
 * ContactsSignIn, with me signed in and friend a new account for each test. A request is made by
 * posting straight to the server as one account; the screen is then opened, the friend's row found
 * by internal id, and a button or long-press menu used. status() reads the server's friend-request
 * list until it shows the expected state, and the server is stopped once after all tests.
 */
package com.rensario.encchat.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rensario.encchat.app.ContactsRequest;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.MainActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import app.settings.SettingsCache;
import enc.dallas.krypto.activation.AccountStatus;
import stubs.api.ApiServer;
import stubs.api.Backend;

/** Friend requests on the requests screen: approve and deny an incoming one, cancel an outgoing one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ContactsRequestTest {
    private ApiServer api;
    private Backend.Account me;
    private Backend.Account friend;

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    /**
     * Runs before each test, so every test gets a fresh friend account with no requests yet.
     */
    @Before
    public void signedIn() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
        friend = Backend.newAccount(api, "222222");
    }


    /**
     * Reads of's full request list and returns the status of the first entry whose sender or
     * recipient is with; it returns "" when none matches, so waitFor keeps polling.
     */
    private String status(Backend.Account of, Backend.Account with) throws Exception {
        JSONArray list = Backend.post(api, "v1/iDQn1hFotH", "TOKEN", of.centralToken, "MASKINGID", of.maskingId,
                "TYPE", "ALL").getJSONObject("DATA").getJSONArray("FRIEND_REQUEST_LIST");
        for (int i = 0; i < list.length(); i++) {
            if (with.maskingId.equals(list.getJSONObject(i).getString("sender_masking_id"))
                    || with.maskingId.equals(list.getJSONObject(i).getString("recipient_masking_id"))) {
                return list.getJSONObject(i).getString("status");
            }
        }
        return "";
    }

    private ListView openRequests(boolean incoming) throws Exception {
        // The friend list is fetched from the server before the screen opens.
        new HttpIdentityExchangeHelper().setupFriendList();
        // The "request" extra is true to show incoming requests and false for outgoing ones.
        Intent intent = new Intent(KryptoApplication.getInstance(), ContactsRequest.class).putExtra("request", incoming);
        ContactsRequest activity = Robolectric.buildActivity(ContactsRequest.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_contacts);
        // Waits until the friend's row is in the adapter, then populateItems lays out the rows so
        // getChildAt returns real views.
        ContactsSignIn.waitFor(() -> position(list) >= 0);
        shadowOf(list).populateItems();
        return list;
    }

    /** Position of the friend's request in the list, -1 while it is not there. */
    private int position(ListView list) {
        // A row matches when the contact's internal id equals the friend's masking id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (friend.maskingId.equals(((Contact) list.getAdapter().getItem(i)).getInternalId())) {
                return i;
            }
        }
        return -1;
    }

    private View row(ListView list) {
        // The adapter position is used as the child index; a missing row gives -1 here.
        return list.getChildAt(position(list));
    }

    private void incomingRequest() throws Exception {
        Backend.post(api, "v1/pdiheXrWRV", "TOKEN", friend.centralToken, "MASKINGID", friend.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", me.maskingId);
    }

    @Test
    public void friendsTabListsFriendsAndOpensRequests() throws Exception {
        incomingRequest();
        // One approved friend plus one pending incoming request means the friends list holds one
        // entry and the new-request view becomes visible.
        ContactsSignIn.befriend(me, ContactsSignIn.newFriend());
        AccountStatus status = AccountStatus.loadFromPreferences(KryptoApplication.getInstance());
        // The sign-in is stored with status "2" and the phone marked verified before MainActivity
        // is built.
        status.setStatus("2");
        Backend.storeSignIn(me, status);
        SettingsCache.setPhoneVerified(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView friends = (ListView) main.findViewById(R.id.lst_contact);
        View requests = main.findViewById(R.id.new_request);
        ContactsSignIn.waitFor(() -> friends.getCount() == 1 && requests.getVisibility() == View.VISIBLE);
        assertEquals(1, friends.getCount());
        // Idling a further second lets layout run, so both views have a non-zero height.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(friends.getHeight() > 0 && requests.getHeight() > 0);
        requests.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsRequest.class.getName(), next.getComponent().getClassName());
        // The new-request view opens ContactsRequest with "request" set to true, the incoming
        // view.
        assertTrue(next.getBooleanExtra("request", false));
    }

    @Test
    public void approvesAnIncomingRequest() throws Exception {
        incomingRequest();
        ListView list = openRequests(true);
        row(list).findViewById(R.id.button_approve).performClick();
        ContactsSignIn.waitFor(() -> "APPROVED".equals(status(me, friend)));
        assertEquals("APPROVED", status(me, friend));
        // The local contact's APPROVED state is awaited separately from the server's status.
        ContactsSignIn.waitFor(() -> ContactManager.getInstance().findByUsername(friend.maskingId).getState() == ContactState.APPROVED);
        assertEquals(ContactState.APPROVED, ContactManager.getInstance().findByUsername(friend.maskingId).getState());
    }

    @Test
    public void deniesAnIncomingRequest() throws Exception {
        incomingRequest();
        ListView list = openRequests(true);
        row(list).findViewById(R.id.button_deny).performClick();
        ContactsSignIn.waitFor(() -> "DENIED".equals(status(me, friend)));
        assertEquals("DENIED", status(me, friend));
    }

    @Test
    public void cancelsAnOutgoingRequest() throws Exception {
        Backend.post(api, "v1/pdiheXrWRV", "TOKEN", me.centralToken, "MASKINGID", me.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", friend.maskingId);
        ListView list = openRequests(false);
        View row = row(list);
        // The long click is sent straight to the list's listener with the row, its child index and
        // id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.indexOfChild(row), 0);
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // "Delete" is chosen by its label's place in the menu items, then the next dialog's
        // positive button confirms it.
        menu.clickOnItem(java.util.Arrays.asList(menu.getItems()).indexOf("Delete"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ContactsSignIn.waitFor(() -> "CANCELLED".equals(status(me, friend)));
        assertEquals("CANCELLED", status(me, friend));
    }
}
