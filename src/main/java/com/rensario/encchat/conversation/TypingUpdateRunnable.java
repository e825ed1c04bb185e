/*
 * Sends a chat-state update for the typed text unless one went out within the last 2 seconds.
 */
package com.rensario.encchat.conversation;

import android.text.Editable;

class TypingUpdateRunnable implements Runnable {
    final InputTextWatcher listener;
    final Editable s;

    public TypingUpdateRunnable(InputTextWatcher listener, Editable s) {
        this.listener = listener;
        this.s = s;
    }

    @Override
    public void run() {
        if (System.currentTimeMillis() >= this.listener.activity.lastTimestamp) {
            ConversationActivity_v3.sendChatStateStatic(this.listener.activity, this.s);
            // Example: an update at t=10000 ms sets lastTimestamp to 12000, so edits before then
            // send nothing.
            this.listener.activity.lastTimestamp = System.currentTimeMillis() + 2000;
        }
    }
}
