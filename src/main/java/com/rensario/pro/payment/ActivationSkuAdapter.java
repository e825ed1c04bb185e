/*
 * Sku list adapter for the activation screen: each click runs the activity's performPurchase for
 * that Sku on a new thread.
 */
package com.rensario.pro.payment;

import android.app.Activity;

class ActivationSkuAdapter extends SkuAdapter {
    final Activation_IAP activity;

    ActivationSkuAdapter(Activation_IAP value, Activity param1, Sku[] listSku) {
        super(param1, listSku);
        this.activity = value;
    }

    public void onSkuClicked(Sku sku) {
        new Thread(new PurchaseStartRunnable(this, sku)).start();
    }
}
