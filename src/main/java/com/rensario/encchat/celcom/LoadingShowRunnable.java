/*
 * Runs on the UI thread, creating the phone screen's loading screen on first use and showing it.
 * The instance stays in loadingDialog, so later shows and hides reuse it.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.ui.screen.LoadingScreen;

class LoadingShowRunnable implements Runnable {
    final CelcomVerificationPhoneActivity activity;
    
    LoadingShowRunnable(final CelcomVerificationPhoneActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        if (this.activity.loadingDialog == null) {
            this.activity.loadingDialog = new LoadingScreen(this.activity);
        }
        this.activity.loadingDialog.showDialog();
    }
}
