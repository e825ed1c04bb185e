/*
 * Sends a FRIEND_REQUEST_APPROVE "Success" entry through the remote logger's logError, tagged with
 * MaskingIdFragment's simple name and the activation key.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.contact2.MaskingIdFragment;
import com.rensario.encchat.settings.AppSettings;
import com.drasarex.sdk.log.Logger;

class ApproveFriendLogRunnable implements Runnable {

    private final ContactsRequest request;

    ApproveFriendLogRunnable(ContactsRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Logger.getInstance().logError(MaskingIdFragment.class.getSimpleName(), "FRIEND_REQUEST_APPROVE", "Success", "MASKINGID", AppSettings.getActivationKey());

    }
}
