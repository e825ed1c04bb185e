/*
 * Puts the message adapter back on the list, then restores a saved scroll position.
 */
package com.rensario.encchat.conversation;

/**
 * Updates the adapter selection.
 */
class AdapterSelectionRunnable implements Runnable {

    final ConversationActivity_v3 activity;
    final int firstVisible;
    final int offset;

    AdapterSelectionRunnable(ConversationActivity_v3 activity, int firstVisible, int offset) {
        this.activity = activity;
        this.firstVisible = firstVisible;
        this.offset = offset;
    }

    @Override
    public void run() {
        activity.messageList.setAdapter(activity.messageAdapter);
        // This must run after setAdapter, because setting an adapter resets the list's scroll;
        // item firstVisible ends up offset pixels below the top.
        activity.messageList.setSelectionFromTop(firstVisible, offset);
    }
}
