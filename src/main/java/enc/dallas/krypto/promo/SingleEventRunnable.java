/*
 * Runnable posted to the UI thread when exactly one campaign is stored; it opens a SINGLE-mode
 * PromoDialog for the list's first entry, so the list must not be empty when it runs.
 */
package enc.dallas.krypto.promo;

import android.app.Activity;

import java.util.ArrayList;

class SingleEventRunnable implements Runnable {
    final PromoEvents promoEvents;
    final Activity activity;
    final ArrayList list;
    final PromoListener listener;

    SingleEventRunnable(PromoEvents promoEvents, final Activity activity, final ArrayList list, final PromoListener listener) {
        this.promoEvents = promoEvents;
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public void run() {
        PromoDialog promoDialog = new PromoDialog(activity, (PromoCampaign) list.get(0));
        promoDialog.setListener(listener);
        promoDialog.show();
    }
}
