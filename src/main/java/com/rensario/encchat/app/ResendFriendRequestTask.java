/*
 * Logs the start of a friend-request resend, then decides whether the request must be checked
 * first or can be sent again.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.model.contact.ContactState;
import com.rensario.encchat.settings.AppSettings;
import com.drasarex.sdk.log.Logger;

class ResendFriendRequestTask implements Runnable {

    private final ContactsRequest request;
    private final Contact contact;

    ResendFriendRequestTask(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void run() {
        Logger.getInstance().logError(ContactsRequest.class.getSimpleName(), "FRIEND_REQUEST_RESEND", "Begin", "MASKINGID", AppSettings.getActivationKey());

        // Only an SMS request with a blank internal id goes to checkRequest. An SMS request with
        // an internal id, and every non-SMS request, are resent directly.
        if (this.contact.getState() == ContactState.SMS_REQUEST) {
            if (Validator.isBlank(this.contact.getInternalId())) {
                request.checkRequest(this.contact);
            } else {
                request.resendRequest(contact);
            }
        } else {
            request.resendRequest(contact);
        }
    }
}
