/*
 * Exercises the add-contact screen's masking id lookup against a local API server. Each test signs
 * a user in and makes a second account that is not yet a friend. Two tests type into the screen's
 * filter field. A known masking id shows the add row, and pressing add leaves exactly one pending
 * request from the user on the server; an id that no account has shows the not-found layout. The
 * third test drives a subclass of the masking id dialog that records which thread the lookup ran
 * on and which id reached onContactFetched.
 */
package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.app.R;
import com.rensario.encchat.dialogs.AddMaskingIdDialog;
import stubs.api.ApiServer;
import stubs.api.Backend;

/** Finding a friend by masking id on the add-contacts screen and sending the request. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = ContactsTestApplication.class)
public class ContactsMaskingIdTest {
    /** One stand-in for the whole run: the API URLs are fixed when ApiConstants loads. */
    private ApiServer api;
    private Backend.Account me;
    private Backend.Account friend;

    @AfterClass
    public static void stopApi() {
        ContactsSignIn.stop();
    }

    @Before
    public void signedIn() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
        // The account is only created, not befriended; the request that the first test sends is
        // what links the two.
        friend = Backend.newAccount(api, "222222");
    }


    /**
     * Opens the add-contact screen and switches to the masking id view. Idling the main looper
     * runs whatever the click posted before the test reads any views.
     */
    private AddContactActivity openMaskingIdScreen() {
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        activity.findViewById(R.id.add_masking_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void sendsFriendRequestToTheAccountFound() throws Exception {
        final AddContactActivity activity = openMaskingIdScreen();
        ((EditText) activity.findViewById(R.id.editTextFilterMaskedContact)).setText(friend.maskingId);
        final Button add = (Button) activity.findViewById(R.id.buttonAdd);
        // The add row appears only once the typed id has been found, so the test waits for it
        // before checking the button.
        ContactsSignIn.waitFor(() -> activity.findViewById(R.id.relativeLayoutAdd).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.contact_add), add.getText().toString());

        add.performClick();
        // A one-slot array, so the lambda can hand the last list it fetched out to the assertions.
        final JSONArray[] pending = new JSONArray[1];
        ContactsSignIn.waitFor(() -> {
            // Asks the server, as the friend, for its pending friend requests, and repeats until
            // one shows up.
            pending[0] = Backend.post(api, "v1/iDQn1hFotH", "TOKEN", friend.centralToken, "MASKINGID",
                    friend.maskingId, "TYPE", "PENDING").getJSONObject("DATA").getJSONArray("FRIEND_REQUEST_LIST");
            return pending[0].length() > 0;
        });
        assertEquals(1, pending[0].length());
        // The pending entry must name the signed-in user's masking id as its sender.
        assertEquals(me.maskingId, pending[0].getJSONObject(0).getString("sender_masking_id"));
    }

    @Test
    public void unknownMaskingIdShowsNoResult() throws Exception {
        final AddContactActivity activity = openMaskingIdScreen();
        ((EditText) activity.findViewById(R.id.editTextFilterMaskedContact)).setText("ZZZZ9999");
        ContactsSignIn.waitFor(() -> activity.findViewById(R.id.layout_no_found).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_found).getVisibility());
        assertTrue(activity.findViewById(R.id.relativeLayoutAdd).getVisibility() != View.VISIBLE);
    }

    /** The masking id dialog as a screen uses it: onContactFetched takes what the lookup found. */
    public static class LookupDialog extends AddMaskingIdDialog {
        /**
         * Set by onContactFetched. It stays null until the lookup result arrives, which is what
         * the test waits on.
         */
        String fetchedId;
        /**
         * Boolean rather than boolean, so null means fetchContact never ran.
         */
        Boolean lookedUpOnUiThread;

        public LookupDialog(FragmentManager fragmentManager) {
            super("", fragmentManager, "AddMaskingId");
        }

        /**
         * Writes into the dialog's own input field, as a user would.
         */
        void type(String text) {
            input.setText(text);
        }

        @Override
        public JSONObject fetchContact() {
            // on a phone the platform refuses network use on the UI thread
            lookedUpOnUiThread = Looper.myLooper() == Looper.getMainLooper();
            // Records the thread, then does the real lookup unchanged.
            return super.fetchContact();
        }

        @Override
        public void onContactFetched(JSONObject jsonObject, String maskingId) {
            // Only keeps the id; since super is not called, the dialog's own handling of the
            // result does not run.
            fetchedId = maskingId;
        }
    }

    @Test
    public void maskingIdDialogLooksTheIdUpOffTheUiThread() throws Exception {
        AddContactActivity activity = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        final LookupDialog dialog = new LookupDialog(activity.getSupportFragmentManager());
        // Runs pending main-looper work after the dialog is created, before its input and buttons
        // are used.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.type(friend.maskingId);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ContactsSignIn.waitFor(() -> dialog.fetchedId != null);

        // false means fetchContact ran on a thread other than the main looper's.
        assertFalse(dialog.lookedUpOnUiThread);
        assertEquals(friend.maskingId, dialog.fetchedId);
        // The last dialog created must be the loading dialog, and it must already be dismissed
        // once the result has been delivered.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertFalse(loading.isShowing());
    }
}
