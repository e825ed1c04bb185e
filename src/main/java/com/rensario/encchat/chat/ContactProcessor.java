/*
 * Drives the contact sync. startSync checks that the user's number is verified, claims a
 * process-wide sync flag and hands a ContactSyncTask to the background pool. That task calls
 * syncContacts to merge the device contacts into the jz_contacts table and the ContactManager
 * cache, then re-registers the app's account through addAccount, calls finishSync and releases the
 * flag. resolveFormattedNumber and fetchAccountJson look up a JID for one phone number, first
 * locally and then from the server. The onSync hooks are empty here and filled in by subclasses.
 */
package com.rensario.encchat.chat;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.ActivityTracker;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.ContactDatabase;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model.contact.ContactStatus;
import com.rensario.encchat.settings.AppSettings;
import com.drasarex.sdk.log.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// Extends AccountAuthenticatorActivity
public class ContactProcessor extends AccountAuthenticatorActivity {
    static final String TAG = ContactProcessor.class.getSimpleName();

    /**
     * True while a sync task is queued or running. It is read and written only under syncLock, and
     * it is static so separate ContactProcessor instances share it.
     */
    private static boolean syncing = false;
    private static final Object syncLock = new Object();

    Context context = null;
    AppPreferences prefs;

    private boolean skipSync = false;

    /**
     * Each existing account of this app's type is removed asynchronously, and an AccountCallback
     * re-adds the new account after the removal succeeds. Only when no such account exists is the
     * new one added here directly. With two old accounts, two callbacks both try to add the same
     * account, and the later addAccountExplicitly returns false.
     */
    final void addAccount(Context context, String name, String password) {
        Account account = new Account(name, accountType);
        AccountManager manager = AccountManager.get(context);

        boolean removedExisting = false;
        Account[] accounts = manager.getAccounts();
        for (int idx = 0; idx < accounts.length; idx++) {
            if (accountType.equalsIgnoreCase(accounts[idx].type)) {
                removedExisting = true;
                AccountCallback callback = new AccountCallback(this, manager, account, password);
                manager.removeAccount(accounts[idx], callback, null);
            }
        }
        if (!removedExisting && manager.addAccountExplicitly(account, password, null)) {
            Bundle bundle = new Bundle();
            bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            setAccountAuthenticatorResult(bundle);

            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        }
    }

    /**
     * Refreshes the cached contact found by formattedPhoneNumber with the given values and marks
     * it active. If its state is OTHER, it becomes APP_CONTACT when both internal id and contact
     * id are non-empty, and PHONE_CONTACT otherwise. The record is then written to the database
     * and its ContactManager entries are refreshed; a contact that is not found is only logged.
     */
    private void updateContact(String jid, String msisdn, String statusNote,
                               String normalizedPhoneNumber, String formattedPhoneNumber,
                               Context context) {

        Contact contact = ContactManager.getInstance().findByPhone(formattedPhoneNumber);
        if (contact == null) {
            AppLogger.logError(TAG, "updateContactByFormattedNumber: contact not found: " + formattedPhoneNumber);
        } else {
            contact.setStatusNote(statusNote);
            contact.updateJidIfValid(jid);
            contact.setNormalizedPhone(msisdn);
            contact.setPhoneNumber(normalizedPhoneNumber);
            contact.setStatus(ContactStatus.ACTIVE);
            if (contact.getState() == ContactState.OTHER) {
                if (!TextUtils.isEmpty(contact.getInternalId()) && !TextUtils.isEmpty(contact.getContactId())) {
                    contact.setState(ContactState.APP_CONTACT);
                } else {
                    contact.setState(ContactState.PHONE_CONTACT);
                }
            }

            ContactDatabase.getInstance(context).updateContactRecord(contact);
            ContactManager.getInstance().removeListener(contact);
            ContactManager.getInstance().updateName(contact);
        }
    }

    /**
     * Account type matched case-insensitively against existing accounts in addAccount, and used
     * for every account created there.
     */
    private static String accountType = "com.rensario.encchat.app";

    /**
     * Fills the [JID], [HOST] and [MSISDN] placeholders of the lookup URL with URL-encoded values,
     * posts it and returns the response's ACCOUNT object. An error response or any exception
     * yields null.
     */
    public static JSONObject fetchAccountJson(Context context, String phone) {
        JSONObject account = null;

        try {
            String accountJid = ChatService.getCurrentJid(context);
            String valueJid = URLEncoder.encode(accountJid, "UTF-8");
            String valueHost = URLEncoder.encode(AppConfig.HOLDER_VALUE_D, "UTF-8");
            String encodedPhone = URLEncoder.encode(phone, "UTF-8");
            String urlMsisdn = AppConfig.USER_INFO_MSISDN_URL.replace("[JID]", valueJid).replace("[HOST]", valueHost).replace("[MSISDN]", encodedPhone);
            CustomHttpClient http = new CustomHttpClient();
            String responseStr = http.postSimple(urlMsisdn, "[TOKEN]", context);

            JsonResultHandler responseObj = new JsonResultHandler(responseStr);

            if (!responseObj.hasError()) {
                account = responseObj.getJsonObject("ACCOUNT");
            }
        } catch (Exception ex) {
        }

        return account;
    }

    /**
     * Builds the formatted number used as a lookup key. A leading plus is dropped; otherwise the
     * stored country code, or the tracker's default when none is stored, is prefixed. For example,
     * "+441234" becomes "441234", and "1234" with stored country "44" also becomes "441234".
     */
    public static String resolveFormattedNumber(Context context, String phone) {
        String result = phone;
        if (result != null) {
            if (result.startsWith("+")) {
                result = result.substring(1);
            } else {
                String scountry = AppPreferences.initInstance(context).getSCountry();
                if (scountry == null || scountry.length() == 0) {
                    scountry = ActivityTracker.getDefaultCountryCode(context);
                }
                result = scountry + result;
            }
        }
        String jid = DbFacade.findJidByFormattedNumber(context, result);
        // On a local miss the server is asked. Its encrypted MSISDN is decrypted with the stored
        // key (null if that fails) and saved with the masking id against the returned JID, which
        // becomes the result. If the server returns nothing, the local null or empty value is
        // returned.
        if (jid == null || jid.length() == 0) {
            JSONObject accountJson = ContactProcessor.fetchAccountJson(context, result);

            if (accountJson != null) {
                String msisdn = accountJson.optString("MSISDN", "");
                String maskingId = accountJson.optString("MASKING_ID", "");
                String realJid = accountJson.optString("JID", "");

                String realMsisdn = null;

                try {
                    realMsisdn = CryptoUtils.decryptWithStoredKey(context, msisdn);
                } catch (Exception ex) {
                    realMsisdn = null;
                }

                DbFacade.updateContactMaskingId(context, realJid, maskingId, realMsisdn);
                jid = realJid;
            }
        }
        return jid;
    }

    public void onSyncFinished() {

    }

    public void onSyncStarted() {

    }

    public void onSyncReset() {

    }


    /**
     * Atomic check-and-set of the static flag. It returns false when another sync already holds
     * the flag, so at most one ContactSyncTask is queued or running at a time.
     */
    private boolean tryAcquireSync() {
        synchronized (syncLock) {
            if (syncing == true) {
                return false;
            }

            syncing = true;

            return true;
        }
    }

    /**
     * Pairs with a successful tryAcquireSync. ContactSyncTask calls it in its finally block, so a
     * sync that throws does not block later ones.
     */
    final void releaseSync() {
        synchronized (syncLock) {
            syncing = false;
        }
    }

    public ContactProcessor(Context context) {
        AppLogger.logInfo(TAG, "const:context:" + context);
        this.context = context.getApplicationContext();
        this.prefs = AppPreferences.initInstance(context);
    }

    public void startSync() {

        ContactSyncHelper helper = new ContactSyncHelper(this.context);

        // An unverified number ends the sync at once without taking the flag, but still reaches
        // the onSyncFinished hook through finishSync.
        if (!helper.isNumberVerified()) {
            this.finishSync();
            return;
        }

        Logger.getInstance().logError(ContactProcessor.class.getSimpleName(), "SYNC_CONTACT",
                "Sync start", "MASKINGID", AppSettings.getActivationKey());

        // A call made while a sync is running returns here silently, with no finish hook.
        if (!this.tryAcquireSync()) {
            return;
        }

        BackgroundExecutor.submitToPool(new ContactSyncTask(this, context));
    }

    public void finishSync() {
        Logger.getInstance().logError(ContactProcessor.class.getSimpleName(), "SYNC_CONTACT",
                "Sync Finish", "MASKINGID", AppSettings.getActivationKey());
        AppLogger.logInfo("ContactProcessor", "endddd");
        this.onSyncFinished();
    }

    /**
     * Merges device contacts into stored contacts, keyed by FORMATTEDNUMBER. A device entry is
     * skipped when it is the user's own number or repeats an earlier entry. New numbers are saved
     * and cached; known ones are updated when the MD5 of number, display name and contact id, or
     * the display name itself, differs. Stored numbers missing from the device list are then
     * deleted if their cached state is PHONE_CONTACT or APP_CONTACT.
     */
    public void syncContacts(Context mContext, ArrayList<HashMap<String, String>> contactList) {
        ArrayList<HashMap<String, String>> oldPhoneContacts = DbFacade.getTableRows(mContext, "jz_contacts");
        HashMap<String, Integer> seenNumbers = new HashMap<String, Integer>();
        HashMap<String, Integer> mapPhone = new HashMap<String, Integer>();

        String myPhone = AppSettings.getDisplayName();

        for (int j = 0; j < oldPhoneContacts.size(); j++) {
            mapPhone.put(oldPhoneContacts.get(j).get("FORMATTEDNUMBER"), j);
        }

        for (int i = 0; i < contactList.size(); i++) {
            String num = contactList.get(i).get("FORMATTEDNUMBER");

            // The own number is skipped before it is recorded in seenNumbers, so a stored row with
            // that number counts as gone in the removal pass below.
            if (num.equals(myPhone))
                continue;

            if (seenNumbers.containsKey(num)) {
                continue;
            }

            seenNumbers.put(num, i);
            String iid = contactList.get(i).get("CONTACT_ID");
            String msisdn = contactList.get(i).get("NUMBER");
            String dname = contactList.get(i).get("NAME");
            // Display names get a "_PNB" suffix and an upper-cased first letter, so "alice"
            // becomes "Alice_PNB". This suffixed name feeds both the hash and the comparison with
            // DISPLAY_NAME.
            dname += "_PNB";
            dname = Character.toUpperCase(dname.charAt(0)) + dname.substring(1);
            String eMail = contactList.get(i).get("EMAIL");
            boolean needToInsert = false;
            boolean needToUpdate = false;

            AppLogger.logDebug(TAG, "insertContact doing on phone number: " + num);

            if (mapPhone.containsKey(num)) {
                int p = mapPhone.get(num);
                String hash = AppUtils.md5Hex(num + dname + iid);
                HashMap<String, String> u = (HashMap<String, String>) oldPhoneContacts.get(p);
                // A changed hash or display name marks the stored contact as outdated
                if (!hash.equals(u.get("MD5HASH")) || !dname.equals(u.get("DISPLAY_NAME"))) {
                    needToUpdate = true;
                }

            } else {
                needToInsert = true;
            }

            if (needToInsert) {
                // A number already held by ContactManager is not inserted again, even though it
                // has no stored row.
                if (ContactManager.getInstance().findByPhone(num) != null) {
                    continue;
                }
                AppLogger.logDebug(TAG, " insertContact: insert: " + num);
                ContactDatabase.getInstance(mContext).saveContact("", msisdn, num, iid, dname, AppUtils.getDeviceName(), "0", "00:00:00", eMail);

                Contact contact = new Contact();
                contact.setPendingSync(false);
                contact.setContactId("");
                contact.setStatusNote(eMail);
                contact.setNormalizedPhone(msisdn);
                contact.setPhoneNumber(iid);
                contact.setInternalId("");
                contact.updateJidIfValid(dname);
                contact.setState(ContactState.PHONE_CONTACT);
                contact.setFormattedNumber(num);

                ContactManager.getInstance().addListener(contact);

            }

            if (needToUpdate) {
                AppLogger.logDebug(TAG, " insertContact: update: " + num);
                updateContact(dname, msisdn, eMail, iid, num, mContext);
            }
        }

        for (Map.Entry<String, Integer> entry : mapPhone.entrySet()) {
            if (!seenNumbers.containsKey(entry.getKey())) {

                Contact c = ContactManager.getInstance().findByPhone(entry.getKey());
                if (c != null) {
                    ContactState s = c.getState();
                    if (s == ContactState.PHONE_CONTACT || s == ContactState.APP_CONTACT) {
                        ContactDatabase.getInstance(KryptoApplication.getInstance()).deleteContactByNumber(entry.getKey());
                        ContactManager.getInstance().removeByPhone(entry.getKey());
                    }
                }
            }
        }

        ContactManager.getInstance().reset();
    }

    public void setSkipSync(boolean skipSync) {
        this.skipSync = skipSync;
    }

}
