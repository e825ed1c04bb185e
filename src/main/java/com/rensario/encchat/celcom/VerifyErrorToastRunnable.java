/*
 * Shows the has_connection_message info dialog over the verification-code activity;
 * VerifyCodeRunnable posts it for any status other than 0, 6002 or 6004.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class VerifyErrorToastRunnable implements Runnable {
    final VerifyCodeRunnable verifyTask;
    
    VerifyErrorToastRunnable(final VerifyCodeRunnable verifyTask) {
        this.verifyTask = verifyTask;
    }
    
    @Override
    public void run() {
        Validator.showInfoDialog(this.verifyTask.activity, R.string.has_connection_message);
    }
}
