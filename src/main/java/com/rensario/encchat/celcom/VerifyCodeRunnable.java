/*
 * Checks the entered code with the server on a worker thread. The trimmed text of verifyCodeField
 * goes to verifyOtpWithServer. Status 0 completes verification, 6002 and 6004 post the not-matched
 * and expired dialogs, and any other status posts the connection dialog. The loading screen is
 * hidden after every branch.
 */
package com.rensario.encchat.celcom;

class VerifyCodeRunnable implements Runnable {
    final CelcomVerificationCodeActivity activity;
    
    VerifyCodeRunnable(final CelcomVerificationCodeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run() {
        final String otp = activity.verifyCodeField.getText().toString().trim();
        final int result = activity.verifyOtpWithServer(otp);
        switch (result) {
            case 0:
                activity.completeVerification();
                break;
            case 6002:
                activity.runOnUiThread(new OtpNotMatchedToastRunnable(this));
                break;
            case 6004:
                activity.runOnUiThread(new OtpExpiredToastRunnable(this));
                break;
            default:
                activity.runOnUiThread(new VerifyErrorToastRunnable(this));
                break;
        }
        activity.hideLoading();
    }
}
