/*
 * Dismisses the callback's loading dialog; SharingCallback posts it to the UI thread from
 * onFailed.
 */
package com.rensario.encchat.main.sharingapp;

class HideProgressAfterUiRunnable implements Runnable {
    final SharingCallback callback;
    
    HideProgressAfterUiRunnable(SharingCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        callback.dialog.dismissDialog();
    }
}
