/*
 * Loads the contact record for the activity's chat JID through DbFacade and stores it in the
 * activity's contactInfo field, on whichever thread runs it.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.DbFacade;

class ChatDataLoadRunnable implements Runnable {
    final ConversationActivity_v3 activity;

    ChatDataLoadRunnable(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.contactInfo = DbFacade.getContactByJidNormalized(this.activity.context, this.activity.chatJid);
    }
}
