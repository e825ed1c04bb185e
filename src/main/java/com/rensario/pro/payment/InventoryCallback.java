package com.rensario.pro.payment;

/**
 * Runnable that delivers a finished inventory query's result and inventory to the helper's
 * listener field, read at the time it runs.
 */
class InventoryCallback implements Runnable {
    final BillingHelper helper;
    final IabResult result;
    final Inventory inventory;

    InventoryCallback(BillingHelper helper, IabResult rs, Inventory inv) {
        this.helper = helper;
        this.result = rs;
        this.inventory = inv;
    }

    public void run() {
        helper.listener.onQueryInventoryFinished(result, inventory);
    }
}
