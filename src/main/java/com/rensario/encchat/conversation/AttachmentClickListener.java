/*
 * Routes a tap on an attachment to the adapter's onMessageAdded, passing the message this listener
 * was built with.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class AttachmentClickListener implements View.OnClickListener {
    final ConversationAdapter owner;
    final ConversationContentData message;

    /**
     * The message is fixed here, so each row needs its own listener instance.
     */
    AttachmentClickListener(ConversationAdapter owner, ConversationContentData message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        this.owner.onMessageAdded(this.message);
    }
}
