/*
 * Shows the CODE_OTP_NOT_MATCHED info dialog over the verification-code activity;
 * VerifyCodeRunnable posts it to the UI thread for status 6002.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class OtpNotMatchedToastRunnable implements Runnable {
    final VerifyCodeRunnable verifyTask;
    
    OtpNotMatchedToastRunnable(final VerifyCodeRunnable verifyTask) {
        this.verifyTask = verifyTask;
    }
    
    @Override
    public void run() {
        Validator.showInfoDialog(this.verifyTask.activity, R.string.CODE_OTP_NOT_MATCHED);
    }
}
