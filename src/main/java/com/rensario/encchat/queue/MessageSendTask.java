package com.rensario.encchat.queue;

import android.content.Context;

import com.rensario.encchat.util.ContextRef;
import com.rensario.encchat.chat.MessageSender;

public class MessageSendTask implements QueueTask {

    private ContextRef contextHolder = null;
    private String account = null;
    private String payload = null;
    private boolean flag = false;


    public MessageSendTask(Context context, String acc, String payl, boolean flag) {
        this.contextHolder = new ContextRef(context);
        this.account = acc;
        this.payload = payl;
        this.flag = flag;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onFail() {

    }

    @Override
    public String getTaskId() {
        // The payload doubles as the task id.
        return payload;
    }

    @Override
    public void run() {
        try {
            Context context = contextHolder.getContext();
            if (context == null) {
                // If the context is gone, the task ends without calling either callback.
                return;
            }
            MessageSender messageSender = new MessageSender(context, account);
            // A false result calls no callback. Only an exception reaches onFail.
            if (messageSender.sendChatState(payload, flag)) {
                onComplete();
            }
        } catch (Exception exp) {
            onFail();
        }
    }


}
