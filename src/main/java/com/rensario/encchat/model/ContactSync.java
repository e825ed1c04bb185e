/*
 * Restores, backs up and counts the user's contacts, moving them between the local
 * ContactDatabase, the server and the keyring, and encrypts or decrypts text with the user's
 * master key. restoreContacts passes each record to restoreContact, which stores keys, writes the
 * contact row, syncs the blocked flag, records the request and tracks received requests, then
 * reloads ContactManager once. When the restore-on-login preference is set, syncInBackground hands
 * a ContactSyncTask to the pool, which refreshes vCards through restoreContactCard and then clears
 * that preference. Server calls go through ServerApi, and JsonResultHandler reads the replies.
 */
package com.rensario.encchat.model;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.friend.exchange.FriendRequestFilter;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.codec.UnifiedMessageReceiver;
import com.rensario.encchat.contact.ContactManager;

import org.json.JSONArray;

public class ContactSync {

    private final String tag = ContactSync.class.getSimpleName();
    private Context context;
    /**
     * Package visible so ContactSyncTask can read the local contacts directly.
     */
    ContactDatabase contactStore;

    public ContactSync(Context context) {
        // Keeps the application context rather than the caller's, since syncInBackground hands
        // this object to a pool thread.
        this.context = context.getApplicationContext();
        contactStore = ContactDatabase.getInstance(context);
    }

    private void applyVCardFields(org.jivesoftware.smackx.vcardtemp.packet.VCard vCard, ContactRecord contact) {
        String email = vCard.getField("email");
        String statusMsg = vCard.getField("STATUS_MSG");
        String maskingId = vCard.getField("masking_id");
        String displayName = vCard.getField("display_name");

        if (email == null) email = "";
        // A missing STATUS_MSG field keeps the status already on the record.
        if (statusMsg == null) statusMsg = contact.getUserStatus();
        // A stored name ending in "_Jid" or "_PNB" is kept; otherwise the name comes from
        // ContactProfileHelper.decodeOrDefault with the vCard's display_name and masking_id.
        String customName = hasLegacyJid(contact) ? contact.getName() : ContactProfileHelper.decodeOrDefault(displayName, maskingId);

        // The JID is both the row key and the last argument, and the phone number stays the
        // record's own.
        contactStore.updateContactFull(contact.getJid(), customName, statusMsg, contact.getMsisdn(), email, contact.getJid());
    }

    /**
     * Emits '1'/'0' in the order approved, received, removed, whatever the parameter order; for
     * example received=true, removed=false, approved=false gives "010".
     */
    private String buildFlagString(boolean receivedFlag, boolean removedFlag, boolean approvedFlag) {
        return "" + (approvedFlag ? "1" : "0") + (receivedFlag ? "1" : "0") + (removedFlag ? "1" : "0");
    }

    private void storeVCard(org.jivesoftware.smackx.vcardtemp.packet.VCard vCard, ContactRecord contact) {
        String vCardString = vCard.toString();
        UnifiedMessageReceiver.savePhotoFromVcard(vCardString, contact.getJid());
    }

    private boolean restoreContact(ContactRecord contact) {
        boolean isSuccess = false;
        AppLogger.logDebug(tag, "restore single contact");
        try {
            String jidStr = contact.getJid();
            // An empty JID returns false without touching storage, and any exception in the steps
            // below is logged and also gives false.
            if (!jidStr.isEmpty()) {
                addLocalAccount(contact);
                saveContact(contact);
                updateVisibility(contact);
                // Keys and the contact row are written first, then blocked state and request rows
                // for that JID, then received requests are tracked. An exception stops the
                // remaining steps, but earlier writes stay.
                handleStatusChange(contact);
                addToRoster(contact);

                isSuccess = true;
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
            e.printStackTrace();
        }
        return isSuccess;
    }

    private void addToRoster(ContactRecord contact) {
        if (contact.isReceived()) {
            String jidStr = contact.getJid();
            FriendRequestFilter.getInstance(context).track(jidStr, null, "server");
        }
    }

    private void addLocalAccount(ContactRecord contact) {
        KeyringObject newObject;
        if (contact.hasKeys()) {
            String jidStr = contact.getJid();
            String maskingId = contact.getMaskingId();
            String pk3Exp = contact.getPk3Exp();
            String pk3Mod = contact.getPk3Mod();

            // Only the JID, the masking ID and the pk3 exponent and modulus go into the keyring
            // object, and every other slot is null. Contacts without keys get no entry.
            newObject = new KeyringObject(jidStr, maskingId, null, null, null, null, null, null, null, pk3Exp, pk3Mod, null, null, null);
            DbFacade.saveKeyringObject(context, newObject);
        }
    }

    private void saveContact(ContactRecord contact) {
        String jidStr = contact.getJid();
        String maskingId = contact.getMaskingId();
        String displayName = contact.getName();
        String statusMsg = contact.getUserStatus();
        String phoneNumber = contact.getMsisdn();

        // An empty name falls back to the masking ID; a record with name "" and masking ID "m42"
        // is stored as "m42".
        if (displayName.isEmpty()) {
            displayName = maskingId;
        }
        // An unknown JID gets a full insert with notifications and phone number. A known one only
        // has its name and status updated, so the stored masking ID and phone number stay as they
        // are.
        if (contactStore.isUnknownJid(jidStr)) {
            contactStore.insertContactWithNotifications(jidStr, displayName, maskingId, statusMsg, phoneNumber);
        } else {
            contactStore.updateContactNameStatus(jidStr, displayName, statusMsg);
        }
    }

    private void updateVisibility(ContactRecord contact) {
        String jidStr = contact.getJid();
        boolean blocked = contact.isBlocked();
        boolean isDbBlocked = contactStore.isBlocked(jidStr);
        // Makes the blocked table match the record, inserting only when absent and removing only
        // when present, so repeated restores add no duplicates.
        if (blocked) {
            if (!isDbBlocked) {
                contactStore.insertBlocked(jidStr);
            }
        } else if (isDbBlocked) {
            contactStore.removeBlocked(jidStr);
        }
    }

    private void handleStatusChange(ContactRecord contact) {
        ContactStatus status = contact.getStatus();
        String jidStr = contact.getJid();
        // PENDING and RECEIVED save the request content unless the record reports hasNoKeys,
        // APPROVED adds a request only when hasKeys, and REMOVED writes nothing. Incoming requests
        // take (content, jid), the reverse of outgoing ones.
        switch (status) {
            case PENDING:
                String requestContent = contact.getRequestContent();
                if (!contact.hasNoKeys()) {
                    contactStore.saveOutgoingRequest(jidStr, requestContent);
                }
                break;
            case APPROVED:
                if (contact.hasKeys()) {
                    contactStore.addRequest(jidStr);
                }
                break;
            case RECEIVED:
                requestContent = contact.getRequestContent();
                if (!contact.hasNoKeys()) {
                    contactStore.saveIncomingRequest(requestContent, jidStr);
                }
                break;
            case REMOVED:
                break;
        }
    }

    private boolean isSyncEnabled() {
        // Reads the restore-on-login flag that gates syncInBackground.
        AppPreferences prefs = AppPreferences.initInstance(context);
        return prefs.isNeedRestoreWhenLogin();
    }

    /**
     * Called by ContactSyncTask once its loop ends, so later syncInBackground calls submit nothing
     * until the flag is set again.
     */
    final void clearSyncPending() {
        AppPreferences prefs = AppPreferences.initInstance(context);
        prefs.setNeedRestoreWhenLogin(false);
    }

    /**
     * Fetches and decrypts the contact's vCard, applies its fields, saves its photo and, for keyed
     * contacts, fetches the RSA key. Exceptions are logged and swallowed so a caller's loop
     * carries on.
     */
    final void restoreContactCard(ContactRecord contact) {
        try {
            org.jivesoftware.smackx.vcardtemp.packet.VCard vCard = ContactProfileHelper.parseEncryptedVCard(contact.getJid());
            applyVCardFields(vCard, contact);
            storeVCard(vCard, contact);
            if (contact.hasKeys()) {
                ServerApi.fetchRsaKey(context, contact.getJid());
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
        }
    }

    private boolean hasLegacyJid(ContactRecord contact) {
        String name = contact.getName();
        if (name.endsWith("_Jid")) {
            return true;
        } else if (name.endsWith("_PNB")) {
            return true;
        }
        return false;
    }

    public int getContactCount() {
        // Returns the number of outgoing request rows in the store.
        return contactStore.countOutgoingRequests();
    }

    public ContactRecord findContact(String jidStr) {
        return contactStore.getContact(jidStr);
    }

    /**
     * Filters only the contacts that getContactsWithKeys returns and gives a new list, which is
     * empty when none match.
     */
    public ContactList getContactsByStatus(ContactStatus status) {
        ContactList contacts = new ContactList();
        for (ContactRecord contact : contactStore.getContactsWithKeys()) {
            if (contact.getStatus() == status) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    public BackupList fetchServerContacts(boolean withRemoved, boolean withReceived, boolean withApproved) {
        // Arguments go in buildFlagString's own order, so each flag lands in its slot.
        String flags = buildFlagString(withReceived, withRemoved, withApproved);
        String resultStr = ServerApi.requestBackupStatus(context, flags);
        JsonResultHandler handler = new JsonResultHandler(resultStr);
        JSONArray arr = handler.getJsonArray("DATA");
        AppLogger.logDebug(tag, "get contact from server result :" + arr.toString());
        BackupList serverContacts = new BackupList();
        // isNull(0) is true for an empty array or a null first element, and then an empty list is
        // returned without parsing.
        if (!arr.isNull(0)) {
            BackupList backups = BackupList.fromJson(arr.toString());
            serverContacts.addAll(backups);
        }
        return serverContacts;
    }

    /**
     * Each restoreContact result is ignored because failures are only logged; ContactManager is
     * reloaded and reset once after the whole batch.
     */
    public void restoreContacts(ContactList contacts) {
        for (ContactRecord c : contacts) {
            restoreContact(c);
        }
        ContactManager.getInstance().reload();
        ContactManager.getInstance().reset();
    }

    public boolean backupContact(ContactRecord contactRecord) {
        boolean backupSuccess = false;
        try {
            AppLogger.logDebug(tag, "Backup contact");
            // Records with an empty JID or request content "SMS" are skipped, and false is
            // returned without contacting the server.
            if (contactRecord.getJid().isEmpty() || "SMS".equals(contactRecord.getRequestContent())) {
                AppLogger.logDebug(tag, "Backup halt");
            } else {
                ContactBackup backup = contactRecord.toContactBackup(context);
                AppLogger.logDebug(tag, "decrypt contact to backup: " + backup.toJson());
                String result = ServerApi.sendStatusUpdate(context, backup);
                JsonResultHandler handler = new JsonResultHandler(result);
                AppLogger.logDebug(tag, "backup contact finish");
                // Success needs a reply with no error; any exception on the way also yields false.
                if (!handler.hasError()) {
                    backupSuccess = true;
                }
            }
        } catch (Exception e) {
            AppLogger.logException(tag, e);
            e.printStackTrace();
        }
        return backupSuccess;
    }

    public int getPendingCount() {
        // Returns the number of incoming request rows in the store.
        return contactStore.countIncomingRequests();
    }

    public String encrypt(String data) {
        // AES-encrypts with the master key and Base64-encodes the result, which decrypt reverses.
        byte[] masterKey = KeyManager.getUserPassword(context).getMasterKeyBytes();
        AesKey cipherEngine = new AesKey(masterKey);
        // getBytes uses the default charset, as does new String in decrypt, so text round-trips on
        // the same device.
        byte[] cipherBytes = CryptoUtils.aesCrypt(data.getBytes(), cipherEngine, CryptoDirection.Encrypt);
        String resultStr = CryptoUtils.base64Encode(cipherBytes);
        AppLogger.logDebug(tag, "data after encrypted: " + resultStr);
        return resultStr;
    }

    public int getApprovedCount() {
        return contactStore.countEmptyRequests();
    }

    public String decrypt(String encryptContent) {
        byte[] masterKey = KeyManager.getUserPassword(context).getMasterKeyBytes();
        // Returns "" when there is no master key, and below when decryption yields nothing.
        if (masterKey == null || masterKey.length <= 0) {
            return "";
        }
        AesKey cipherEngine = new AesKey(masterKey);
        // Turns spaces back into '+', since a Base64 '+' becomes a space when text passes through
        // URL form decoding.
        byte[] keyCipher = CryptoUtils.base64Decode(encryptContent.replaceAll(" ", "+"));
        byte[] result = CryptoUtils.aesCrypt(keyCipher, cipherEngine, CryptoDirection.Decrypt);
        if (result == null || result.length <= 0) {
            return "";
        }
        String resultStr = new String(result);
        AppLogger.logDebug(tag, "decrypt json data: encryptContent " + encryptContent);
        return resultStr;
    }

    public int getRemovedCount() {
        return contactStore.countContactsWithoutKeys();
    }

    public ContactList getAllContacts() {
        return contactStore.getContactsWithKeys();
    }

    public void syncInBackground() {
        // When the flag is off, no task is submitted.
        if (isSyncEnabled()) {
            Runnable syncTask = new ContactSyncTask(this);
            BackgroundExecutor.submitToPool(syncTask);
        }
    }
}
