/*
 * Forwards any tap to the adapter's onChanged, ignoring which view was tapped; it holds no other
 * state.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class SendClickListener implements View.OnClickListener {
    final ConversationAdapter owner;

    SendClickListener(ConversationAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.onChanged();
    }
}
