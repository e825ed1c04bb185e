/*
 * Handles one delivery receipt by setting the stored chat message's status to "02" in the contact
 * database. It then pushes the same status into the in-memory conversation list, but only when the
 * database update changed at least one row. handleDeliveryReceipt posts it to the XMPP stream
 * handler's message status queue.
 */
package com.rensario.encchat.codec;

import android.content.Context;

import app.chat.Message2;
import app.chat.MessageBuilder;

import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.contact.ConversationListManager;

final class DeliveryReceiptTask implements Runnable {

    final Context context;
    final String jid;
    final String messageId;

    DeliveryReceiptTask(Context appCxt, String jid, String messageId) {
        this.context = appCxt;
        this.jid = jid;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        int ret = ContactDatabase.getInstance(context).updateChatMessageStatus(jid,
                messageId, "02");
        if (ret > 0) {
            Message2 message =
                new MessageBuilder(jid, messageId, "02").build();
            ConversationListManager.getInstance().updateMessageStatus(message);
        }
    }
}
