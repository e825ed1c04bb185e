/*
 * Runnable that marks a message read in the database by its id, but only when the user did not
 * send it; the user's own messages are left untouched.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.DbFacade;

class DeleteUnsentRunnable implements Runnable {
    final ConversationAdapter adapter;
    final ConversationContentData message;

    DeleteUnsentRunnable(ConversationAdapter adapter, ConversationContentData contentData) {
        this.adapter = adapter;
        message = contentData;
    }

    public void run() {
        if (!message.isFromMe()) {
            DbFacade.markMessageRead(adapter.activity, message.msgId);
        }
    }
}
