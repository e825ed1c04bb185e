/*
 * Shows the has_connection_message info dialog over the given verification-code activity when run;
 * as a Runnable it can be handed to runOnUiThread from a worker thread.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class ConnectionErrorToastRunnable implements Runnable {
    final CelcomVerificationCodeActivity activity;
    
    ConnectionErrorToastRunnable(final CelcomVerificationCodeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        Validator.showInfoDialog(this.activity, R.string.has_connection_message);
    }
}
