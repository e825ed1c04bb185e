/*
 * Estimates the on-screen keyboard height on each layout pass.
 */
package com.rensario.encchat.conversation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ConversationActivity_v3 activity;
    final View view;

    KeyboardLayoutListener(ConversationActivity_v3 activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.view.getWindowVisibleDisplayFrame(r);
        int screenHeight = this.view.getRootView().getHeight();
        // The height hidden below the visible frame: a 1920 px root with the frame ending at 1100
        // gives 820, and 0 when nothing covers it.
        int heightDiff = screenHeight - r.bottom;
        // retryCount holds the previous difference, so a fall of more than 50 px, such as 820 to
        // 0, dismisses the sticker popup.
        if (this.activity.retryCount - heightDiff > 50) {
            this.activity.stickerPopup.dismiss();
        }
        this.activity.retryCount = heightDiff;
        if (heightDiff > 100) {
            ConversationActivity_v3.setFooterHeightStatic(this.activity, heightDiff);
        }
    }
}
