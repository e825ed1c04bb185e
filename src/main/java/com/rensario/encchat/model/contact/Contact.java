package com.rensario.encchat.model.contact;

import android.text.TextUtils;

import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A contact of the list (a row of jz_contacts). The names follow the callers: contactId is the
 * XMPP JID (column JID), jid the user name shown (DISPLAY_NAME), formattedNumber the phone number
 * (FORMATTEDNUMBER), internalId the masking id (MASKING_ID), statusNote the e-mail (EMAIL),
 * synced the blocked flag, starred the favourite flag, online/verified/trusted the notification
 * sound, notification alert and encrypt settings.
 */
public class Contact implements java.io.Serializable {

    private String contactId;
    private String jid;
    private String formattedNumber;
    private String internalId;
    private String statusNote;
    private String statusMessage;
    private String phoneNumber;
    private String normalizedPhone;
    private String label;
    private ContactState state = ContactState.OTHER;
    private ContactStatus status;
    private boolean starred;
    private boolean synced;
    private boolean pendingSync;
    private boolean online = true;
    private boolean verified = true;
    private boolean trusted = true;
    private long lastSeen;
    private long lastUpdated;

    public Contact() {
    }

    public Contact(String contactId, String jid, String statusMessage, String internalId) {
        this.contactId = contactId;
        this.jid = jid;
        this.statusMessage = statusMessage;
        this.internalId = internalId;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * The contact is now known under the JID name and the masking id profile.
     */
    public void changeContactId(String name, String profile) {
        this.contactId = name;
        this.internalId = profile;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * A blank name is refused and leaves the contact as it was.
     */
    public boolean updateJidIfValid(String newJid) {
        if (TextUtils.isEmpty(newJid) || TextUtils.isEmpty(newJid.trim())) {
            return false;
        }
        this.jid = newJid;
        return true;
    }

    /**
     * Drops the name given to the contact; the masking id stands for it again.
     */
    public void refreshJid() {
        this.jid = internalId;
    }

    /**
     * The name the contact is shown under: the stored name without its "_Jid"/"_PNB" mark.
     */
    public String getNumber() {
        return jid == null ? null : jid.replace(AppConfig.JID_SUFFIX, "").replace(AppConfig.PNB_SUFFIX, "");
    }

    public String getName() {
        return jid;
    }

    /**
     * The name the contact is shown under, as getNumber.
     */
    public String getDisplayName() {
        return getNumber();
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public String getInternalId() {
        return internalId;
    }

    public void setInternalId(String internalId) {
        this.internalId = internalId;
    }

    public String getStatusNote() {
        return statusNote;
    }

    public void setStatusNote(String statusNote) {
        this.statusNote = statusNote;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusMessageOrDefault() {
        if (TextUtils.isEmpty(statusMessage)) {
            return KryptoApplication.getInstance().getString(R.string.msg_default_status);
        }
        return statusMessage;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getNormalizedPhone() {
        return normalizedPhone;
    }

    public void setNormalizedPhone(String normalizedPhone) {
        this.normalizedPhone = normalizedPhone;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Photos are stored under the contact's JID.
     */
    public String getImageKey() {
        return contactId;
    }

    public ContactState getState() {
        return state;
    }

    public void setState(ContactState state) {
        this.state = state;
    }

    public boolean isApproved() {
        return state == ContactState.APPROVED;
    }

    public boolean isAppContact() {
        return state == ContactState.APP_CONTACT;
    }

    public ContactStatus getStatus() {
        return status;
    }

    public void setStatus(ContactStatus status) {
        this.status = status;
    }

    public void activate() {
        this.status = ContactStatus.ACTIVE;
    }

    public boolean isDeleted() {
        return status == ContactStatus.TERMINATED;
    }

    public boolean isStarred() {
        return starred;
    }

    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean isBlocked() {
        return synced;
    }

    /**
     * No typing notices go to a blocked contact.
     */
    public boolean isTypingNotificationDisabled() {
        return synced;
    }

    public boolean isPendingSync() {
        return pendingSync;
    }

    public void setPendingSync(boolean pendingSync) {
        this.pendingSync = pendingSync;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void updateTimestamp() {
        this.lastUpdated = System.currentTimeMillis();
    }

    /**
     * Writes the contact's row, found by its phone number (FORMATTEDNUMBER).
     */
    public void saveInDatabase() {
        ContactDatabase.getInstance(KryptoApplication.getInstance()).updateContactRecord(this);
    }

    /**
     * Writes the contact's settings, last seen and status, on the row of its JID.
     */
    public void updateInDatabase() {
        ContactDatabase.getInstance(KryptoApplication.getInstance()).updateContact(this);
    }

    /**
     * The JSON kept in jz_contacts.OTHER2; getContactsWithRequests reads "ContactStatus" back.
     */
    public String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            if (status != null) {
                json.put("ContactStatus", status.name());
            }
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
