/*
 * Dismisses the callback's loading dialog; SharingCallback posts it to the UI thread after
 * sendWithoutFile sends its message.
 */
package com.rensario.encchat.main.sharingapp;

class HideProgressAfterTextRunnable implements Runnable {
    final SharingCallback callback;
    
    HideProgressAfterTextRunnable(SharingCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        callback.dialog.dismissDialog();
    }
}
