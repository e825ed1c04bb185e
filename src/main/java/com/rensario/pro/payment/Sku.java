/*
 * Builds an array of products from the API's JSON list, one per element and in the same order;
 * isSubscription compares the stored type with the helper's subscription type.
 */
package com.rensario.pro.payment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product on sale, as the API's product list gives it.
 */
public class Sku {
    public String skuId;
    public String name;
    public String price;
    public String currency;
    String type;

    public static Sku[] fromJsonArray(JSONArray array) throws JSONException {
        Sku[] list = new Sku[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Sku sku = new Sku();
            // skuId is required: a missing key throws JSONException and no array is returned. The
            // other fields default to empty strings.
            sku.skuId = o.getString("skuId");
            sku.name = o.optString("name");
            sku.price = o.optString("price");
            sku.currency = o.optString("currency");
            // An element with no type counts as an in-app item, so isSubscription is false for it.
            sku.type = o.optString("type", BillingHelper.ITEM_TYPE_INAPP);
            list[i] = sku;
        }
        return list;
    }

    public boolean isSubscription() {
        return BillingHelper.ITEM_TYPE_SUBS.equals(type);
    }

    @Override
    public String toString() {
        return skuId + " " + price + " " + currency;
    }
}
