/*
 * Cancels a pending friend request over HTTP and brings the local list in line with the server's
 * answer. The outcome is reduced to one int status, logged, then routed to an action. The list is
 * refreshed after every outcome.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.friend.exchange.HttpIdentityExchangeHelper;
import com.rensario.friend.exchange.IdentityExchangeManager;
import com.rensario.encchat.util.JsonResultHandler;
import com.drasarex.sdk.log.Logger;

class DeleteFriendRequestTask implements Runnable {

    private final ContactsRequest request;
    private final Contact contact;

    DeleteFriendRequestTask(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void run() {
        HttpIdentityExchangeHelper helper = new HttpIdentityExchangeHelper();

        int statusCode;
        // Tells the server whether the request went out as an SMS invitation.
        boolean isSms = this.contact.getState() == ContactState.SMS_REQUEST;

        JsonResultHandler response = helper.sendCancelRequest(this.request, contact.getContactId(), isSms);

        // A null response is mapped to 9100, which falls into the removal group below. For
        // example, no reply at all still removes the request locally.
        if (response == null) {
            statusCode = 9100;
        } else if (response.hasError()) {
            // Only an error response carries the server's own code; a non-error response counts as
            // 1000.
            statusCode = response.getStatusCode();
        } else {
            statusCode = 1000;
        }

        Logger.getInstance().logError(ContactsRequest.TAG, "FRIEND_REQUEST_DELETE_PENDING", "Status code: " + statusCode, "MASKINGID", AppSettings.getActivationKey());

        // The codes 1000, 4093, 4094, 4095, 9001 and 9100 all drop the request from the screen.
        switch (statusCode) {
            case 1000:
            case 4093:
            case 4094:
            case 4095:
            case 9001:
            case 9100:
                request.removeRequest(this.contact);
                break;

            // 4092 does not remove anything; it passes the contact to
            // IdentityExchangeManager.isVerified instead.
            case 4092:
                new IdentityExchangeManager(this.request).isVerified(this.contact);
                break;

            // Any unlisted code, including a new server code, shows the already-connected error.
            default:
                request.showAlreadyConnectedError();
                break;
        }

        request.refreshList();
    }
}
