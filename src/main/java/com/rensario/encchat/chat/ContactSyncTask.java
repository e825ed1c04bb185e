/*
 * Background body of one contact sync. run first merges the device contacts through syncContacts.
 * It then sends the formatted numbers of the ContactManager's unlisted contacts to the server in
 * comma-separated batches of up to 1000, together with the stored country code stripped of its
 * plus. Each returned contact with a source MSISDN gets its JID and masking id written to
 * jz_contacts, and the matching cached contact is marked as an active app contact and saved.
 * Finally it stamps the sync time, re-registers the account, calls finishSync and releases the
 * sync flag in a finally block.
 */
package com.rensario.encchat.chat;

import android.content.Context;
import android.text.TextUtils;

import app.settings.SettingsCache;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.encchat.util.AppLogger;

import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.model.contact.ContactStatus;
import com.rensario.encchat.settings.AppSettings;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ContactSyncTask implements Runnable {

    final ContactProcessor owner;
    Context context;

    public ContactSyncTask(ContactProcessor owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    /**
     * A server msisdn is matched against the contacts' formatted numbers.
     */
    private Contact findContactByNumber(List<Contact> contacts, String displayName) {
        // Returns the first contact whose formatted number equals the given value, or null after
        // checking them all.
        for (Contact c : contacts) {
            if (c.getFormattedNumber().equals(displayName)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void run() {
        // Holding HttpIdentityExchangeHelper.LOCK for the whole run keeps this sync from
        // overlapping other code that takes the same lock.
        synchronized (HttpIdentityExchangeHelper.LOCK) {
            try {
                String specialNumberKey;

                owner.syncContacts(context, AppUtils.getPhoneContacts(context, owner.prefs.getCountryCodeText()));

                List<Contact> currentContacts = ContactManager.getInstance().getUnlistedContacts();

                // The batch count is the ceiling of size/1000 above 1000 contacts, and 1
                // otherwise. So 2500 contacts give 2 + 1 = 3 rounds, exactly 1000 give one round,
                // and an empty list gives one round with no numbers, which is skipped.
                int rounds = 1;
                if (currentContacts.size() > 1000) {
                    rounds = currentContacts.size() / 1000;
                    rounds += ((currentContacts.size() % 1000) != 0) ? 1 : 0;
                }

                int numElements = 1000;
                specialNumberKey = owner.prefs.getSCountry();
                if (specialNumberKey.startsWith("+")) {
                    specialNumberKey = specialNumberKey.substring(1);
                }

                for (int i = 0; i < rounds; i++) {
                    StringBuilder values = new StringBuilder();

                    int a = 0;

                    // Starts at this round's offset, and the counter a stops the loop after 1000
                    // entries; round 1 of 2500 covers indices 1000 to 1999.
                    for (int j = (i * numElements); j < currentContacts.size(); j++) {
                        a++;

                        if (a > numElements) {
                            break;
                        }

                        String entry = currentContacts.get(j).getFormattedNumber();
                        // Empty numbers are left out, so a batch can hold fewer than 1000 numbers.
                        if (!TextUtils.isEmpty(entry)) {
                            values.append(entry).append(",");
                        }
                    }

                    String numbers = values.toString();

                    // A failure in one batch is logged, and the next batch still runs.
                    try {
                        if (numbers.length() > 0) {
                            if (numbers.endsWith(",")) {
                                numbers = numbers.substring(0, numbers.length() - 1);
                            }
                            String numJson = ServerApi.requestCountryMsisdn(context, specialNumberKey, numbers);
                            JsonResultHandler handler = new JsonResultHandler(numJson);

                            if (!handler.hasError()) {
                                JSONObject response = new JSONObject(numJson);
                                JSONArray contacts = response.getJSONArray("CONTACTS");
                                for(int ii = 0; ii < contacts.length(); ii = ii+1) {
                                    JSONObject contact = contacts.getJSONObject(ii);
                                    String msisdn = contact.getString("SOURCE_MSISDN");
                                    String jid = AppUtils.getCleanConfId(contact.getString("JID"));
                                    String maskingId = contact.getString("MASKINGID");
                                    // Entries without a source MSISDN are ignored. The MSISDN is
                                    // the key both for the table update and for matching a cached
                                    // contact.
                                    if (!TextUtils.isEmpty(msisdn)) {
                                        DbFacade.updateJidAndMaskingId(owner.context, "jz_contacts", msisdn, jid, maskingId);
                                        Contact contactTrack = findContactByNumber(currentContacts, msisdn);
                                        if (contactTrack != null) {
                                            contactTrack.setState(ContactState.APP_CONTACT);
                                            contactTrack.setPendingSync(true);
                                            contactTrack.setContactId(jid);
                                            contactTrack.setStatus(ContactStatus.ACTIVE);
                                            contactTrack.setInternalId(maskingId);
                                            contactTrack.saveInDatabase();
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(ContactProcessor.TAG, ex);
                    }
                }

                // Reached only when syncContacts and the batching finish without throwing.
                // Otherwise finishSync is skipped, but the finally block still clears the flag.
                AppPreferences.initInstance(context).setLastContactSyncTime(System.currentTimeMillis());
                owner.addAccount(owner.context, AppSettings.getActivationKey(), SettingsCache.getCachedString());
                owner.finishSync();

            } finally {
                owner.releaseSync();
            }
        }
    }
}
