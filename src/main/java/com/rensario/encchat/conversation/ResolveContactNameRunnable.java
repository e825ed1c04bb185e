package com.rensario.encchat.conversation;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.DbFacade;

class ResolveContactNameRunnable implements Runnable {
    final ConversationAdapter adapter;
    final ConversationContentData message;

    ResolveContactNameRunnable(ConversationAdapter adapter, ConversationContentData conversationcontentdata) {
        this.adapter = adapter;
        message = conversationcontentdata;
    }

    /**
     * Same lookup as ResolveNameRunnable: non-empty text found for the message id overwrites
     * sendDate, and the entry is marked loaded either way.
     */
    public void run() {
        String s = DbFacade.updateExpireTime(adapter.activity, message.msgId);
        if (!Validator.isEmpty(s)) {
            message.getMessage().sendDate = s;
        }
        message.markLoaded();
    }
}
