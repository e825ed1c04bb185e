/*
 * Runnable that restores profile data for a list of contact ids: under the shared helper lock it
 * fetches each id's info from the server, parses the JSON as a vCard, copies it onto the matching
 * local contact and notifies contact listeners, then logs how long the pass took.
 */
package com.rensario.friend.exchange;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.ContactProfileHelper;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.contact.ContactManager;
import com.rensario.encchat.model.update.ContactUpdate;
import com.rensario.encchat.model.update.ContactUpdateType;

import java.util.ArrayList;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

class RestoreContactsTask implements Runnable {

    final HttpIdentityExchangeHelper owner;
    /**
     * Raw list, read in run as ArrayList<String>; a non-String element causes a ClassCastException
     * inside the loop.
     */
    final ArrayList contacts;

    RestoreContactsTask(final HttpIdentityExchangeHelper owner, ArrayList contacts) {
        this.owner = owner;
        this.contacts = contacts;
    }

    private void restoreContact(JsonResultHandler result, String contact) {
        ContactManager contactManager = ContactManager.getInstance();
        // Looks the contact up by the cleaned form of the id, the same form sent to the server in
        // run.
        Contact mContact = contactManager.findById(com.rensario.encchat.app.AppUtils.getCleanConfId(contact));

        importContact(result.getJson().toString(), mContact);
    }

    private void importContact(String json, Contact contact) {
        KryptoApplication cxt = KryptoApplication.getInstance();

        VCard vcard;

        // A parse or update failure for one contact is logged and skipped, so the
        // RESTORE_CONTACT_FINISHED notification goes out only for contacts whose vCard was applied
        // without error.
        try {
            vcard = ContactProfileHelper.parseVCardJson(json);

            ContactProfileHelper.updateContactFromVCard(vcard, contact, cxt);
            ContactProfileHelper.checkAvatarUpdate(vcard, contact, cxt);

            ContactUpdate contactUpdate = new ContactUpdate();
            contactUpdate.setContact(contact);
            contactUpdate.setType(ContactUpdateType.RESTORE_CONTACT_FINISHED);
            ContactManager.getInstance().notifyListeners(contactUpdate);

        } catch (Exception e) {
            AppLogger.logException("HTTPIdentityExchangeHelper", e);
        }
    }

    @Override
    public void run() {
        // Holding HttpIdentityExchangeHelper.LOCK for the whole loop keeps other code synchronized
        // on that lock from running alongside the restore.
        synchronized (HttpIdentityExchangeHelper.LOCK) {

            long startTime = System.currentTimeMillis();

            for (String jid : (ArrayList<String>) contacts) {
                String result = ServerApi.requestJidInfo(com.rensario.encchat.app.AppUtils.getCleanConfId(jid));
                JsonResultHandler resultHandler = new JsonResultHandler(result);
                // Ids whose server reply reports an error are skipped without logging.
                if (!resultHandler.hasError()) {
                    restoreContact(resultHandler, jid);
                }
            }

            long endTime = System.currentTimeMillis();
            long diffTime = endTime - startTime;
            // Elapsed milliseconds become seconds, e.g. 2500 ms logs as 2.5.
            double toSeconds = diffTime / 1000.0;

            AppLogger.logDebug("HTTPIdentityExchangeHelper",
                    "Class(HTTPIdentityExchangeHelper) - Method(run) - Line(712): restoreContactsInfoInBackground cost: " + toSeconds);
        }
    }
}
