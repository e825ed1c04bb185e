/*
 * Handles the end of a purchase on the activation screen. A failed purchase is passed to complain,
 * the helper's async operation is ended if a helper exists, and an error popup is chosen from the
 * response code. A successful purchase is first handed to consumePurchase. If canConsume then
 * accepts it, it is consumed asynchronously with the activity's consumeListener.
 */
package com.rensario.pro.payment;

import com.rensario.encchat.util.AppLogger;

class ActivationPurchaseListener implements PurchaseFinishedListener {

    final Activation_IAP activity;

    ActivationPurchaseListener(Activation_IAP value) {
        this.activity = value;
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        AppLogger.logInfo("Activation_IAP", "onIabPurchaseFinished:purchase:" + purchase);
        if (result.isFailure()) {
            AppLogger.logInfo("Activation_IAP", "result" + result);
            this.activity.complain("Error purchasing: " + result);
            if (this.activity.billingHelper != null) {
                this.activity.billingHelper.endAsyncOperation();
            }
            int resultId = result.getResponse();
            // Response 7 shows the duplicate error, responses 1 and -1005 show no popup at all,
            // and every other failure code shows the generic popup.
            if (resultId == 7) {
                this.activity.displayDuplicateError();
                AppLogger.logInfo("Activation_IAP", "33333333333333333333333333");
                AppLogger.logInfo("Activation_IAP", "33333333333333333333333333");
            } else if (resultId != 1 && resultId != -1005) {
                this.activity.displayPopupError();
                AppLogger.logInfo("Activation_IAP", "7878787878787878");
            }
            AppLogger.logInfo("Activation_IAP", "response" + resultId);
        } else {
            AppLogger.logInfo("Activation_IAP", "onIabPurchaseFinished:purchase:" + purchase);
            this.activity.consumePurchase(purchase);
            if (this.activity.canConsume(purchase)) {
                this.activity.billingHelper.consumeAsync(purchase, this.activity.consumeListener);
            } else {
                this.activity.displayPopupError();
            }
        }
    }
}
