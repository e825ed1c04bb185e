/*
 * Dismisses the UploadCallback's loading dialog after a failure and shows a short error toast only
 * when the error text is exactly "Cancel"; any other error, or null, stays silent.
 */
package com.rensario.encchat.conversation;

import android.widget.Toast;

import com.rensario.encchat.app.R;

/**
 * Upload failure toast runnable.
 */
class UploadFailToastRunnable implements Runnable {

    final UploadCallback callback;
    final String message;

    UploadFailToastRunnable(UploadCallback callback, String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        callback.screen.dismissDialog();
        if (message != null && message.equals("Cancel")) {
            Toast.makeText(callback.activity.context, R.string.brc_error_msg, Toast.LENGTH_SHORT).show();
        }
    }
}
