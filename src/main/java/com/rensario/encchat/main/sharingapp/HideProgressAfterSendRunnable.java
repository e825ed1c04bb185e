/*
 * Dismisses the callback's loading dialog; SharingCallback posts it to the UI thread after a file
 * message is sent.
 */
package com.rensario.encchat.main.sharingapp;

class HideProgressAfterSendRunnable implements Runnable {
    final SharingCallback callback;
    
    HideProgressAfterSendRunnable(SharingCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        callback.dialog.dismissDialog();
    }
}
