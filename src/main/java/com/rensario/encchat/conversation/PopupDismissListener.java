/*
 * Dismiss callback for a popup window that hides the conversation activity's emoticon footer.
 */
package com.rensario.encchat.conversation;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final ConversationActivity_v3 activity;

    PopupDismissListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // The footer hides whenever the popup closes.
        this.activity.emoticonFooter.setVisibility(View.GONE);
    }
}
