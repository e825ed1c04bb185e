package com.rensario.encchat.conversation;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;
import com.rensario.encchat.bind.RemoteService;
import com.rensario.encchat.contact2.ContactsSignIn;
import com.rensario.encchat.contact2.ContactsTestApplication;
import com.rensario.encchat.ui.screen.SingleSelection;
import stubs.api.Backend;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat screen as the chat list opens it, with an approved friend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ContactsTestApplication.class)
public class ConversationScreenTest {
    private Backend.Account me;
    private Backend.Account friend;

    @Before
    public void friends() throws Exception {
        me = ContactsSignIn.signIn();
        friend = befriend();
    }

    /** A new account whose friend request the signed-in account approved. */
    private Backend.Account befriend() throws Exception {
        ApiServer api = ContactsSignIn.api();
        Backend.Account other = ContactsSignIn.newFriend();
        Backend.post(api, "v1/pdiheXrWRV", "TOKEN", other.centralToken, "MASKINGID", other.maskingId,
                "CMD", "REQUEST", "RECIPIENTMASKINGID", me.maskingId);
        Backend.post(api, "v1/LbvYbrSEY9", "TOKEN", me.centralToken, "MASKINGID", me.maskingId,
                "SENDERMASKINGID", other.maskingId, "RESPONSE", "APPROVED");
        new HttpIdentityExchangeHelper().setupFriendList();
        return other;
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

    private ConversationContentData sendText(final ConversationActivity_v3 chat, String text) throws Exception {
        final int before = chat.messageAdapter.getCount();
        ((EditText) chat.findViewById(R.id.etText)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        ContactsSignIn.waitFor(() -> chat.messageAdapter.getCount() > before);
        return chat.messageAdapter.getMessage(chat.messageAdapter.getCount() - 1);
    }

    /** Long-presses the row's bubble as the list shows it and picks the option at that place in the menu. */
    private void longPressAndPick(ConversationActivity_v3 chat, ConversationContentData row, int option) {
        android.view.View view = chat.messageAdapter.getView(chat.messageAdapter.indexOf(row), null, chat.messageList);
        ((ConversationViewHolder) view.getTag()).mediaBubble.performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(option);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressCopiesForwardsAndDeletesASentMessage() throws Exception {
        ConversationActivity_v3 chat = open();
        ConversationContentData sent = sendText(chat, "see you at six");

        // copy, forward, delete
        longPressAndPick(chat, sent, 0);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see you at six", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPressAndPick(chat, sent, 1);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(SingleSelection.class.getName(), forward.getComponent().getClassName());
        assertEquals(friend.jid, forward.getStringArrayListExtra(SingleSelection.EXCEPT_KEY).get(0));
        assertTrue(forward.getStringExtra("msg").contains("see you at six"));
        // the selection answers with the chosen contact; the message goes to that contact
        final Backend.Account carol = befriend();
        shadowOf(chat).receiveResult(forward, android.app.Activity.RESULT_OK,
                new Intent().putExtras(forward).putExtra("JID", carol.jid));
        ContactsSignIn.waitFor(() -> ContactDatabase.getInstance(chat).getLastMessageId(carol.jid).length() > 0);
        String forwarded = ContactDatabase.getInstance(chat).getMessageDetails(
                ContactDatabase.getInstance(chat).getLastMessageId(carol.jid)).get("DATA");
        assertTrue(forwarded, forwarded.contains("see you at six"));

        assertFalse(ContactDatabase.getInstance(chat).getMessageDetails(sent.getMsgId()).isEmpty());
        longPressAndPick(chat, sent, 2);
        assertEquals(-1, chat.messageAdapter.indexOf(sent));
        assertTrue(ContactDatabase.getInstance(chat).getMessageDetails(sent.getMsgId()).isEmpty());
    }
}
