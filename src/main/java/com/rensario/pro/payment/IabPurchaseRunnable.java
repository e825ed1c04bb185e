/*
 * When run, puts the purchase's raw store JSON, unchanged, into the activity's textView1; it
 * touches a view, so Android requires running it on the UI thread.
 */
package com.rensario.pro.payment;

import android.widget.TextView;

import com.rensario.encchat.app.R;

/**
 * Shows the purchase being verified on the test purchase screen.
 */
class IabPurchaseRunnable implements Runnable {
    final IabActivity activity;
    final Purchase purchase;

    IabPurchaseRunnable(IabActivity activity, Purchase purchase) {
        this.activity = activity;
        this.purchase = purchase;
    }

    @Override
    public void run() {
        ((TextView) this.activity.findViewById(R.id.textView1)).setText(this.purchase.getOriginalJson());
    }
}
