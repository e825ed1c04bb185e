/*
 * Shows the CODE_OTP_EXPIRED info dialog over the verification-code activity; VerifyCodeRunnable
 * posts it to the UI thread for status 6004.
 */
package com.rensario.encchat.celcom;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class OtpExpiredToastRunnable implements Runnable {
    final VerifyCodeRunnable verifyTask;
    
    OtpExpiredToastRunnable(final VerifyCodeRunnable verifyTask) {
        this.verifyTask = verifyTask;
    }
    
    @Override
    public void run() {
        Validator.showInfoDialog(this.verifyTask.activity, R.string.CODE_OTP_EXPIRED);
    }
}
