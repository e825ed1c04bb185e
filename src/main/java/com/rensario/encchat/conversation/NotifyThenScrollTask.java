/*
 * Refreshes the adapter, then posts a ScrollToEndTask to the message list; that task jumps to the
 * end and starts afterScroll, if given, on a new thread.
 */
package com.rensario.encchat.conversation;

class NotifyThenScrollTask implements Runnable {
    final ConversationActivity_v3 activity;
    final ConversationAdapter adapter;
    final Runnable afterScroll;

    NotifyThenScrollTask(ConversationActivity_v3 activity, ConversationAdapter adapter, Runnable thread) {
        this.activity = activity;
        this.adapter = adapter;
        this.afterScroll = thread;
    }

    public void run() {
        adapter.notifyDataSetChanged();
        activity.messageList.post(new ScrollToEndTask(this));
    }
}
