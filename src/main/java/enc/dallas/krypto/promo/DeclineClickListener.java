/*
 * Handles the promo dialog's decline button: it runs declinePromo, reports DECLINE to any
 * registered listener, and only then dismisses the dialog.
 */
package enc.dallas.krypto.promo;

import android.view.View;

class DeclineClickListener implements View.OnClickListener {
    final PromoDialog promoDialog;

    DeclineClickListener(PromoDialog promoDialog) {
        this.promoDialog = promoDialog;
    }

    @Override
    public void onClick(View view) {
        promoDialog.declinePromo();
        if (promoDialog.listener != null) {
            promoDialog.listener.onPromoAction(PromoAction.DECLINE);
        }
        promoDialog.dialog.dismiss();
    }
}
