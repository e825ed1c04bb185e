/*
 * Binds one audio row through AudioItemBinder, passing the extra int argument on unchanged. Its
 * refresh asks the adapter to redraw its rows on the UI thread.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;

class MediaUploadTask extends AudioItemBinder {
    final ConversationAdapter adapter;

    MediaUploadTask(ConversationAdapter adapter, Activity activity, ConversationViewHolder conversationviewholder, 
            ConversationContentData conversationcontentdata, boolean flag, int i, boolean flag1) {
        super(activity, conversationviewholder, conversationcontentdata, flag, i, flag1);
        this.adapter = adapter;
    }

    @Override
    public void refresh() {
        adapter.notifyOnUiThread(adapter.activity);
    }
}
