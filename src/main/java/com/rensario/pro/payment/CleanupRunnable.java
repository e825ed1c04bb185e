package com.rensario.pro.payment;

/**
 * Runnable that dismisses the activation screen's progress dialog, the counterpart of
 * FallbackRunnable, which shows it.
 */
class CleanupRunnable implements Runnable {
    final Activation_IAP activity;

    CleanupRunnable(Activation_IAP value) {
        this.activity = value;
    }

    public void run() {
        this.activity.progressDialog.dismissDialog();
    }
}
