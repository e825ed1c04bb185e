package com.rensario.encchat.conversation;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.DbFacade;

class ResolveNameRunnable implements Runnable {
    final ConversationAdapter adapter;
    final ConversationContentData message;

    ResolveNameRunnable(ConversationAdapter adapter, ConversationContentData contentData) {
        this.adapter = adapter;
        message = contentData;
    }

    /**
     * Looks up this message's expiry time (updateExpireTime starts its countdown). Only a
     * non-empty result replaces sendDate.
     */
    public void run() {
        String expireTime = DbFacade.updateExpireTime(adapter.activity, message.msgId);
        if (!Validator.isEmpty(expireTime)) {
            message.getMessage().sendDate = expireTime;
        }
        // The entry is marked loaded even when the lookup found nothing.
        message.markLoaded();
    }
}
