/*
 * Queue task that sends a read receipt for one stored message. run builds a ChatMessage from the
 * entry's title and subtitle and wraps its JSON in a MessageSender addressed to the title. It then
 * calls onSendError with the subtitle before calling send.
 */
package com.rensario.encchat.queue;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.ChatMessage;
import com.rensario.encchat.chat.MessageSender;

import java.lang.ref.WeakReference;

public class SendReadReceiptTask implements QueueTask {

    public String taskId = "";
    private WeakReference<Context> contextRef;
    private com.rensario.encchat.model2.MessageEntry message;

    public SendReadReceiptTask(Context ctx, com.rensario.encchat.model2.MessageEntry msg) {
        this.contextRef = new WeakReference<Context>(ctx);
        // The id has millisecond resolution, so tasks created in the same millisecond share it.
        taskId = "QR_" + System.currentTimeMillis();
        message = msg;
    }

    @Override
    public void onComplete() {
        AppLogger.logInfo("SendMsgReadQueue", "processComplete");
    }

    @Override
    public void onFail() {
        AppLogger.logInfo("SendMsgReadQueue", "porcessFail");
    }

    @Override
    public String getTaskId() {
        return taskId;
    }

    @Override
    public void run() {
        // Exceptions are swallowed, and run never calls onComplete or onFail itself.
        try {
            Context context = contextRef.get();
            // A collected context ends the task without sending anything.
            if (context == null) {
                return;
            }

            ChatMessage chatMessage = new ChatMessage(message.getTitle(), message.getSubtitle(), false);
            MessageSender messageSender = new MessageSender(context, message.getTitle(), chatMessage.getJson(),
                    8, "");
            messageSender.onSendError(message.getSubtitle());
            messageSender.send();
        } catch (Exception e) {
        }
    }

}
