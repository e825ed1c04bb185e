/*
 * Holds one notification action for Gson under the JSON keys mode, jid, name and promoEventID.
 * Each constructor sets only some fields, and the others keep their defaults of NA, empty string
 * and -1. The jid constructors leave the promo id at -1, the promo constructor leaves jid empty,
 * and the two-argument constructor also leaves name empty.
 */
package com.rensario.encchat.notification;

import com.google.gson.annotations.SerializedName;

public class ActionItem {

    @SerializedName("mode")
    ActionType mode = ActionType.NA;
    @SerializedName("jid")
    String jid = "";
    @SerializedName("name")
    String name = "";
    /**
     * Stays -1 unless the promo constructor or setPromoEventId supplies an id.
     */
    @SerializedName("promoEventID")
    private int promoEventId = -1;

    public ActionItem(ActionType mode, String jid, String name) {
        this.jid = jid;
        this.name = name;
        this.mode = mode;
    }

    public ActionItem(ActionType mode, int promoEventId, String name) {
        this.mode = mode;
        this.promoEventId = promoEventId;
        this.name = name;
    }


    public int getPromoEventId() {
        return promoEventId;
    }

    public void setPromoEventId(int promoEventId) {
        this.promoEventId = promoEventId;
    }

    public void setMode(ActionType mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ActionType getMode() {
        return mode;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public String getJid() {
        return jid;
    }

    public ActionItem(ActionType mode, String jid) {
        this.mode = mode;
        this.jid = jid;

    }

}
