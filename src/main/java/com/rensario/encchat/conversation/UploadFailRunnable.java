/*
 * Dismisses the UploadCallback's loading dialog when a one-to-one send is refused because of the
 * contact's state.
 */
package com.rensario.encchat.conversation;

/**
 * Upload failure handler.
 */
class UploadFailRunnable implements Runnable {

    final UploadCallback callback;

    UploadFailRunnable(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.screen.dismissDialog();
    }
}
