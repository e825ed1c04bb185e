/*
 * Local contact model that Gson serializes under upper-case keys. A new record starts with status
 * REMOVED and its version set to the current time in milliseconds. ensureDefaults replaces null
 * strings with empty ones so the key checks can call isEmpty without throwing. toContactBackup
 * wraps the record in an encrypted ContactBackup for upload.
 */
package com.rensario.encchat.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class ContactRecord {
    @SerializedName("REQUEST_CONTENT")
    private String requestContent;
    @SerializedName("MASKING_ID")
    private String maskingId;
    @SerializedName("JID")
    private String jid;
    @SerializedName("NAME")
    private String name;
    @SerializedName("USER_STATUS")
    private String userStatus;
    @SerializedName("BLOCKED")
    private boolean blocked;
    @SerializedName("MSISDN")
    private String msisdn;
    @SerializedName("PK3_EXP")
    private String pk3Exp;
    @SerializedName("PK3_MOD")
    private String pk3Mod;
    @SerializedName("PK2_EXP")
    private String pk2Exp;
    @SerializedName("PK2_MOD")
    private String pk2Mod;
    @SerializedName("PK1_EXP")
    private String pk1Exp;
    @SerializedName("PK1_MOD")
    private String pk1Mod;
    @SerializedName("KEY_VERSION")
    private String keyVersion;
    /**
     * REMOVED is also what ensureDefaults restores when status is null.
     */
    @SerializedName("STATUS")
    private ContactStatus status = ContactStatus.REMOVED;
    @SerializedName("VERSION")
    private long version = -1;

    /**
     * Gson uses this no-arg constructor when parsing, so JSON without VERSION keeps the creation
     * time rather than the -1 initializer.
     */
    public ContactRecord() {
        setVersion(now());
    }

    /**
     * Static, so Gson leaves it out of the JSON; ContactBackup also logs with it.
     */
    public static transient String TAG = ContactRecord.class.getSimpleName();

    private long now() {
        return System.currentTimeMillis();
    }


    /**
     * The ContactBackup constructor encrypts the record through ContactPayload, which needs the
     * context.
     */
    public ContactBackup toContactBackup(Context context) {
        return new ContactBackup(this, context);
    }

    /**
     * Call before hasKeys or hasNoKeys on a record parsed from partial JSON, since those call
     * isEmpty on fields that may be null. A version below 1, such as -1 or 0, is replaced with the
     * current time; BLOCKED has no null case and is left alone.
     */
    public void ensureDefaults() {
        if (getRequestContent() == null) {
            setRequestContent("");
        }
        if (getJid() == null) {
            setJid("");
        }
        if (getUserStatus() == null) {
            setUserStatus("");
        }
        if (getMaskingId() == null) {
            setMaskingId("");
        }
        if (getName() == null) {
            setName("");
        }
        if (getMsisdn() == null) {
            setMsisdn("");
        }
        if (getPk3Exp() == null) {
            setPk3Exp("");
        }
        if (getPk3Mod() == null) {
            setPk3Mod("");
        }
        if (getPk2Exp() == null) {
            setPk2Exp("");
        }
        if (getPk2Mod() == null) {
            setPk2Mod("");
        }
        if (getPk1Exp() == null) {
            setPk1Exp("");
        }
        if (getPk1Mod() == null) {
            setPk1Mod("");
        }
        if (getKeyVersion() == null) {
            setKeyVersion("");
        }
        if (getStatus() == null) {
            setStatus(ContactStatus.REMOVED);
        }
        if (getVersion() < 1) {
            setVersion(now());
        }
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setStatus(ContactStatus status) {
        this.status = status;
    }

    public void setRequestContent(String requestContent) {
        this.requestContent = requestContent;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * True only when pk3Exp and requestContent are both empty. It is not the negation of hasKeys:
     * with pk3Exp empty and requestContent "abc", both methods return false.
     */
    public boolean hasNoKeys() {
        return this.getPk3Exp().isEmpty() && this.getRequestContent().isEmpty();
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Requires pk3Exp and pk3Mod both non-empty; the pk1 and pk2 fields are not checked, and a
     * null field throws.
     */
    public boolean hasKeys() {
        return !this.getPk3Exp().isEmpty() && !this.getPk3Mod().isEmpty();
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public boolean isPending() {
        return this.getStatus() == ContactStatus.PENDING;
    }

    public void setPk3Exp(String pk3Exp) {
        this.pk3Exp = pk3Exp;
    }

    public boolean isReceived() {
        return this.getStatus() == ContactStatus.RECEIVED;
    }

    public String getRequestContent() {
        return requestContent;
    }

    public void setPk3Mod(String pk3Mod) {
        this.pk3Mod = pk3Mod;
    }

    public String getJid() {
        return jid;
    }

    public void setPk2Exp(String pk2Exp) {
        this.pk2Exp = pk2Exp;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setPk2Mod(String pk2Mod) {
        this.pk2Mod = pk2Mod;
    }

    public String getName() {
        return name;
    }

    public void setPk1Exp(String pk1Exp) {
        this.pk1Exp = pk1Exp;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setPk1Mod(String pk1Mod) {
        this.pk1Mod = pk1Mod;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public String getPk3Exp() {
        return pk3Exp;
    }

    public void setMaskingId(String maskingId) {
        this.maskingId = maskingId;
    }

    public String getPk3Mod() {
        return pk3Mod;
    }

    public String getPk2Exp() {
        return pk2Exp;
    }

    public String getPk2Mod() {
        return pk2Mod;
    }

    public String getPk1Exp() {
        return pk1Exp;
    }

    public String getPk1Mod() {
        return pk1Mod;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public String getMaskingId() {
        return maskingId;
    }

    public ContactStatus getStatus() {
        return status;
    }

    public long getVersion() {
        return version;
    }
}
