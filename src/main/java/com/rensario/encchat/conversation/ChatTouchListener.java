/*
 * Works with the adapter's isEnabled flag to swallow the finger lift that ends a selecting long
 * press, and passes every other touch on to the view.
 */
package com.rensario.encchat.conversation;

import android.view.MotionEvent;
import android.view.View;

class ChatTouchListener implements View.OnTouchListener {
    final ConversationAdapter owner;

    ChatTouchListener(ConversationAdapter owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // SelectLongClickListener sets isEnabled to true. The next ACTION_UP is consumed and
        // clears the flag, so no click follows, and a fresh ACTION_DOWN also clears it, so a stale
        // true never swallows a later gesture.
        if (event.getAction() == MotionEvent.ACTION_UP && this.owner.isEnabled) {
            this.owner.isEnabled = false;
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.owner.isEnabled = false;
            }
            return view.onTouchEvent(event);
        }
        return true;
    }
}
