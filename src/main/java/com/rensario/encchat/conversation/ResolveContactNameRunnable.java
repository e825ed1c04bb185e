package com.rensario.encchat.conversation;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.DbFacade;

class ResolveContactNameRunnable implements Runnable {
    final ConversationAdapter adapter;
    final ConversationContentData message;

    ResolveContactNameRunnable(ConversationAdapter adapter, ConversationContentData contentData) {
        this.adapter = adapter;
        message = contentData;
    }

    /**
     * Same lookup as ResolveNameRunnable: a non-empty expiry time for the message id overwrites
     * sendDate, and the entry is marked loaded either way.
     */
    public void run() {
        String expireTime = DbFacade.updateExpireTime(adapter.activity, message.msgId);
        if (!Validator.isEmpty(expireTime)) {
            message.getMessage().sendDate = expireTime;
        }
        message.markLoaded();
    }
}
