package com.rensario.encchat.conversation;

import android.app.Activity;

class ImageRowBinder extends MessageBubbleBinder {
    final ConversationAdapter adapter;

    ImageRowBinder(ConversationAdapter adapter, Activity activity, ConversationViewHolder holder, 
            ConversationContentData message, boolean variant, boolean isMuc) {
        super(activity, holder, message, variant, isMuc);
        this.adapter = adapter;
    }

    /**
     * Redraws the list through the UI thread whenever the bound bubble reports a change.
     */
    @Override
    public void refresh() {
        adapter.notifyOnUiThread(adapter.activity);
    }
}
