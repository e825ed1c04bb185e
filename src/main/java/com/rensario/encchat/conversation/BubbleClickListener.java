/*
 * Routes a tap on a message bubble to the adapter's onMessageAdded, passing the message fixed when
 * this listener was built.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class BubbleClickListener implements View.OnClickListener {
    final ConversationAdapter owner;
    final ConversationContentData message;

    BubbleClickListener(ConversationAdapter owner, ConversationContentData message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        this.owner.onMessageAdded(this.message);
    }
}
