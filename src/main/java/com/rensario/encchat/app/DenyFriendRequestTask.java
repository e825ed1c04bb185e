/*
 * Denies a friend request through ContactsRequest.denyRequest, then reports the result and
 * refreshes the list.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.contact2.MaskingIdFragment;
import com.rensario.encchat.settings.AppSettings;
import com.drasarex.sdk.log.Logger;

class DenyFriendRequestTask implements Runnable {

    private final ContactsRequest request;
    private final Contact contact;

    DenyFriendRequestTask(ContactsRequest request, Contact contact) {
        this.request = request;
        this.contact = contact;
    }

    @Override
    public void run() {
        boolean deleted = this.request.denyRequest(this.contact);

        // Only a true result calls acceptRequest on the same contact and logs FRIEND_REQUEST_DENY
        // Success. False shows the already-connected error instead.
        if (deleted) {
            this.request.acceptRequest(this.contact);

            Logger.getInstance().logError(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_DENY", "Success", "MASKINGID", AppSettings.getActivationKey());
        } else {
            this.request.showAlreadyConnectedError();
        }

        // Runs in both cases, so the list refreshes whether or not the deny succeeded.
        this.request.refreshList();
    }
}
