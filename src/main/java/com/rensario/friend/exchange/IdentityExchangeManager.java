package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.encchat.util.BackgroundExecutor;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.notification.ActionItem;

import java.util.ArrayList;

/**
 *  Identity Exchange Manager
 */

public class IdentityExchangeManager {

    Context context;

    public IdentityExchangeManager(Context context) {
        this.context = context;
    }


    /**
     * Remove a notification from the app preferences
     * @param jid matching notification jid to remove
     */
    public static void removeNotification(String jid) {

        // The list read here is saved back under the same "Notification" key, even when nothing
        // matched.
        AppPreferences preferences = AppPreferences.getInstance();
        ArrayList<ActionItem> actionItems = new ArrayList<>();
        actionItems = preferences.getObjectList("Notification");

        // A null or empty list skips the scan.
        if (actionItems != null && actionItems.size() > 0) {
            for (int i = 0; i < actionItems.size(); ++i) {
                ActionItem actionItem = actionItems.get(i);
                if (actionItem.getJid().equals(jid)) {
                    actionItems.remove(i);
                    // Stepping back after a removal keeps the next item, now shifted into slot i,
                    // from being skipped.
                    i--;
                }
            }
        }

        preferences.saveObjectList("Notification", actionItems);

    }

    /**
     * Submits a request for the contact
     * @param contact
     * @returns int status code
     */
    public int getStatus(Contact contact) {
        HttpIdentityExchangeHelper userProfile = new HttpIdentityExchangeHelper();
        return userProfile.submitRequest(this.context, contact);
    }

    /**
     * Requests a friend
     * @returns the key returned for the request
     */
    public String getIdentityKey(String jid, String code) {
        HttpIdentityExchangeHelper userProfile = new HttpIdentityExchangeHelper();
        String key = userProfile.requestFriend(this.context, jid, code);
        return key;
    }

    /**
     * Called on success; does nothing by default
     */
    public void onSuccess() {

    }

    /**
     * Called on failure; does nothing by default
     * @param code The identifying error code
     */
    public void onFailure(String code) {

    }

    /**
     * Responds to an approval event
     * @param contact the user to approve
     */
    public void handleApproval(final Contact contact) {

        HttpIdentityExchangeHelper helper = new HttpIdentityExchangeHelper();
        JsonResultHandler result = helper.fetchRequestStatus(contact,context);

        /* Check for error in response; status code 4092 is not treated as a failure */
        if (result.hasError() && result.getStatusCode() != 4092) {
            onFailure(String.valueOf(result.getStatusCode()));
        }

        else {
            onSuccess();
            BackgroundExecutor.submitToPool(new RetryExchangeTask(this, contact));
        }
    }

    /**
     * Responds with the text stored for a jid
     * @param jid  the user to index
     */
    public void storeIdentity(final String jid, final String mek) {
        // The text stored for the jid is sent as the approved pair. The mek argument is not read
        // here.
        String pair = DbFacade.getMaskingIdByJid(this.context, jid);
        HttpIdentityExchangeHelper userProfile = new HttpIdentityExchangeHelper();
        userProfile.respondApproved(this.context, jid, pair);
    }

    /**
     * Refresh a contact's identity
     * @param jid a contact to refresh
     */
    public void refreshIdentity(final String jid) {
        // Same call as storeIdentity, but here the result is checked and reported.
        String pair = DbFacade.getMaskingIdByJid(this.context, jid);
        HttpIdentityExchangeHelper userProfile = new HttpIdentityExchangeHelper();
        JsonResultHandler result = userProfile.respondApproved(this.context, jid, pair);

        /* Check for error in response; status code 4092 is not treated as a failure */
        if (result.hasError() && result.getStatusCode() != 4092) {
            onFailure(String.valueOf(result.getStatusCode()));
        }

        else {
            onSuccess();
        }

    }

    /**
     * Re-approves the request of a contact
     */
    public boolean isVerified(Contact contact) {
        // Each call builds a fresh helper; no state is kept between calls.
        HttpIdentityExchangeHelper exchangeHelper = new HttpIdentityExchangeHelper();
        return exchangeHelper.reapproveRequest(contact, this.context);
    }

    /**
     * Re-approves using a provided key for a jid
     * @param jid identifier for a key
     * @param key key to check
     */
    public boolean checkKey(String jid, String key) {
        HttpIdentityExchangeHelper exchangeHelper = new HttpIdentityExchangeHelper();
        return exchangeHelper.reApproveFromKey(this.context, jid, key);
    }

    /**
     * Accepts the request of a contact
     * @param contact to approve
     */
    public boolean isApprovable(Contact contact) {
        HttpIdentityExchangeHelper exchangeHelper = new HttpIdentityExchangeHelper();
        return exchangeHelper.acceptRequest(contact, this.context);
    }

}
