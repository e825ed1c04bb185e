/*
 * Verification record serialized with Gson. Its JSON keys come from the SerializedName
 * annotations: myMsisdn, myImsi and isNumberVerified.
 */
package com.rensario.encchat.chat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

public class SyncState {

    @SerializedName("myMsisdn")
    private String msisdn = null;

    @SerializedName("myImsi")
    private String imsi = null;

    @SerializedName("isNumberVerified")
    private boolean numberVerified = false;

    /**
     * A new state starts unverified; only setNumberVerified changes that.
     */
    public SyncState(String msisdn, String imsi) {
        this.setMsisdn(msisdn);
        this.setImsi(imsi);
    }

    /**
     * Returns null when the text is not valid JSON for this shape, because the syntax error is
     * caught.
     */
    public static SyncState fromJson(String json) {
        Gson gson = new Gson();
        SyncState temp = null;
        try {
            temp = gson.fromJson(json, SyncState.class);

        } catch (JsonSyntaxException ex) {
        }

        return temp;
    }

    /**
     * The output uses the annotated keys, so fromJson can read it back.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void setNumberVerified(boolean numberVerified) {
        this.numberVerified = numberVerified;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public boolean isNumberVerified() {
        return numberVerified;
    }
}
