/*
 * Parses one sku's JSON text into fields and keeps the raw text for toString. Missing keys do not
 * throw, because optString is used. Text that is not a JSON object makes the constructor throw
 * JSONException.
 */
package com.rensario.pro.payment;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String description;
    String itemType;
    String json;
    String price;
    String productId;
    String title;
    String type;

    /**
     * The one-argument form sets itemType to "inapp".
     */
    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this("inapp", jsonSkuDetails);
    }

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        // type comes from the JSON and is separate from itemType, which the caller supplies;
        // getType returns the JSON value.
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return this.productId;
    }

    public String getType() {
        return this.type;
    }

    public String getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
