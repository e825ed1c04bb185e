/*
 * On long press, passes the message to the adapter's onMessageRemoved and raises the adapter's
 * isEnabled flag, leaving the event unconsumed.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class SelectLongClickListener implements View.OnLongClickListener {
    final ConversationAdapter owner;
    final ConversationContentData message;

    SelectLongClickListener(ConversationAdapter owner, ConversationContentData message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public boolean onLongClick(View view) {
        this.owner.onMessageRemoved(this.message);
        // ChatTouchListener sees this flag and swallows the matching ACTION_UP, so releasing the
        // long press does not also count as a click.
        this.owner.isEnabled = true;
        return false;
    }
}
