/*
 * Shows the activation screen's progress dialog, but only if processReady is still false when this
 * runs.
 */
package com.rensario.pro.payment;

class FallbackRunnable implements Runnable {
    final Activation_IAP activity;

    FallbackRunnable(Activation_IAP value) {
        this.activity = value;
    }

    public void run() {
        if (!this.activity.processReady) {
            this.activity.progressDialog.showDialog();
        }
    }
}
