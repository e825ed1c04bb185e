/*
 * Makes the edit bar and subtitle visible again and refreshes chat info; this undoes
 * HideControlsRunnable.
 */
package com.rensario.encchat.conversation;

import android.view.View;

/**
 * Show controls.
 */
class ShowControlsRunnable implements Runnable {

    final ConversationActivity_v3 activity;

    ShowControlsRunnable(ConversationActivity_v3 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.editBar.setVisibility(View.VISIBLE);
        activity.subtitleView.setVisibility(View.VISIBLE);
        activity.refreshChatInfo();
    }
}
