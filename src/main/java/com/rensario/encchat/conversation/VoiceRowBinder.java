package com.rensario.encchat.conversation;

import android.app.Activity;

class VoiceRowBinder extends AudioItemBinder {
    final ConversationAdapter adapter;

    VoiceRowBinder(ConversationAdapter adapter, Activity activity, ConversationViewHolder holder, 
            ConversationContentData message, boolean variant, int messageType, boolean isMuc) {
        super(activity, holder, message, variant, messageType, isMuc);
        this.adapter = adapter;
    }

    /**
     * Only redraws the list through the UI thread. Unlike the location binder, it does not stop
     * the adapter.
     */
    @Override
    public void refresh() {
        adapter.notifyOnUiThread(adapter.activity);
    }
}
