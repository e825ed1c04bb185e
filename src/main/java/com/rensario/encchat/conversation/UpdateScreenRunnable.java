/*
 * Dismisses the given loading screen's dialog when run; it is the counterpart of
 * ResetScreenRunnable, which shows it.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.ui.screen.LoadingScreen;

/**
 * Dismisses the loading screen dialog.
 */
class UpdateScreenRunnable implements Runnable {

    final ConversationActivity_v3 activity;
    final LoadingScreen screen;

    UpdateScreenRunnable(ConversationActivity_v3 activity, LoadingScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.dismissDialog();
    }
}
