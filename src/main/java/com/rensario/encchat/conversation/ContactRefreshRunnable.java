/*
 * Looks up the chat's contact by chatJid and stores it on the activity. MessageLoadTask runs it on
 * a plain background thread for one-to-one chats.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.contact.ContactManager;

class ContactRefreshRunnable implements Runnable {
    final MessageLoadTask task;

    ContactRefreshRunnable(MessageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.contact =
                ContactManager.getInstance().findById(task.activity.chatJid);
    }
}
