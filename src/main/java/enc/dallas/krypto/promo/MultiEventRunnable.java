/*
 * Runnable posted to the UI thread when more than one campaign is stored; it builds a MULTI-mode
 * PromoDialog with no campaign attached, sets the listener and shows it.
 */
package enc.dallas.krypto.promo;

import android.app.Activity;

class MultiEventRunnable implements Runnable {
    final PromoEvents promoEvents;
    final Activity activity;
    final PromoListener listener;

    MultiEventRunnable(PromoEvents promoEvents, final Activity activity, final PromoListener listener) {
        this.promoEvents = promoEvents;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        PromoDialog promoDialog = new PromoDialog(activity);
        promoDialog.setListener(listener);
        promoDialog.show();
    }
}
