/*
 * Handles messages from one sender once they are read. run loads them from ContactDatabase, and
 * each one either goes to processMessage or has its stored status set to "03" through DbFacade.
 * processMessage queues a SendReadReceiptTask on SingleThreadQueue for the receipt-bearing types
 * and otherwise sets "03". enqueueRead applies the same per-message logic to a single ChatMessage.
 * The context is held weakly, and both run and processMessage do nothing once it has been
 * collected.
 */
package com.rensario.encchat.queue;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MucHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReadMessageProcessor implements QueueTask {

    private WeakReference<Context> contextRef;
    private String userId;

    public ReadMessageProcessor(Context context, String userId) {
        this.contextRef = new WeakReference<Context>(context);
        this.userId = userId;
    }

    private void processMessage(com.rensario.encchat.model2.MessageEntry message) {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return;
        }

        switch (message.getMessage().getType()) {
            case ChatMessage.TEXT_CODE:
            case ChatMessage.NDG_CODE:
            case ChatMessage.BRO_CODE:
            case ChatMessage.IMG_CODE:
            case ChatMessage.LOCATION_CODE:
            case ChatMessage.VCARD_CODE:
            case ChatMessage.AUDIO_CODE:
            case ChatMessage.VIDEO_CODE:
            case ChatMessage.SKETCH_CODE:
            case ChatMessage.BROADCAST_IMG_CODE:
            case ChatMessage.BROADCAST_LOCATION_CODE:
            case ChatMessage.BROADCAST_VCARD_CODE:
            case ChatMessage.BROADCAST_AUDIO_CODE:
            case ChatMessage.BROADCAST_VIDEO_CODE:
            case ChatMessage.GIFT_RECEIPT_CODE:
            case ChatMessage.OFFICIAL_ACCOUNT_RCM_CODE: {
                // For a MUC id, the listed types neither get a receipt nor have their status
                // changed here.
                if (!MucHelper.isMucJid(userId)) {
                    SendReadReceiptTask task = new SendReadReceiptTask(ctx, message);
                    SingleThreadQueue.getInstance().enqueue(task);
                }
                break;
            }

            default: {
                // other types of messages don't require a read receipt
                String subtitle = message.getSubtitle();
                // Messages without a subtitle are skipped, because the subtitle is the value
                // updateMessageStatus receives.
                if (subtitle != null) {
                    DbFacade.updateMessageStatus(ctx, subtitle, "03");
                }
                break;
            }
        }
    }

    public void enqueueRead(String msgId, ChatMessage message) {
        // The entry carries only userId and msgId besides the message, which is enough for the
        // type switch in processMessage.
        com.rensario.encchat.model2.MessageEntry newChatMsg = new com.rensario.encchat.model2.MessageEntry(userId, msgId, null, null, null, null, null);
        newChatMsg.setMessage(message);
        processMessage(newChatMsg);
    }

    @Override
    public void run() {
        Context ctx = contextRef.get();
        if (ctx == null) {
            return;
        }
        int i = 0;
        // Each element is cast to MessageEntry below, so any other item type makes run throw
        // ClassCastException.
        ArrayList list = ContactDatabase.getInstance(ctx).getMessagesBySender(userId);
        AppLogger.logInfo("MsgForReadProcess", "smro:" + list + ":" + userId);
        // A null list ends the task with nothing updated.
        if (list == null) {
            return;
        }
        int j = list.size();
        while (i < j) {
            com.rensario.encchat.model2.MessageEntry entry = (com.rensario.encchat.model2.MessageEntry) list.get(i);
            // There are three outcomes. readDate "1" on a non-MUC id goes to processMessage. "1"
            // on a MUC id sets "03" directly. A null, empty or other readDate sets "03" when a
            // subtitle exists.
            if (entry.getMessage().readDate != null && entry.getMessage().readDate.length() > 0) {
                if (entry.getMessage().readDate.equals("1")) {
                    if (!MucHelper.isMucJid(userId)) {
                        processMessage((com.rensario.encchat.model2.MessageEntry) list.get(i));
                    } else {
                        DbFacade.updateMessageStatus(ctx, entry.getSubtitle(), "03");
                    }
                } else {
                    String subtitle = entry.getSubtitle();
                    if (subtitle != null) {
                        DbFacade.updateMessageStatus(ctx, subtitle, "03");
                    }
                }
            } else {
                String subtitle = entry.getSubtitle();
                if (subtitle != null) {
                    DbFacade.updateMessageStatus(ctx, subtitle, "03");
                }
            }
            i++;
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFail() {
    }

    @Override
    public String getTaskId() {
        // No id is given, so these tasks cannot be told apart by getTaskId.
        return null;
    }

}
