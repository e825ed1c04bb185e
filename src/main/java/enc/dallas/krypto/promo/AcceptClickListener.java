/*
 * Handles the promo dialog's accept button: it runs acceptPromo, reports ACCEPT to any registered
 * listener, and only then dismisses the dialog.
 */
package enc.dallas.krypto.promo;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {
    final PromoDialog promoDialog;

    AcceptClickListener(PromoDialog promoDialog) {
        this.promoDialog = promoDialog;
    }

    @Override
    public void onClick(View view) {
        promoDialog.acceptPromo();
        if (promoDialog.listener != null) {
            promoDialog.listener.onPromoAction(PromoAction.ACCEPT);
        }
        promoDialog.dialog.dismiss();
    }
}
