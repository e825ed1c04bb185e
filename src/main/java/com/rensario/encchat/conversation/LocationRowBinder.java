package com.rensario.encchat.conversation;

import android.app.Activity;

class LocationRowBinder extends LocationBubbleBinder {
    final ConversationAdapter adapter;

    LocationRowBinder(ConversationAdapter adapter, Activity activity, ConversationViewHolder holder, 
            ConversationContentData message, boolean variant, boolean isMuc) {
        super(activity, holder, message, variant, isMuc);
        this.adapter = adapter;
    }

    /**
     * Redraws the list through the UI thread and then stops the adapter, which the voice and image
     * row binders do not do.
     */
    @Override
    public void refresh() {
        adapter.notifyOnUiThread(adapter.activity);
        adapter.onStop();
    }
}
