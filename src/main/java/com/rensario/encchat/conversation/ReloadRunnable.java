/*
 * Reloads a group conversation: it refreshes the group header, loads messages for jid as a group,
 * has the adapter redraw on the UI thread, then flags that the list needs scrolling.
 */
package com.rensario.encchat.conversation;

/**
 * Reload runnable for group message loading.
 */
class ReloadRunnable implements Runnable {

    final ConversationActivity_v3 activity;
    final String jid;

    ReloadRunnable(ConversationActivity_v3 activity, String jid) {
        this.activity = activity;
        this.jid = jid;
    }

    @Override
    public void run() {
        activity.updateGroupHeader();
        activity.messageAdapter.loadMessage(jid, true);
        activity.messageAdapter.notifyOnUiThread(activity);
        activity.needsScroll = true;
    }
}
