/*
 * Checks encrypted SMS in both directions under a Robolectric SMS manager shadow, SmsRadio, that
 * records every data part sent. Outgoing, a MessageSender flagged for SMS sends, and the test
 * reads each part's five-byte header and the joined payload. Incoming, an SmsSender encrypts for
 * this account's own key; each part it sends is wrapped in a GSM SMS-DELIVER PDU and handed to the
 * receivers registered for DATA_SMS_RECEIVED, then the friend's chat is polled for the decrypted
 * message. The recorded parts are static and shared, so they are cleared before each test and read
 * under a lock.
 */
package com.rensario.encchat.smslogic;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.conversation.ConversationContentData;
import com.rensario.encchat.conversation.ConversationHolder;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.settings.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiServer;
import stubs.api.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Encrypted SMS: a chat message sent by SMS goes out encrypted, as data SMS parts on port 8091;
 * one that comes in from a friend's number is decrypted into the friend's chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class, shadows = ConversationSmsTest.SmsRadio.class)
public class ConversationSmsTest {

    /** Robolectric's SMS manager, keeping every data SMS part that leaves (it keeps only the last). */
    @Implements(SmsManager.class)
    public static class SmsRadio extends ShadowSmsManager {
        /**
         * Each entry is destination and port joined by a colon, in send order alongside parts.
         */
        static final List<String> numbers = new ArrayList<>();
        /**
         * Raw bytes of each part, index for index with numbers.
         */
        static final List<byte[]> parts = new ArrayList<>();

        @Implementation
        @Override
        protected void sendDataMessage(String destination, String center, short port, byte[] data,
                PendingIntent sent, PendingIntent delivered) {
            // The super call keeps Robolectric's own record of the last message as well.
            super.sendDataMessage(destination, center, port, data, sent, delivered);
            // Sends come from worker threads while the test reads on its own thread, so both lists
            // change together under this lock.
            synchronized (parts) {
                numbers.add(destination + ":" + port);
                parts.add(data);
            }
        }
    }

    @Before
    public void noPartsYet() {
        synchronized (SmsRadio.parts) {
            SmsRadio.numbers.clear();
            SmsRadio.parts.clear();
        }
    }

    /** The parts of one whole message: each part's header holds the part count and its own number. */
    private static List<byte[]> waitForParts() throws Exception {
        // Up to 200 rounds of 25 ms, about five seconds.
        for (int i = 0; i < 200; i++) {
            synchronized (SmsRadio.parts) {
                int count = SmsRadio.parts.size();
                // Header byte 2 is the part count and byte 3 the part's own number, so the message
                // is whole once the last part's number equals the count, e.g. part 3 of 3.
                if (count > 0 && SmsRadio.parts.get(count - 1)[3] == SmsRadio.parts.get(count - 1)[2]) {
                    return new ArrayList<>(SmsRadio.parts);
                }
            }
            Thread.sleep(25);
        }
        // On timeout returns whatever arrived, which the assertions then judge.
        return new ArrayList<>(SmsRadio.parts);
    }

    /** Signed in, with an approved friend whose public keys the API holds. */
    private static Backend.Account signInWithFriend(KryptoApplication app) throws Exception {
        ApiServer api = ContactsSignIn.api();
        Backend.Account me = ContactsSignIn.signIn();
        Backend.Account friend = ContactsSignIn.newFriend();
        ContactsSignIn.befriend(me, friend);
        return friend;
    }

    @Test
    public void textGoesOutEncryptedAsDataSms() throws Exception {
        KryptoApplication app = KryptoApplication.getInstance();
        Backend.Account friend = signInWithFriend(app);

        // The chat screen's SMS send (SendMessageThread): an SMS-flagged, encrypted chat message.
        MessageSender sender = new MessageSender(app, friend.jid, new ChatMessage(false, "meet at noon", null).getJson());
        sender.setEncrypted(true);
        // The number is given without a plus; the next assertions expect it to reach the radio
        // with one.
        sender.setSmsTarget(true, "60111222333");
        sender.send();
        List<byte[]> out = waitForParts();
        assertFalse(out.isEmpty());
        byte[] last = out.get(out.size() - 1);
        // The destination gains a leading plus and the port is 8091.
        assertEquals("+60111222333:8091", SmsRadio.numbers.get(SmsRadio.numbers.size() - 1));
        assertEquals(out.size(), last[2]);
        assertEquals(out.size(), last[3]);
        // Header byte 4 carries the message kind.
        assertEquals(SmsAction.ENCRYPTED_MSG.getBYTE(), last[4]);
        StringBuilder text = new StringBuilder();
        for (byte[] part : out) {
            // The payload starts after the five header bytes; a 120-byte part adds 115 characters.
            text.append(new String(part, 5, part.length - 5));
        }
        // Encrypted text starts with a dollar sign and must not contain the plain words.
        assertTrue(text.toString().startsWith("$"));
        assertFalse(text.toString().contains("meet at noon"));
    }

    /** A GSM SMS-DELIVER PDU from the number, 8-bit data addressed to port 8091. */
    private static byte[] deliverPdu(String from, byte[] data) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // No service centre address: its length octet is zero.
        pdu.write(0x00);
        // First octet: SMS-DELIVER with the user data header indicator set, since a port header
        // follows.
        pdu.write(0x44);
        String digits = from.replace("+", "");
        // The originating address length counts digits, not octets.
        pdu.write(digits.length());
        // Type of address: international number.
        pdu.write(0x91);
        // Digits are packed two per octet with the second digit in the high nibble, and an odd
        // count is padded with F: "60111222333" becomes 06 11 21 32 33 F3.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | (digits.charAt(i) - '0'));
        }
        // Protocol identifier zero.
        pdu.write(0x00);
        // Data coding scheme for 8-bit data, so the user data length below counts octets.
        pdu.write(0x04);
        // Seven-octet service centre timestamp.
        pdu.write(new byte[] {0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00}, 0, 7);
        // User data header: length 6, then an element for 16-bit port addressing of length 4 with
        // destination and source port 0x1F9B, which is 8091.
        byte[] header = {0x06, 0x05, 0x04, 0x1F, (byte) 0x9B, 0x1F, (byte) 0x9B};
        // The user data length covers header and payload together.
        pdu.write(header.length + data.length);
        pdu.write(header, 0, header.length);
        pdu.write(data, 0, data.length);
        return pdu.toByteArray();
    }

    @Test
    public void incomingSmsIsDecryptedIntoTheFriendsChat() throws Exception {
        KryptoApplication app = KryptoApplication.getInstance();
        Backend.Account friend = signInWithFriend(app);
        KeyManager keys = new KeyManager(app);
        // This account needs its own key pair stored, since the incoming message is encrypted for
        // it.
        keys.saveRsaKeySet(keys.generateKeys());
        // The friend's contact carries the sending number, so the incoming SMS can be matched to
        // the friend's chat.
        ContactDatabase.getInstance(app).saveContact(friend.jid, "60111222333", "60111222333", "", friend.maskingId,
                "Mobile", "0", "00:00:00", "");

        // What the friend's app sends: the same SMS sender, encrypting for this account's key.
        new SmsSender(app, SmsMode.ENCRYPTED, new ChatMessage(false, "see you there", null).getJson(), "m2",
                "60999", 2, AppSettings.getActivationSecret()).run();
        for (byte[] part : waitForParts()) {
            // The device hands each part to the receivers the manifest registers for port 8091.
            Intent sms = new Intent("android.intent.action.DATA_SMS_RECEIVED", Uri.parse("sms://localhost:8091"))
                    .putExtra("pdus", new Object[] {deliverPdu("+60111222333", part)});
            // Receivers are invoked directly, one by one, with the application as context.
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(sms)) {
                receiver.onReceive(app, sms);
            }
            // Gives the receiver's background work time before the next part arrives.
            Thread.sleep(200);
        }
        ConversationHolder chat = null;
        // Polls up to 100 rounds of 50 ms, until the chat holds at least one entry.
        for (int i = 0; i < 100 && (chat == null || chat.size() == 0); i++) {
            Thread.sleep(50);
            chat = ContactDatabase.getInstance(app).getChatMessagesByJid(friend.jid, "30", null);
        }
        // The chat opens with the day's date row, then the message.
        ConversationContentData received = chat.getMessageAt(chat.size() - 1);
        assertFalse(received.isFromMe());
        assertEquals("see you there", received.getMessageText());
    }
}
