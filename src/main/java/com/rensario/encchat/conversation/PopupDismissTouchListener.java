/*
 * Touch listener that dismisses the sticker popup if it is showing; it returns false, so the touch
 * is not consumed and the view still handles it.
 */
package com.rensario.encchat.conversation;

import android.view.MotionEvent;
import android.view.View;

class PopupDismissTouchListener implements View.OnTouchListener {
    private final ConversationActivity_v3 activity;

    PopupDismissTouchListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (activity.stickerPopup.isShowing())
            activity.stickerPopup.dismiss();
        return false;
    }
}
