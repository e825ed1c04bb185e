/*
 * Routes a long press on a message bubble to the adapter's onMessageRemoved, passing the message
 * fixed at construction.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class BubbleLongClickListener implements View.OnLongClickListener {
    final ConversationAdapter owner;
    final ConversationContentData message;

    BubbleLongClickListener(ConversationAdapter owner, ConversationContentData message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.onMessageRemoved(this.message);
        // Consuming the long press stops a click from also firing for the same gesture.
        return true;
    }
}
