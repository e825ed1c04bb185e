/*
 * Binds a video bubble through VideoBubbleBinder. When that binder calls refresh, it calls the
 * owning adapter's notifyOnUiThread with the adapter's activity.
 */
package com.rensario.encchat.conversation;

import android.app.Activity;

class MessageActionTask extends VideoBubbleBinder {
    final ConversationAdapter owner;

    /**
     * Every argument except owner is passed unchanged to the VideoBubbleBinder constructor.
     */
    MessageActionTask(ConversationAdapter owner, Activity activity, ConversationViewHolder holder, ConversationContentData message, boolean clear, int position, boolean invalidate) {
        super(activity, holder, message, clear, position, invalidate);
        this.owner = owner;
    }

    @Override
    public void refresh() {
        this.owner.notifyOnUiThread(this.owner.activity);
    }
}
