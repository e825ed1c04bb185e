package com.rensario.pro.payment;

/**
 * Callback that receives an inventory query's result and the inventory it filled.
 */
public interface QueryInventoryListener {
    void onQueryInventoryFinished(IabResult iabResult, Inventory inventory);
}
