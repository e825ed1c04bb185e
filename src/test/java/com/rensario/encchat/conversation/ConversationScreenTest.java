package com.rensario.encchat.conversation;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.bind.RemoteService;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import stubs.api.Backend;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen as the chat list opens it, with an approved friend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ConversationScreenTest {
    private Backend.Account friend;

    @Before
    public void friends() throws Exception {
        ApiServer api = ContactsSignIn.api();
        Backend.Account me = ContactsSignIn.signIn();
        friend = ContactsSignIn.newFriend();
        Backend.post(api, "v1/pdiheXrWRV", "TOKEN", friend.centralToken, "MASKINGID", friend.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", me.maskingId);
        Backend.post(api, "v1/LbvYbrSEY9", "TOKEN", me.centralToken, "MASKINGID", me.maskingId,
                "SENDERMASKINGID", friend.maskingId, "RESPONSE", "APPROVED");
        new HttpIdentityExchangeHelper().setupFriendList();
    }

    private ConversationActivity_v3 open() {
        // The app's own remote service answers the chat screen's bind.
        shadowOf(KryptoApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(KryptoApplication.getInstance(), RemoteService.class),
                Robolectric.setupService(RemoteService.class).onBind(new Intent()));
        Intent intent = new Intent(KryptoApplication.getInstance(), ConversationActivity_v3.class)
                .putExtra("JID", friend.jid).putExtra("DISPLAY_NAME", "Bob");
        return Robolectric.buildActivity(ConversationActivity_v3.class, intent).setup().get();
    }

    @Test
    public void typedTextIsSentAndShownAsASentBubble() throws Exception {
        final ConversationActivity_v3 chat = open();
        assertEquals(friend.jid, ConversationActivity_v3.currentJid);
        EditText input = (EditText) chat.findViewById(R.id.etText);
        input.setText("hello bob");
        TextView send = (TextView) chat.findViewById(R.id.btn_send);
        send.performClick();
        ContactsSignIn.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            return chat.messageAdapter.getCount() > 0;
        });
        ConversationContentData sent = chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
        assertTrue(sent.isFromMe());
        assertEquals("hello bob", sent.getMessageText());
    }

    @Test
    public void blankInputSendsNothing() throws Exception {
        ConversationActivity_v3 chat = open();
        ((EditText) chat.findViewById(R.id.etText)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, chat.messageAdapter.getCount());
    }
}
