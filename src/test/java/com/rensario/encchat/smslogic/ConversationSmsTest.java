package com.rensario.encchat.smslogic;

import android.app.PendingIntent;
import android.telephony.SmsManager;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.settings.AppSettings;
import enc.dallas.krypto.activation.AccountStatus;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

import stubs.api.ApiServer;
import stubs.api.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Encrypted SMS: a chat message sent by SMS goes out encrypted, as data SMS parts on port 8091. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class, shadows = ConversationSmsTest.SmsRadio.class)
public class ConversationSmsTest {

    /** Robolectric's SMS manager, keeping every data SMS part that leaves (it keeps only the last). */
    @Implements(SmsManager.class)
    public static class SmsRadio extends ShadowSmsManager {
        static final List<String> numbers = new ArrayList<>();
        static final List<byte[]> parts = new ArrayList<>();

        @Implementation
        @Override
        protected void sendDataMessage(String destination, String center, short port, byte[] data,
                PendingIntent sent, PendingIntent delivered) {
            super.sendDataMessage(destination, center, port, data, sent, delivered);
            synchronized (parts) {
                numbers.add(destination + ":" + port);
                parts.add(data);
            }
        }
    }

    /** The parts of one whole message: each part's header holds the part count and its own number. */
    private static List<byte[]> waitForParts() throws Exception {
        for (int i = 0; i < 200; i++) {
            synchronized (SmsRadio.parts) {
                int count = SmsRadio.parts.size();
                if (count > 0 && SmsRadio.parts.get(count - 1)[3] == SmsRadio.parts.get(count - 1)[2]) {
                    return new ArrayList<>(SmsRadio.parts);
                }
            }
            Thread.sleep(25);
        }
        return new ArrayList<>(SmsRadio.parts);
    }

    @Test
    public void textGoesOutEncryptedAsDataSms() throws Exception {
        KryptoApplication app = KryptoApplication.getInstance();
        ApiServer api = ContactsSignIn.api();
        Backend.Account me = ContactsSignIn.signIn();
        // Activation also leaves the account id (the secret that marks this account's own key;
        // the key lookup for a peer compares against it).
        AccountStatus status = AccountStatus.loadFromPreferences(app);
        status.setAccountId("account-" + me.maskingId);
        AppPreferences.initInstance(app).setActivationStatus(status.toJson());
        AppSettings.loadActivation(status);
        Backend.Account friend = ContactsSignIn.newFriend();
        Backend.post(api, "v1/pdiheXrWRV", "TOKEN", friend.centralToken, "MASKINGID", friend.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", me.maskingId);
        Backend.post(api, "v1/LbvYbrSEY9", "TOKEN", me.centralToken, "MASKINGID", me.maskingId,
                "SENDERMASKINGID", friend.maskingId, "RESPONSE", "APPROVED");
        new HttpIdentityExchangeHelper().setupFriendList();

        // The chat screen's SMS send (SendMessageThread): an SMS-flagged, encrypted chat message.
        MessageSender sender = new MessageSender(app, friend.jid, new ChatMessage(false, "meet at noon", null).getJson());
        sender.setEncrypted(true);
        sender.setSmsTarget(true, "60111222333");
        sender.send();
        List<byte[]> out = waitForParts();
        assertFalse(out.isEmpty());
        byte[] last = out.get(out.size() - 1);
        assertEquals("+60111222333:8091", SmsRadio.numbers.get(SmsRadio.numbers.size() - 1));
        assertEquals(out.size(), last[2]);
        assertEquals(out.size(), last[3]);
        assertEquals(SmsAction.ENCRYPTED_MSG.getBYTE(), last[4]);
        StringBuilder text = new StringBuilder();
        for (byte[] part : out) {
            text.append(new String(part, 5, part.length - 5));
        }
        assertTrue(text.toString().startsWith("$"));
        assertFalse(text.toString().contains("meet at noon"));
    }
}
