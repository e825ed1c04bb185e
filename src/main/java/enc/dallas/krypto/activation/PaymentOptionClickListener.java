/*
 * On click, creates a fresh PromoEvents and passes the fragment to its openTrialExtension; the
 * clicked view is not used.
 */
package enc.dallas.krypto.activation;

import android.view.View;

import enc.dallas.krypto.promo.PromoEvents;

class PaymentOptionClickListener implements View.OnClickListener {

    PaymentOptionClickListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;
    @Override
    public void onClick(View v) {
        PromoEvents events = new PromoEvents();
        events.openTrialExtension(fragment);
    }
}
