package com.rensario.pro.payment;

/**
 * Runnable that starts the purchase of one Sku through the adapter's activity. The adapter runs it
 * on a new thread, off the UI thread.
 */
class PurchaseStartRunnable implements Runnable {
    final ActivationSkuAdapter outer;
    final Sku sku;

    PurchaseStartRunnable(ActivationSkuAdapter value, Sku value2) {
        this.outer = value;
        this.sku = value2;
    }

    public void run() {
        this.outer.activity.performPurchase(this.sku);
    }
}
