/*
 * Stand-in for the app store's in-app billing service (outside code that can't be had here).
 * Billing is supported and the catalogue is the app's own, but nothing is ever bought: the store
 * declines every purchase flow with an error and no purchase. A purchase exists only when a test
 * adds one with addPurchase.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ERROR = 6;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    /** Each entry: item type, purchase JSON, signature. */
    private static final List<String[]> purchases = new ArrayList<String[]>();

    private BillingService() {
    }

    /** For tests only: the store reports this purchase as owned from now on. */
    public static synchronized void addPurchase(String itemType, String purchaseJson, String signature) {
        purchases.add(new String[]{itemType, purchaseJson, signature});
    }

    public static int isBillingSupported(String itemType) {
        return RESULT_OK;
    }

    public static synchronized List<String[]> getPurchases(String itemType) {
        List<String[]> owned = new ArrayList<String[]>();
        for (String[] purchase : purchases) {
            if (purchase[0].equals(itemType)) {
                owned.add(purchase);
            }
        }
        return owned;
    }

    /** The buy screen of the store: nothing can be paid here, so it declines with an error. */
    public static int buy(String sku, String itemType, String developerPayload) {
        return RESULT_ERROR;
    }

    public static synchronized int consume(String purchaseToken) {
        for (String[] purchase : purchases) {
            if (purchase[1].contains("\"" + purchaseToken + "\"")) {
                purchases.remove(purchase);
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
