/*
 * Runs on the UI thread after a failed friend request and first dismisses the loading dialog.
 * Error codes "4095" and "4093" show a short unavailable-request toast, and any other code shows
 * the connection info dialog.
 */
package com.rensario.enc.sip;

import android.widget.Toast;

import com.rensario.encchat.app.R;

class FriendRequestResultRunnable implements Runnable {

    final FriendRequestCallback callback;
    final String errorCode;

    FriendRequestResultRunnable(FriendRequestCallback callback, String errorCode) {
        this.callback = callback;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {

        callback.task.dialog.dismissDialog();

        // Codes are compared as strings, so a null errorCode falls into the any-other-code branch.
        if (!String.valueOf(4095).equals(errorCode) &&
                !String.valueOf(4093).equals(errorCode)) {

            callback.task.callManager.showConnectionRestoredMessage(callback.task.activity);

        } else {

            String message = callback.task.activity.getString(R.string.unavailable_request);
            Toast.makeText(callback.task.activity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
