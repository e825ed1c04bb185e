/*
 * Handles the result of an inventory query. A failed query is reported through the activity's
 * complain and stops there. Otherwise the owned purchases are filtered by the activity and handed
 * to its billing helper for batch consumption.
 */
package com.rensario.pro.payment;

import com.rensario.encchat.util.AppLogger;

/**
 * After set-up, the owned purchases that the API confirms are consumed; verification runs off the
 * main thread.
 */
class IabInventoryListener implements QueryInventoryListener {
    final IabActivity activity;

    IabInventoryListener(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
        if (result.isFailure()) {
            this.activity.complain("Failed to query inventory: " + result);
            return;
        }
        AppLogger.logInfo("IabActivity", "onQueryInventoryFinished:inventory:" + inventory);
        // The thread reads activity.billingHelper and activity.inventoryListener when it runs, not
        // when it is created; inventory is final so the inner class can capture it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.billingHelper.consumeMultiAsync(activity.filterConsumable(inventory.getPurchases()), activity.inventoryListener);
            }
        }).start();
    }
}
