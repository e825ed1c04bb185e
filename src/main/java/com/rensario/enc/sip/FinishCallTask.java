/*
 * Runnable that closes the outgoing-call screen; if the device has no network connection, it first
 * shows a short toast asking the user to call again.
 */
package com.rensario.enc.sip;

import android.widget.Toast;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class FinishCallTask implements Runnable {
    final OutGoingCallActivity activity;

    FinishCallTask(OutGoingCallActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (!Validator.isNetworkConnected(this.activity.getApplicationContext())) {
            Toast.makeText(this.activity, R.string.no_connection_call_again, Toast.LENGTH_SHORT).show();
        }
        // Finishes in both cases; the toast only adds an explanation when offline.
        this.activity.finish();
    }
}
