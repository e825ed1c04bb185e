/*
 * Displays an already built status dialog when run, so code running off the UI thread can post the
 * show step there.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ShowPromptRunnable implements Runnable {
    final CelcomVerificationCodeActivity activity;
    final StatusDialogBuilder dialog;
    
    ShowPromptRunnable(CelcomVerificationCodeActivity activity, StatusDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        this.dialog.show();
    }
}
