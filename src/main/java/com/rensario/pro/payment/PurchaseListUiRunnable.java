package com.rensario.pro.payment;

import com.rensario.encchat.util.AppLogger;

/**
 * UI-thread step: when filtering left a non-null list, it starts a batch consume of that list,
 * with the activity's inventoryListener as the completion callback.
 */
class PurchaseListUiRunnable implements Runnable {
    final PurchaseListRunnable task;

    PurchaseListUiRunnable(PurchaseListRunnable value) {
        this.task = value;
    }

    public void run() {
        if (this.task.outer.purchases != null) {
            this.task.outer.activity.billingHelper.consumeMultiAsync(this.task.outer.purchases, this.task.outer.activity.inventoryListener);
            AppLogger.logInfo("Activation_IAP", "purchaseListAfterconfirm:" + this.task.outer.purchases);
        }
    }
}
