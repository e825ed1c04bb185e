/*
 * Shows the given loading screen's dialog when run; UpdateScreenRunnable dismisses the same
 * screen's dialog.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.ui.screen.LoadingScreen;

/**
 * Shows a dialog on the loading screen.
 */
class ResetScreenRunnable implements Runnable {

    final ConversationActivity_v3 activity;
    final LoadingScreen screen;

    ResetScreenRunnable(ConversationActivity_v3 activity, LoadingScreen screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void run() {
        screen.showDialog();
    }
}
