/*
 * Refreshes the header: group chats rebuild the group header and redraw the messages, while
 * one-to-one chats show the name of the contact found by chatJid.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.contact.ContactManager;

/**
 * Refreshes the title display.
 */
class TitleRefreshRunnable implements Runnable {

    final ConversationActivity_v3 activity;

    TitleRefreshRunnable(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isGroup) {
            activity.updateGroupHeader();
            activity.messageAdapter.notifyDataSetChanged();
        } else {
            // groupName holds the title text for both kinds of chat.
            activity.groupName = ContactManager.getInstance().findById(activity.chatJid).getName();
            activity.titleView.setText(activity.contactNameFormatter.format(activity.groupName));
        }
    }
}
