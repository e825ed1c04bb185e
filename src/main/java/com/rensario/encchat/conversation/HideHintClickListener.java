/*
 * Click handler that sets the top popup view to GONE, except while isKsChat is set, when clicks
 * leave the view unchanged.
 */
package com.rensario.encchat.conversation;

import android.view.View;

class HideHintClickListener implements View.OnClickListener {
    private final ConversationActivity_v3 activity;

    HideHintClickListener(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (!activity.isKsChat)
            activity.topPopupView.setVisibility(View.GONE);
    }
}
