/*
 * Purchase callback for IabActivity. A failure is passed to complain, ends the helper's async
 * operation when a helper exists, and always shows the error popup. A success is passed to
 * consumeOrRetry.
 */
package com.rensario.pro.payment;

import com.rensario.encchat.util.AppLogger;

class IabPurchaseListener implements PurchaseFinishedListener {
    final IabActivity activity;

    IabPurchaseListener(IabActivity value) {
        this.activity = value;
    }

    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
        AppLogger.logInfo("JuzCoins", "onIabPurchaseFinished:purchase:" + purchase);
        if (result.isFailure()) {
            this.activity.complain("Error purchasing: " + result);
            if (this.activity.billingHelper != null) {
                this.activity.billingHelper.endAsyncOperation();
            }
            // Unlike the activation listener, this one checks no response code, so every failure
            // shows the popup.
            this.activity.displayPopupError();
            AppLogger.logInfo("IabActivity", "22222222222222222222");
            return;
        }
        AppLogger.logInfo("JuzCoins", "onIabPurchaseFinished:purchase:" + purchase);
        this.activity.consumeOrRetry(purchase);
    }
}
