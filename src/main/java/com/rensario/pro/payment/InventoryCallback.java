package com.rensario.pro.payment;

class InventoryCallback implements Runnable {
    final IabHelper helper;
    final IabResult result;
    final Inventory inventory;

    InventoryCallback(IabHelper helper, IabResult rs, Inventory inv) {
        this.helper = helper;
        this.result = rs;
        this.inventory = inv;
    }

    public void run() {
        helper.listener.onQueryInventoryFinished(result, inventory);
    }
}
