/*
 * Callback that receives which button the user pressed on a promo dialog.
 */
package enc.dallas.krypto.promo;

public interface PromoListener {
    void onPromoAction(PromoAction action);
}
