/*
 * Backup form of one contact for the server: the constructor encrypts the contact's details
 * through ContactPayload into data, while masking id, status and version stay readable. Gson
 * writes it under the lower-case SerializedName keys. toContactRecord reverses the encryption to
 * rebuild a ContactRecord.
 */
package com.rensario.encchat.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.util.AppLogger;

public class ContactBackup {

    /**
     * The constructor stores the contact's JID here; transient keeps it out of toJson output, and
     * it is null on instances Gson creates from JSON.
     */
    private transient String sessionToken;
    @SerializedName("friendmaskingid")
    private String friendMaskingId;
    @SerializedName("data")
    private String data;
    @SerializedName("status")
    private ContactStatus status;
    @SerializedName("version")
    private long version;

    public ContactBackup(ContactRecord contact, Context context) {
        ContactPayload data = new ContactPayload(contact);
        setData(data.toEncryptedString(context));
        setFriendMaskingId(contact.getMaskingId());
        setSessionToken(contact.getJid());
        setStatus(contact.getStatus());
        setVersion(contact.getVersion());
    }

    /**
     * Decrypts data and copies its fields, plus this object's status and version, into a new
     * record. On any failure it returns a blank ContactRecord, whose status is REMOVED and version
     * the current time, instead of throwing.
     */
    public ContactRecord toContactRecord(Context context) {
        ContactRecord ret;
        try {
            ContactPayload payload = ContactPayload.fromEncrypted(this.data, context);
            ret = new ContactRecord();
            ret.setBlocked(payload.isApproved);
            ret.setRequestContent(payload.requestContent);
            ret.setMaskingId(payload.maskingId);
            ret.setName(payload.customName);
            ret.setMsisdn(payload.msisdn);
            ret.setPk3Exp(payload.keyJson.pk3Exp);
            ret.setPk3Mod(payload.keyJson.pk3Mod);
            ret.setPk2Exp(payload.keyJson.pk2Exp);
            ret.setPk2Mod(payload.keyJson.pk2Mod);
            ret.setPk1Exp(payload.keyJson.pk1Exp);
            ret.setPk1Mod(payload.keyJson.pk1Mod);
            ret.setKeyVersion(payload.keyVersion);
            ret.setJid(payload.jid);
            ret.setStatus(this.getStatus());
            ret.setVersion(this.getVersion());
        } catch (Exception ex) {
            AppLogger.logException(ContactRecord.TAG, ex);
            ex.printStackTrace();
            ret = new ContactRecord();
        }
        return ret;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setStatus(ContactStatus status) {
        this.status = status;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setFriendMaskingId(String friendMaskingId) {
        this.friendMaskingId = friendMaskingId;
    }

    public String getFriendMaskingId() {
        return friendMaskingId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public ContactStatus getStatus() {
        return status;
    }

    public long getVersion() {
        return version;
    }

}
