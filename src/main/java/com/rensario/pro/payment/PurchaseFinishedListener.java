package com.rensario.pro.payment;

/**
 * Callback that receives a purchase's result and the purchase itself.
 */
public interface PurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult iabResult, Purchase purchase);
}
