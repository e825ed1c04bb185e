/*
 * Runnable that marks one message read in the database by its id, whoever sent it, using the
 * adapter's activity as context.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.DbFacade;

class DeleteMessageRunnable implements Runnable {
    final ConversationAdapter adapter;
    final ConversationContentData message;

    DeleteMessageRunnable(ConversationAdapter adapter, ConversationContentData contentData) {
        this.adapter = adapter;
        message = contentData;
    }

    public void run() {
        DbFacade.markMessageRead(adapter.activity, message.msgId);
    }
}
