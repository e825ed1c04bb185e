package com.rensario.encchat.conversation;

/**
 * Notifies the adapter that data has been changed.
 */
class AdapterRefreshRunnable implements Runnable {

    final ConversationActivity_v3 activity;

    AdapterRefreshRunnable(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    /**
     * Must run on the UI thread, because notifyDataSetChanged redraws the list.
     */
    @Override
    public void run() {
        activity.messageAdapter.notifyDataSetChanged();
    }
}
