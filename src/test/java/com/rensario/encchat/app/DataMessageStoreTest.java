/*
 * Exercises ContactDatabase on SQLite under Robolectric with KryptoApplication. Each test writes
 * through saveContact and insertMessageAt and reads back through getContactsWithRequests,
 * getChatMessagesByJid, getMessageDetails or getChatList. Person JIDs end in one AppConfig suffix
 * and the room JID in another. The counts returned by updates and deletes show how many rows each
 * call touched.
 */
package com.rensario.encchat.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.conversation.ConversationHolder;
import com.rensario.encchat.model.contact.Contact;

import app.chat.Conversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.api.BackendTestBase;

import java.util.ArrayList;
import java.util.Date;

/**
 * The message database on the real SQLite: a contact, a 1:1 message and a group message are
 * stored, read back by conversation, their status updated, and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class DataMessageStoreTest extends BackendTestBase {
    @Test
    public void contactAndMessagesByConversation() {
        ContactDatabase db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
        String alice = "alice" + AppConfig.HOLDER_VALUE_E;
        String room = "room1" + AppConfig.HOLDER_VALUE_F;

        // The arguments are positional. In the reads below, the fifth comes back as getJid, the
        // third as getFormattedNumber and the last as getStatusNote.
        db.saveContact(alice, "60123", "+60123", "", "Alice_PNB", "Mobile", "0", "00:00:00", "alice@mail.example");
        ContactManager.getInstance().reload();
        Contact contact = null;
        // Keeps the contact whose id matches. If the save did not land, contact stays null and
        // assertNotNull reports it.
        for (Contact each : db.getContactsWithRequests()) {
            if (alice.equals(each.getContactId())) {
                contact = each;
            }
        }
        assertNotNull(contact);
        assertEquals("Alice_PNB", contact.getJid());
        assertEquals("+60123", contact.getFormattedNumber());
        assertEquals("alice@mail.example", contact.getStatusNote());

        // The data argument is the JSON body, and its ct field holds the text that the DATA check
        // finds later. The room message names its sender in the ninth argument, while the 1:1
        // message passes null there.
        db.insertMessageAt(false, alice, "m1", "1", "00", "{\"ct\":\"hello alice\",\"mt\":\"txt\"}", false, new Date(1000L), null, "f1", null);
        db.insertMessageAt(false, room, "g1", "0", "00", "{\"ct\":\"hello room\",\"mt\":\"txt\"}", false, new Date(2000L),
                "bob" + AppConfig.HOLDER_VALUE_E, "f2", null);

        // Both reads pass the same "30". A read by JID holds only that JID's rows, so g1 must not
        // turn up in the 1:1 chat.
        ConversationHolder chat = db.getChatMessagesByJid(alice, "30", null);
        ConversationHolder group = db.getChatMessagesByJid(room, "30", null);
        assertTrue(chat.indexOfMsgId("m1") >= 0);
        assertEquals(-1, chat.indexOfMsgId("g1"));
        assertTrue(group.indexOfMsgId("g1") >= 0);
        assertTrue(db.getMessageDetails("g1").get("DATA").contains("hello room"));

        // The return value is the number of rows changed, here 1 for a single message id. The new
        // status is then read back from the STATUS column.
        assertEquals(1, db.updateMessageStatus("m1", "04"));
        assertEquals("04", db.getMessageDetails("m1").get("STATUS"));

        // Each delete reports one row. Fresh reads of both conversations afterwards no longer find
        // either id.
        assertEquals(1, db.deleteMessageById("m1"));
        assertEquals(1, db.deleteMessageById("g1"));
        assertEquals(-1, db.getChatMessagesByJid(alice, "30", null).indexOfMsgId("m1"));
        assertEquals(-1, db.getChatMessagesByJid(room, "30", null).indexOfMsgId("g1"));
    }

    @Test
    public void chatListSkipsTheIdentityApproveRow() {
        ContactDatabase db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
        String alice = "alice" + AppConfig.HOLDER_VALUE_E;
        String bob = "bob" + AppConfig.HOLDER_VALUE_E;
        db.saveContact(alice, "60123", "+60123", "", "Alice_PNB", "Mobile", "0", "00:00:00", "");
        db.saveContact(bob, "60124", "+60124", "", "Bob_PNB", "Mobile", "0", "00:00:00", "");
        ContactManager.getInstance().reload();
        // The message to alice is the later one (2000 ms against 1000 ms). Bob's only message has
        // type iden_xchange_approve, so getChatList leaves his conversation out and returns one
        // entry.
        db.insertMessageAt(false, alice, "c1", "1", "01", "{\"ct\":\"hello alice\",\"mt\":\"txt\"}", false, new Date(2000L), null, "f1", null);
        db.insertMessageAt(false, bob, "c2", "0", "01", "{\"ct\":\"\",\"mt\":\"iden_xchange_approve\"}", false,
                new Date(1000L), null, "f2", null);

        ArrayList<Conversation> list = db.getChatList();
        assertEquals(1, list.size());
        assertEquals(alice, list.get(0).getMessage().getChatJid());
    }

    @Test
    public void lateSentStatusKeepsDelivered() {
        ContactDatabase db = ContactDatabase.getInstance(RuntimeEnvironment.getApplication());
        String alice = "alice" + AppConfig.HOLDER_VALUE_E;
        db.insertMessageAt(false, alice, "s1", "1", "02", "{\"ct\":\"hello alice\",\"mt\":\"txt\"}", false, new Date(1000L), null, "f1", null);

        // The stored status is already 02. Passing 01 changes no row, so the call returns 0 and
        // STATUS stays 02.
        assertEquals(0, db.updateChatMessageExpiry(alice, "s1", "01"));
        assertEquals("02", db.getMessageDetails("s1").get("STATUS"));
    }
}
