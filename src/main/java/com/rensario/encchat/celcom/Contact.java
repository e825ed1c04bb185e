/*
 * Plain contact record whose fields Gson serializes under the keys id, nationalNumber, countryCode
 * and name.
 */
package com.rensario.encchat.celcom;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Contact {

    @SerializedName("id")
    protected String contactId;

    @SerializedName("nationalNumber")
    protected String nationalNumber;

    @SerializedName("countryCode")
    protected String countryCode;

    @SerializedName("name")
    protected String contactName;

    public Contact(final String id, final String name, final String number, final String country) {
        contactId = id;
        contactName = name;
        nationalNumber = number;
        countryCode = country;
    }

    /**
     * Prefixes a plus to the stored parts, for example country "44" and number "7700900123" give
     * "+447700900123"; a null field appears as the text null.
     */
    public String getInternationalNumber() {
        return "+" + countryCode + nationalNumber;
    }

    public String getName() {
        return contactName;
    }

    @Override
    public String toString() {
        final Gson gson = new Gson();
        final String jsonString = gson.toJson(this);
        return jsonString;
    }
}
