/*
 * Covers the ContactDatabase tables beside messages: contact and message self-destruct times, the
 * blocked list, incoming and outgoing friend requests, and file records. The @Before step saves
 * one contact and reloads ContactManager, so each test starts with alice known. Tests that need
 * more contacts save them themselves. Each check writes through one database method and reads the
 * result back through another.
 */
package com.rensario.encchat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model2.MediaItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.api.BackendTestBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * The other tables of the message database: the self-destruct schedule, the blocked list, friend
 * requests and media rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class DataStoreTablesTest extends BackendTestBase {
    /**
     * Fetched through getInstance in open before every test.
     */
    private ContactDatabase db;
    private String alice;

    @Before
    public void open() {
        db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
        alice = "alice" + AppConfig.HOLDER_VALUE_E;
        db.saveContact(alice, "60123", "+60123", "", "Alice_PNB", "Mobile", "0", "00:00:00", "");
        ContactManager.getInstance().reload();
    }

    @Test
    public void selfDestructScheduleOfContactAndMessage() {
        // The contact-level time is stored as given and read back unchanged.
        db.setSelfDestructTime(alice, "30");
        assertEquals("30", db.getDeleteTime(alice));

        // The sd field of the message JSON, 30#600, becomes the message's delete time.
        // updateSelfDestructTimer changes one row: the part before # becomes -1 and 600 stays,
        // giving -1#600.
        db.insertMessageAt(false, alice, "sd1", "1", "01", "{\"ct\":\"bye\",\"mt\":\"txt\",\"sd\":\"30#600\"}", false,
                new Date(1000L), null, "f1", null);
        assertEquals("30#600", db.getMessageDeleteTime("sd1"));
        assertEquals(1, db.updateSelfDestructTimer("sd1"));
        assertEquals("-1#600", db.getMessageDeleteTime("sd1"));
    }

    @Test
    public void blockedList() {
        String bob = "bob" + AppConfig.HOLDER_VALUE_E;
        // Each of these calls reports its result as a boolean. After removal, isBlocked turns
        // false again.
        assertTrue(db.insertBlocked(bob));
        assertTrue(db.isBlocked(bob));
        assertTrue(db.getBlockedContacts().containsKey(bob));
        assertTrue(db.removeBlocked(bob));
        assertFalse(db.isBlocked(bob));
    }

    @Test
    public void friendRequestsBothWays() {
        String carol = "carol" + AppConfig.HOLDER_VALUE_E;
        String dave = "dave" + AppConfig.HOLDER_VALUE_E;
        db.saveContact(carol, "60124", "+60124", "", "Carol_PNB", "Mobile", "0", "00:00:00", "");
        db.saveContact(dave, "60125", "+60125", "", "Dave_PNB", "Mobile", "0", "00:00:00", "");
        // The argument order differs. The incoming request takes its text first and the JID
        // second, while the outgoing one takes the JID first.
        assertTrue(db.saveIncomingRequest("certificate", carol));
        assertTrue(db.saveOutgoingRequest(dave, "request"));

        // Dave has only an outgoing request, so hasIncomingRequest is false for him while
        // getOwnRequestJids lists him.
        assertTrue(db.hasIncomingRequest(carol));
        assertFalse(db.hasIncomingRequest(dave));
        assertTrue(db.getOwnRequestJids().contains(dave));
        // States are keyed by contact id, so the check does not depend on list order. An incoming
        // request maps to NEW_REQUEST and an outgoing one to PENDING.
        java.util.HashMap<String, ContactState> states = new java.util.HashMap<String, ContactState>();
        for (Contact contact : db.getContactsWithRequests()) {
            states.put(contact.getContactId(), contact.getState());
        }
        assertEquals(ContactState.NEW_REQUEST, states.get(carol));
        assertEquals(ContactState.PENDING, states.get(dave));

        assertTrue(db.deleteRequest(carol));
        assertFalse(db.hasIncomingRequest(carol));
    }

    @Test
    public void mediaRowsAndTheirDeletion() {
        // insertFile returns a String array whose index 1 is the new file id. The stored file name
        // is the fourth argument, and the type 10 comes back as the string "10".
        String[] stored = db.insertFile(alice, 10, "photo.jpg", "IMG_1.jpg", "EncChat Images/", "");
        String fileId = stored[1];

        // With -1 as the second argument, the contact's single row comes back.
        ArrayList<MediaItem> files = db.getFileRecords(alice, -1);
        assertEquals(1, files.size());
        assertEquals("IMG_1.jpg", files.get(0).fileName);
        assertEquals("10", files.get(0).type);
        assertEquals(fileId, files.get(0).fileId);

        // The row is kept and only its status changes, so getFileById still finds it and reports
        // DELETED.
        db.markFileDeleted(alice, fileId);
        assertEquals("DELETED", db.getFileById(fileId).status);
    }
}
