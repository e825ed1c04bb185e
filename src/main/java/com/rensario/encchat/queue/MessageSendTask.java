/*
 * Queue task that sends one chat-state update for an account: run builds a MessageSender from the
 * held context and passes the payload and flag to sendChatState.
 */
package com.rensario.encchat.queue;

import android.content.Context;

import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.chat.MessageSender;

public class MessageSendTask implements QueueTask {

    private ContextRef contextHolder = null;
    private String account = null;
    private String payload = null;
    private boolean state = false;


    public MessageSendTask(Context context, String account, String payload, boolean state) {
        this.contextHolder = new ContextRef(context);
        this.account = account;
        this.payload = payload;
        this.state = state;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFail() {

    }

    @Override
    public String getTaskId() {
        // The payload doubles as the id, so two tasks with the same payload report the same id.
        return payload;
    }

    @Override
    public void run() {
        try {
            Context context = contextHolder.getContext();
            // If the context is no longer available, the task ends without calling either
            // callback.
            if (context == null) {
                return;
            }
            MessageSender messageSender = new MessageSender(context, account);
            // onComplete runs only on a true result. A false result calls neither callback, and an
            // exception calls onFail.
            if (messageSender.sendChatState(payload, state)) {
                onComplete();
            }
        } catch (Exception exp) {
            onFail();
        }
    }


}
