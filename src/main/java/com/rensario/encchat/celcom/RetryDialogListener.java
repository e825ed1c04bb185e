/*
 * Dialog button handler that sends the user back to phone verification, whichever button was
 * pressed, without dismissing the dialog itself.
 */
package com.rensario.encchat.celcom;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
    final CelcomVerificationCodeActivity activity;
    
    RetryDialogListener(CelcomVerificationCodeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.openPhoneVerification();
    }
}
