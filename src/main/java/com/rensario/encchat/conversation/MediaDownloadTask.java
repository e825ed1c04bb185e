/*
 * Binds one row's location bubble through LocationBubbleBinder. Its refresh first redraws the
 * adapter's rows on the UI thread and then calls the adapter's onStop, unlike the other binder
 * tasks.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;

class MediaDownloadTask extends LocationBubbleBinder {
    final ConversationAdapter adapter;

    MediaDownloadTask(ConversationAdapter adapter, Activity activity, ConversationViewHolder conversationviewholder, 
            ConversationContentData conversationcontentdata, boolean flag, boolean flag1) {
        super(activity, conversationviewholder, conversationcontentdata, flag, flag1);
        this.adapter = adapter;
    }

    @Override
    public void refresh() {
        adapter.notifyOnUiThread(adapter.activity);
        adapter.onStop();
    }
}
