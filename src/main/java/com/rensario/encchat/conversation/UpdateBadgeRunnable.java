package com.rensario.encchat.conversation;

import com.rensario.encchat.app.DbFacade;

/**
 * Calls DbFacade.markMessageRead with this message's msgId, using the adapter's activity as context.
 */
class UpdateBadgeRunnable implements Runnable {
    final ConversationAdapter chat;
    final ConversationContentData message;

    UpdateBadgeRunnable(ConversationAdapter chat, ConversationContentData message) {
        this.chat = chat;
        this.message = message;
    }

    @Override
    public void run() {
        DbFacade.markMessageRead(this.chat.activity, this.message.msgId);
    }
}
