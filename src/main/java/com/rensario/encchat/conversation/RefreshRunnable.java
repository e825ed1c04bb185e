/*
 * Runnable that tells the adapter its data changed, so the conversation list redraws when posted.
 */
package com.rensario.encchat.conversation;

class RefreshRunnable implements Runnable {
    final ConversationAdapter adapter;

    RefreshRunnable(ConversationAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        adapter.notifyDataSetChanged();
    }
}
