package com.rensario.pro.payment;

import com.rensario.encchat.app.R;
import com.rensario.encchat.app.Validator;

/**
 * Tells the user that a purchase could not be verified.
 */
class IabErrorPopupRunnable implements Runnable {
    final IabActivity activity;

    IabErrorPopupRunnable(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Validator.showInfoDialog(this.activity, R.string.iap_verify_failed);
    }
}
