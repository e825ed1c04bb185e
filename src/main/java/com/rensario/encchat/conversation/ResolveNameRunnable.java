package com.rensario.encchat.conversation;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.DbFacade;

class ResolveNameRunnable implements Runnable {
    final ConversationAdapter adapter;
    final ConversationContentData message;

    ResolveNameRunnable(ConversationAdapter adapter, ConversationContentData conversationcontentdata) {
        this.adapter = adapter;
        message = conversationcontentdata;
    }

    /**
     * Looks up stored text for this message id. Only a non-empty result replaces sendDate.
     */
    public void run() {
        String s = DbFacade.updateExpireTime(adapter.activity, message.msgId);
        if (!Validator.isEmpty(s)) {
            message.getMessage().sendDate = s;
        }
        // The entry is marked loaded even when the lookup found nothing.
        message.markLoaded();
    }
}
