/*
 * Dialog button handler that dismisses the dialog, then runs the verification request again on a
 * new thread through ResendRunnable.
 */
package com.rensario.encchat.celcom;

import android.content.DialogInterface;

class ResendClickListener implements DialogInterface.OnClickListener {
    final CelcomVerificationCodeActivity activity;
    
    ResendClickListener(CelcomVerificationCodeActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new Thread(new ResendRunnable(this)).start();
    }
}
