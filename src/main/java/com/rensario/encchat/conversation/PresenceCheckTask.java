/*
 * For one-to-one chats, asks ChatService whether chatJid has a last-seen entry and passes the
 * answer to the activity's static reload; group chats are skipped.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.app.ChatService;

/**
 * Task that checks if the presence entry exists.
 */
class PresenceCheckTask implements Runnable {

    final ConversationActivity_v3 activity;

    PresenceCheckTask(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isGroup) {
            // Failures are printed and swallowed, never thrown to the running thread.
            try {
                boolean hasEntry = ChatService.hasLastSeenEntry(activity.chatJid);
                ConversationActivity_v3.reloadMessagesStatic(activity, hasEntry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
