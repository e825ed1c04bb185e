/*
 * Sends a self-destruct message from the activity on click, but does nothing when the chat is
 * flagged isKsChat or when the static check reports chatJid as blocked.
 */
package com.rensario.encchat.conversation;

import android.view.View;

/**
 * Click listener that forwards to the activity's send action.
 */
class ActionClickListener implements View.OnClickListener {

    final ConversationActivity_v3 activity;

    ActionClickListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isKsChat) {
            return;
        }
        if (!ConversationActivity_v3.isBlockedContactStatic(activity, activity.chatJid)) {
            activity.sendSelfDestructMessage();
        }
    }
}
