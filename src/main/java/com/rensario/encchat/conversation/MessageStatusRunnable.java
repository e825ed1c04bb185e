/*
 * Applies one conversation update to the message adapter, then always redraws the list.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.model.update.ConversationUpdate;

/**
 * Updates the status of a displayed message.
 */
class MessageStatusRunnable implements Runnable {

    final ConversationActivity_v3 activity;
    final ConversationUpdate status;

    MessageStatusRunnable(ConversationActivity_v3 activity, ConversationUpdate status) {
        this.activity = activity;
        this.status = status;
    }

    @Override
    public void run() {
        if (status != null) {
            // When the update's message is "01", the message named by getName is reloaded using
            // isGroup; any other value becomes the new status of the matching message, and an
            // unknown id is skipped.
            if (status.getMessage().equals("01")) {
                activity.messageAdapter.loadMessage(status.getName(), activity.isGroup);
            } else {
                ConversationContentData message = activity.messageAdapter.getMessageById(status.getName());
                if (message != null) {
                    message.setStatus(status.getMessage());
                }
            }
        }
        // This runs even for a null update, so posting null only refreshes the list.
        activity.messageAdapter.notifyDataSetChanged();
    }
}
