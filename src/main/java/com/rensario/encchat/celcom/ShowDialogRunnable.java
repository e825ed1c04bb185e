/*
 * Shows a prepared StatusDialogBuilder when run; the phone screen posts it through runOnUi so that
 * the number_used dialog built on a worker thread appears on the UI thread.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ShowDialogRunnable implements Runnable {
    final CelcomVerificationPhoneActivity activity;
    final StatusDialogBuilder dialog;
    
    ShowDialogRunnable(final CelcomVerificationPhoneActivity activity, final StatusDialogBuilder dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void run() {
        this.dialog.show();
    }
}
