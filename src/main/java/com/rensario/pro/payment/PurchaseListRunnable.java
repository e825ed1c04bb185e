package com.rensario.pro.payment;

import java.util.List;

/**
 * Background step of the inventory flow. It runs the purchases through the activity's
 * filterConsumable, stores the outcome on the listener, then hands off to the UI thread.
 */
class PurchaseListRunnable implements Runnable {
    final InventoryQueryListener outer;
    final List purchases;


    PurchaseListRunnable(InventoryQueryListener value, List purchaseList) {
        this.outer = value;
        this.purchases = purchaseList;
    }

    public void run() {
        this.outer.purchases = this.outer.activity.filterConsumable(this.purchases);
        if (this.outer.activity != null) {
            this.outer.activity.runOnUiThread(new PurchaseListUiRunnable(this));
        }
    }
}
