/*
 * Maps a ContactRecord onto JSON fields for identity, profile, keys and request data, and moves
 * that payload to and from an encrypted string. The ContactRecord constructor derives the type,
 * state and request codes through the resolve helpers and appends a host suffix to the JID.
 * toEncryptedString serializes with Gson and encrypts through ContactSync. fromEncrypted decrypts
 * and parses, then normalizeFields swaps null strings for empty ones, trims the JID to its user
 * part and sets isApproved.
 */
package com.rensario.encchat.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;

class ContactPayload {

    /**
     * Marked transient, so Gson neither writes nor reads it; only normalizeFields sets it, from
     * contactState.
     */
    public transient boolean isApproved;
    @SerializedName("REQUEST_CONTENT")
    public String requestContent = "";
    @SerializedName("JID")
    public String jid;
    @SerializedName("MASKING_ID")
    public String maskingId;
    @SerializedName("CUSTOM_NAME")
    public String customName;
    @SerializedName("STATUS_MSG")
    public String statusMsg;
    @SerializedName("MSISDN")
    public String msisdn;
    @SerializedName("KEY_JSON")
    public ContactKeys keyJson;
    @SerializedName("KEY_VERSION")
    public String keyVersion;
    @SerializedName("CONTACT_TYPE")
    public int contactType;
    @SerializedName("CONTACT_STATE")
    public String contactState;
    @SerializedName("REQUEST_STATUS")
    public int requestStatus;
    @SerializedName("REQUEST_TYPE")
    public int requestType;

    private int resolveContactType(ContactRecord c) {
        // Gives 0 when the record has keys and 1 otherwise.
        return c.hasKeys() ? 0 : 1;
    }

    public static ContactPayload fromEncrypted(String encryptedData, Context ctx) {
        String decrypted = new ContactSync(ctx).decrypt(encryptedData);
        ContactPayload result = new Gson().fromJson(decrypted, ContactPayload.class);
        result.normalizeFields();
        return result;
    }

    private void normalizeFields() {
        if (customName == null) customName = "";
        if (statusMsg == null) statusMsg = "";
        if (jid == null) jid = "";
        // keep only the user part of the JID
        int at = jid.indexOf('@');
        // Strips the host that the constructor appended, so "u1@host" becomes "u1". Because the
        // test is at > 0, a JID with no '@' or one that starts with '@' stays unchanged.
        if (at > 0) jid = jid.substring(0, at);
        if (maskingId == null) maskingId = "";
        if (msisdn == null) msisdn = "";
        if (keyJson.pk1Mod == null) keyJson.pk1Mod = "";
        if (keyJson.pk1Exp == null) keyJson.pk1Exp = "";
        if (keyJson.pk2Mod == null) keyJson.pk2Mod = "";
        if (keyJson.pk2Exp == null) keyJson.pk2Exp = "";
        if (keyJson.pk3Mod == null) keyJson.pk3Mod = "";
        if (keyJson.pk3Exp == null) keyJson.pk3Exp = "";
        if (requestContent == null) requestContent = "";
        // True exactly when contactState is "2", which is the code resolveContactState gives
        // blocked contacts.
        isApproved = "2".equals(contactState);
    }

    private String resolveContactState(ContactRecord c) {
        // Blocked status wins over key state: a blocked contact gets "2", otherwise one with no
        // keys gets "3", and any other gets "1".
        if (c.isBlocked()) return "2";
        return c.hasNoKeys() ? "3" : "1";
    }

    public String toEncryptedString(Context ctx) {
        String raw = new Gson().toJson(this);
        return new ContactSync(ctx).encrypt(raw);
    }

    private int resolveRequestType(ContactRecord c) {
        int flag = 0;
        // A received request gives 1; pending and every other case leave 0.
        if (c.isReceived()) flag = 1;
        else if (c.isPending()) flag = 0;
        return flag;
    }

    private int resolveRequestStatus(ContactRecord c) {
        // Pending or received gives 0; otherwise a contact with keys gives 1 and one without keys
        // gives 2.
        return (!c.isPending() && !c.isReceived()) ? (c.hasKeys() ? 1 : 2) : 0;
    }

    public ContactPayload(ContactRecord c) {
        // normalizeFields removes this suffix again when a payload is decoded.
        this.jid = c.getJid() + "@" + AppConfig.HOLDER_VALUE_B;
        this.maskingId = c.getMaskingId();
        this.customName = c.getName();
        this.statusMsg = c.getUserStatus();
        this.msisdn = c.getMsisdn();
        this.keyJson = new ContactKeys(c.getPk1Exp(), c.getPk1Mod(),
                c.getPk2Exp(), c.getPk2Mod(), c.getPk3Exp(), c.getPk3Mod());
        this.keyVersion = c.getKeyVersion();
        this.contactType = resolveContactType(c);
        this.contactState = resolveContactState(c);
        this.requestStatus = resolveRequestStatus(c);
        this.requestType = resolveRequestType(c);
        this.requestContent = c.getRequestContent();
    }
}
