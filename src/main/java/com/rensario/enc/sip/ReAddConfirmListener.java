/*
 * Confirm handler for the re-add-friend dialog. It logs the current network state, then, when
 * connected, asks CallManager to submit a friend request for the contact; otherwise it shows the
 * no-connection info dialog. Network state is read separately for the log and for the decision, so
 * the two reads can differ.
 */
package com.rensario.enc.sip;

import android.app.Activity;
import android.content.DialogInterface;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.model.contact.Contact;

class ReAddConfirmListener implements DialogInterface.OnClickListener {

    final CallManager callManager;
    final Activity activity;
    final Contact contact;

    ReAddConfirmListener(CallManager callManager, Activity activity, Contact contact) {
        this.callManager = callManager;
        this.activity = activity;
        this.contact = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        AppLogger.logDebug("CallManager", "Send friend request from SIP, connection: " + Validator.isNetworkConnected(activity));
        if (Validator.isNetworkConnected(activity)) {

            callManager.submitFriendRequest(contact, activity);

        } else {

            callManager.showNoConnectionMessage(activity);
        }
    }
}
