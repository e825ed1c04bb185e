package com.rensario.encchat.conversation;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final ConversationActivity_v3 activity;

    PopupDismissListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        // 8 is View.GONE, so the footer hides whenever the popup closes.
        this.activity.emoticonFooter.setVisibility(8);
    }
}
