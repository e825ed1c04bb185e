/*
 * Dismisses the loading dialog held by the given UploadCallback after the request has been handed
 * off.
 */
package com.rensario.encchat.conversation;

/**
 * Upload completion handler.
 */
class UploadDoneRunnable implements Runnable {

    final UploadCallback callback;

    UploadDoneRunnable(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.screen.dismissDialog();
    }
}
