package com.rensario.encchat.conversation;

/**
 * Redraws the whole list. notifyDataSetChanged must run on the UI thread.
 */
class RefreshRunnable implements Runnable {
    final ConversationAdapter adapter;

    RefreshRunnable(ConversationAdapter adapter1) {
        adapter = adapter1;
    }

    public void run() {
        adapter.notifyDataSetChanged();
    }
}
