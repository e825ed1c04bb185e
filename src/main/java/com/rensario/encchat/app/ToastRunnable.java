/*
 * Shows one short toast of the stored message on the stored activity. AddContactRunnable posts it
 * through runOnUiThread because a Toast needs a thread with a Looper, normally the UI thread.
 */
package com.rensario.encchat.app;

import android.app.Activity;
import android.widget.Toast;

class ToastRunnable implements Runnable {
        final AddContactRunnable addContactRunnable;

        ToastRunnable(AddContactRunnable a, Activity activity, String message) {
            addContactRunnable = a;
            this.activity = activity;
            this.message = message;
        }

        public void run() {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }

        final Activity activity;
        final String message;
    }
