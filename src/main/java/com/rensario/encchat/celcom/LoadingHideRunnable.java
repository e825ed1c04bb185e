/*
 * Dismisses the phone screen's loading screen on the UI thread; hideLoading posts it only when
 * loadingDialog is non-null.
 */
package com.rensario.encchat.celcom;

class LoadingHideRunnable implements Runnable {
    final CelcomVerificationPhoneActivity activity;
    
    LoadingHideRunnable(final CelcomVerificationPhoneActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        this.activity.loadingDialog.dismissDialog();
    }
}
