/*
 * Click listener whose onClick does nothing; attaching it makes a view clickable without
 * triggering any action.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final ConversationAdapter owner;

    NoOpClickListener(ConversationAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
    }
}
