/*
 * Checks the contact edit screen against a local API server. Before each test a user is signed in,
 * a second account is created and the two are made friends; the server is stopped once, after the
 * class. One test removes the friend through the row's remove button and the confirmation dialog,
 * then waits until the contact is gone or no longer APPROVED. The other stores the friend under a
 * name with the "_Jid" suffix and expects the row to show the name without it.
 */
package com.rensario.encchat.contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.rensario.encchat.activities.EditContactActivity;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import stubs.api.ApiServer;
import stubs.api.Backend;

/** Deleting a friend from the edit list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ContactsEditListTest {
    private ApiServer api;
    private Backend.Account me;
    private Backend.Account friend;

    @AfterClass
    public static void stopApi() {
        // Stops the API server once all tests of the class have run.
        ContactsSignIn.stop();
    }

    @Before
    public void friends() throws Exception {
        api = ContactsSignIn.api();
        me = ContactsSignIn.signIn();
        friend = ContactsSignIn.newFriend();
        ContactsSignIn.befriend(me, friend);
    }

    /**
     * Searches the list's adapter one item at a time for the contact with this id; it returns -1
     * when the contact is absent, which the waits treat as not yet loaded.
     */
    private static int position(ListView list, String jid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (jid.equals(((Contact) list.getAdapter().getItem(i)).getContactId())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void deletesAFriend() throws Exception {
        EditContactActivity activity = Robolectric.buildActivity(EditContactActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_contacts);
        // The list fills asynchronously, so the test waits for the friend's row before touching
        // it.
        ContactsSignIn.waitFor(() -> position(list, friend.jid) >= 0);
        // Makes the shadow list create a child view for each adapter item, so getChildAt can be
        // indexed by adapter position.
        shadowOf(list).populateItems();
        list.getChildAt(position(list, friend.jid)).findViewById(R.id.click_remove).performClick();
        // The remove button opens a confirmation, and its positive button carries out the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Either outcome counts as deleted: the contact has dropped out of ContactManager, or it
        // is kept with a different state.
        ContactsSignIn.waitFor(() -> ContactManager.getInstance().findById(friend.jid) == null
                || ContactManager.getInstance().findById(friend.jid).getState() != ContactState.APPROVED);
        Contact gone = ContactManager.getInstance().findById(friend.jid);
        assertTrue(gone == null || gone.getState() != ContactState.APPROVED);
    }

    @Test
    public void showsNamesWithoutMarks() throws Exception {
        // a friend renamed on its profile is stored with the "_Jid" mark
        Contact renamed = ContactManager.getInstance().findById(friend.jid);
        // The stored name gets the "_Jid" suffix and is saved, so the screen built next reads it
        // from the database.
        renamed.setJid("Bob_Jid");
        renamed.saveInDatabase();
        EditContactActivity activity = Robolectric.buildActivity(EditContactActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_contacts);
        ContactsSignIn.waitFor(() -> position(list, friend.jid) >= 0);
        shadowOf(list).populateItems();
        TextView name = (TextView) list.getChildAt(position(list, friend.jid)).findViewById(R.id.textview_contacts_name);
        assertEquals("Bob", name.getText().toString());
    }
}
