/*
 * Drives alice's app from outside, through bob's or a stranger's raw XMPP connection and through
 * the backend, then checks what the app shows and stores. One test sends a plain chat and waits
 * for its text among the posted notifications. Another sets up an approved friendship on the
 * server, has bob remove alice, and checks that the contact loses APPROVED and that a removal
 * notice is posted; bob then sends a fresh request, which must be stored. A third sends a request
 * from an account alice has never met. request() builds the requests, and notifications are read
 * through the Robolectric notification manager shadow.
 */
package com.rensario.encchat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.connection.ChatSignIn;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.ContactState;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.api.Backend;

/** What reaches alice (the app) from the server and her friends outside a chat screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, which reads the trust store ChatSignIn sets
public class ChatPushTest extends ChatPeersTestBase {
    /**
     * The Robolectric shadow of the app's notification manager, which records every notification
     * posted.
     */
    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) peers.context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Joins every posted content text with newlines, so a single contains check covers every
     * notification, whatever its position.
     */
    private String postedTexts() {
        StringBuilder texts = new StringBuilder();
        for (Notification posted : notifications().getAllNotifications()) {
            texts.append(shadowOf(posted).getContentText()).append('\n');
        }
        return texts.toString();
    }

    @Test
    public void anIncomingMessagePostsANotification() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();

        Message message = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        message.setBody(new ChatMessage(false, "are you there", null).getJson());
        p.bobDevice.sendStanza(message);

        // the notification may be posted before its text is final: each posted text is read again
        ChatSignIn.waitFor(() -> postedTexts().contains("are you there"));
        assertTrue(postedTexts().contains("are you there"));
    }

    @Test
    public void aFriendWhoRemovesAliceIsRemovedAndHisNewRequestStored() throws Exception {
        // Two calls to the server: bob sends the request with his token and masking id, then alice
        // approves it with hers. Only after that does alice go online, which is why the next
        // assertion expects bob as APPROVED.
        final ChatPeers p = peers = new ChatPeers();
        // the friend exchange as the server holds it: bob asked, alice approved
        Backend.post(ChatSignIn.api(), "v1/pdiheXrWRV", "TOKEN", p.bob.centralToken, "MASKINGID", p.bob.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", p.alice.maskingId);
        Backend.post(ChatSignIn.api(), "v1/LbvYbrSEY9", "TOKEN", p.alice.centralToken, "MASKINGID", p.alice.maskingId,
                "SENDERMASKINGID", p.bob.maskingId, "RESPONSE", "APPROVED");
        p.aliceOnline();
        assertEquals(ContactState.APPROVED, ContactManager.getInstance().findById(p.bob.jid).getState());

        // bob removes her in his contacts: the server tells her from its own account
        Backend.post(ChatSignIn.api(), "v1/HViM9ZgORr", "TOKEN", p.bob.centralToken, "MASKINGID", p.bob.maskingId,
                "FRIENDMASKINGID", p.alice.maskingId);

        // The removal arrives asynchronously; any state other than APPROVED satisfies the wait.
        ChatSignIn.waitFor(() -> ContactManager.getInstance().findById(p.bob.jid).getState() != ContactState.APPROVED);
        assertNotEquals(ContactState.APPROVED, ContactManager.getInstance().findById(p.bob.jid).getState());
        ChatSignIn.waitFor(() -> !notifications().getAllNotifications().isEmpty());
        // Only the first posted notification is checked, and its text must be exactly the removal
        // line.
        Notification posted = notifications().getAllNotifications().get(0);
        assertEquals("has removed you.", String.valueOf(shadowOf(posted).getContentText()));

        // bob's app asks her again
        p.bobDevice.sendStanza(request(p, p.bob, "bob asks again"));
        // The new request goes over bob's device, which is still logged in; his contact entry must
        // turn to NEW_REQUEST and an incoming request from him must be stored.
        ChatSignIn.waitFor(() -> ContactManager.getInstance().findById(p.bob.jid).getState() == ContactState.NEW_REQUEST);
        assertEquals(ContactState.NEW_REQUEST, ContactManager.getInstance().findById(p.bob.jid).getState());
        assertTrue(ContactDatabase.getInstance(p.context).hasIncomingRequestFrom(p.bob.jid));
    }

    /** A friend request as the asking app sends it: sealed for alice's identity-exchange key (her second key). */
    private static Message request(ChatPeers p, Backend.Account from, String text) throws Exception {
        // alice's second public key, rebuilt from its exponent and modulus in the order
        // fromPublicKeyParts takes them.
        RsaKeys exchangeKey = RsaKeys.fromPublicKeyParts(p.aliceKeys.getRsaKey2().getPublicExponentBase64(),
                p.aliceKeys.getRsaKey2().getPublicModulusBase64());
        // Each request gets a fresh AES key. The RSA-sealed key and the AES-sealed text are each
        // base64-encoded and joined with "*@*", key part first.
        AesKey requestKey = CryptoUtils.generateAesKey();
        String sealed = CryptoUtils.base64Encode(CryptoUtils.rsaCrypt(requestKey.getKey(), exchangeKey, CryptoDirection.Encrypt))
                + "*@*" + CryptoUtils.base64Encode(CryptoUtils.aesCrypt(text.getBytes("UTF-8"), requestKey, CryptoDirection.Encrypt));
        JSONObject request = new JSONObject();
        // mt marks the body as an identity-exchange add; jid carries the sender's full address
        // with the localhost domain.
        request.put("mt", ChatMessage.IDEN_XCHANGE_ADD);
        request.put("jid", from.jid + "@localhost");
        // The sealed string is base64-encoded twice before it goes into ct.
        request.put("ct", CryptoUtils.base64Encode(CryptoUtils.base64Encode(sealed.getBytes("UTF-8")).getBytes("UTF-8")));
        Message asks = new Message(p.alice.jid + "@localhost", Message.Type.chat);
        asks.setBody(request.toString());
        return asks;
    }

    @Test
    public void aStrangersRequestIsStoredWithHisMaskingId() throws Exception {
        final ChatPeers p = peers = new ChatPeers();
        p.aliceOnline();
        // carol has an account but no contact row on alice's side, so the app has to create one
        // from her request.
        final Backend.Account carol = Backend.newAccount(ChatSignIn.api(), "333333");

        p.device(carol).sendStanza(request(p, carol, "carol asks"));
        ChatSignIn.waitFor(() -> ContactManager.getInstance().findById(carol.jid) != null);
        assertEquals(ContactState.NEW_REQUEST, ContactManager.getInstance().findById(carol.jid).getState());
        // The contact's internal id must equal carol's masking id from the backend.
        assertEquals(carol.maskingId, ContactManager.getInstance().findById(carol.jid).getInternalId());
        assertTrue(ContactDatabase.getInstance(p.context).hasIncomingRequestFrom(carol.jid));
    }
}
