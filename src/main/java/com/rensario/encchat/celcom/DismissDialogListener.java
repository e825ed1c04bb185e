/*
 * Handles the No button of the number_used dialog. It hides the loading screen that
 * PhoneNumberCheckRunnable left showing and closes the dialog without contacting the server.
 */
package com.rensario.encchat.celcom;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final CelcomVerificationPhoneActivity activity;
    
    DismissDialogListener(final CelcomVerificationPhoneActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        this.activity.hideLoading();
        dialog.dismiss();
    }
}
