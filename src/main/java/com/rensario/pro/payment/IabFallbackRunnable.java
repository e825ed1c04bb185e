/*
 * Same check for IabActivity: it shows the progress dialog only while processReady is still false.
 */
package com.rensario.pro.payment;

class IabFallbackRunnable implements Runnable {
    final IabActivity activity;

    IabFallbackRunnable(IabActivity value) {
        this.activity = value;
    }

    public void run() {
        if (!this.activity.processReady) {
            this.activity.progressDialog.showDialog();
        }
    }
}
