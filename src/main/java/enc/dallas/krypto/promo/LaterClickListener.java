/*
 * Handles the "later" button: it records now as the last-shown time, so
 * showPromoDialogWithListener skips prompts for the rest of that day.
 */
package enc.dallas.krypto.promo;

import android.view.View;

class LaterClickListener implements View.OnClickListener {
    final PromoDialog promoDialog;

    LaterClickListener(PromoDialog promoDialog) {
        this.promoDialog = promoDialog;
    }

    @Override
    public void onClick(View view) {
        promoDialog.markShownToday();
        if (promoDialog.listener != null) {
            promoDialog.listener.onPromoAction(PromoAction.LATER);
        }
        promoDialog.dialog.dismiss();
    }
}
