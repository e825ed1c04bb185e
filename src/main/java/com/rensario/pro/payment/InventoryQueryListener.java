/*
 * Handles the inventory query for the activation screen. On failure it calls complain. On success
 * it starts a thread that filters the owned purchases and consumes them. In both cases the process
 * is marked ready without waiting for that thread.
 */
package com.rensario.pro.payment;

import java.util.List;

import com.rensario.encchat.util.AppLogger;

class InventoryQueryListener implements QueryInventoryListener {
    final Activation_IAP activity;
    /**
     * Written by PurchaseListRunnable on its background thread and read afterwards by
     * PurchaseListUiRunnable on the UI thread.
     */
    List<Purchase> purchases;

    InventoryQueryListener(Activation_IAP value) {
        this.activity = value;
    }

    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            this.activity.complain("Failed to query inventory: " + result);
            this.activity.setProcessReady(true);
            return;
        }
        AppLogger.logInfo("Activation_IAP", "onQueryInventoryFinished:inventory:" + inventory);
        List<Purchase> purchaseList = inventory.getPurchases();
        if (purchaseList != null) {
            AppLogger.logInfo("Activation_IAP", "purchaseList111:" + purchaseList);
            new Thread(new PurchaseListRunnable(this, purchaseList)).start();
            AppLogger.logInfo("Activation_IAP", "purchaseList222:" + purchaseList);
        }
        this.activity.setProcessReady(true);
    }
}
