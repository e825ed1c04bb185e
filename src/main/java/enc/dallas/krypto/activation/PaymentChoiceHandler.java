/*
 * Promo listener that reacts only to the LATER action, by asking the fragment to show its
 * account-expired dialog; every other action is ignored.
 */
package enc.dallas.krypto.activation;

import enc.dallas.krypto.promo.PromoAction;
import enc.dallas.krypto.promo.PromoListener;

class PaymentChoiceHandler implements PromoListener {

    PaymentChoiceHandler(PaymentScreenFragment fragment) {
        this.fragment = fragment;
    }

    final PaymentScreenFragment fragment;

    @Override
    public void onPromoAction(PromoAction action) {
        switch(action){
            case LATER:
                fragment.showAccountExpiredDialog();
                break;
        }
    }
}
