/*
 * Binds one row's message bubble through MessageBubbleBinder. Its refresh only asks the adapter to
 * redraw its rows on the UI thread and does not call onStop.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;

class MediaSaveTask extends MessageBubbleBinder {
    final ConversationAdapter adapter;

    MediaSaveTask(ConversationAdapter adapter, Activity activity, ConversationViewHolder conversationviewholder, 
            ConversationContentData conversationcontentdata, boolean flag, boolean flag1) {
        super(activity, conversationviewholder, conversationcontentdata, flag, flag1);
        this.adapter = adapter;
    }

    @Override
    public void refresh() {
        adapter.notifyOnUiThread(adapter.activity);
    }
}
