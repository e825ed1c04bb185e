/*
 * On click, calls the static StoreLinks.openLiteStore; neither the clicked view nor the stored
 * fragment is used.
 */
package enc.dallas.krypto.activation;

import android.view.View;

import enc.dallas.edition.StoreLinks;

class PaymentScreenClickListener implements View.OnClickListener {

    PaymentScreenClickListener(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;
    @Override
    public void onClick(View v) {
        StoreLinks.openLiteStore();
    }
}
