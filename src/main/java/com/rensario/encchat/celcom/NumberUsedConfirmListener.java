/*
 * Handles the Yes button of the number_used dialog. It holds the parsed number and the digits-only
 * string, and on click starts a new thread running NumberUsedConfirmRunnable, so the login request
 * in handleNumberCheckResult stays off the UI thread and hides the loading screen when it ends.
 */
package com.rensario.encchat.celcom;

import android.content.DialogInterface;

import com.google.i18n.phonenumbers.Phonenumber;

class NumberUsedConfirmListener implements DialogInterface.OnClickListener {
    final CelcomVerificationPhoneActivity activity;
    final Phonenumber.PhoneNumber number;
    final String phoneNumber;
    
    NumberUsedConfirmListener(final CelcomVerificationPhoneActivity activity, final Phonenumber.PhoneNumber number, final String phoneNumber) {
        this.activity = activity;
        this.number = number;
        this.phoneNumber = phoneNumber;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        new Thread(new NumberUsedConfirmRunnable(this)).start();
    }
}
