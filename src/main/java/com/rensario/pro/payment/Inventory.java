/*
 * Holds sku details and purchases in two maps, each keyed by sku, so adding a second entry for the
 * same sku replaces the first. The single-item getters return null for an unknown sku. The list
 * getters return new lists built from the current map contents.
 */
package com.rensario.pro.payment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetails;
    Map<String, Purchase> purchases;

    /**
     * Package-private, so inventories are created inside this package and filled through
     * addPurchase and addSkuDetails.
     */
    Inventory() {
        this.skuDetails = new HashMap();
        this.purchases = new HashMap();
    }

    public SkuDetails getSkuDetails(String sku) {
        return (SkuDetails) this.skuDetails.get(sku);
    }

    List<String> getSkus() {
        return new ArrayList(this.purchases.keySet());
    }

    void addPurchase(Purchase p) {
        this.purchases.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        this.skuDetails.put(d.getProductId(), d);
    }

    public Purchase getPurchase(String sku) {
        return (Purchase) this.purchases.get(sku);
    }

    public List<Purchase> getPurchases() {
        return new ArrayList(this.purchases.values());
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    public boolean hasSkuDetails(String sku) {
        return this.skuDetails.containsKey(sku);
    }

    public void removePurchase(String sku) {
        if (this.purchases.containsKey(sku)) {
            this.purchases.remove(sku);
        }
    }

    /**
     * Scans every purchase and keeps the skus whose item type equals itemType exactly. The result
     * follows HashMap iteration order, so its order is unspecified.
     */
    List<String> getSkusOfType(String itemType) {
        List ret = new ArrayList();
        Iterator iterator = this.purchases.values().iterator();
        while (iterator.hasNext()) {
            Purchase p = (Purchase) iterator.next();
            if (p.getItemType().equals(itemType)) {
                ret.add(p.getSku());
            }
        }
        return ret;
    }
}
