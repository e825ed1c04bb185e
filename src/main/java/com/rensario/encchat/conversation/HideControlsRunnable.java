/*
 * Hides the edit bar but keeps its space, removes the subtitle from the layout, then refreshes
 * chat info; ShowControlsRunnable undoes this.
 */
package com.rensario.encchat.conversation;

import android.view.View;

/**
 * Hide controls.
 */
class HideControlsRunnable implements Runnable {

    final ConversationActivity_v3 activity;

    HideControlsRunnable(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.editBar.setVisibility(View.INVISIBLE);
        activity.subtitleView.setVisibility(View.GONE);
        activity.refreshChatInfo();
    }
}
