package com.rensario.pro.payment;

import android.widget.TextView;

import com.rensario.encchat.app.R;

/**
 * Shows the API's answer to the purchase verification on the test purchase screen.
 */
class IabResponseRunnable implements Runnable {
    final IabActivity activity;
    final String response;

    IabResponseRunnable(IabActivity activity, String response) {
        this.activity = activity;
        this.response = response;
    }

    @Override
    public void run() {
        ((TextView) this.activity.findViewById(R.id.textView2)).setText(this.response);
    }
}
