/*
 * Runs on a pool thread once CallManager.submitFriendRequest has shown its loading screen. It asks
 * IdentityExchangeManager for the contact's status and reports the result with a dialog or toast
 * chosen by that status. It then passes the loading dialog and activity to
 * Validator.postToActivity.
 */
package com.rensario.enc.sip;

import android.app.Activity;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;
import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.ui.screen.LoadingScreen;
import com.rensario.friend.exchange.IdentityExchangeManager;

class AddContactRunnable implements Runnable {

    final CallManager callManager;
    final Activity activity;
    final Contact contact;
    final LoadingScreen dialog;

    AddContactRunnable(CallManager callManager, Activity activity, Contact contact, LoadingScreen dialog) {

        this.callManager = callManager;
        this.activity = activity;
        this.contact = contact;
        this.dialog = dialog;
    }

    @Override
    public void run() {

        IdentityExchangeManager identityExchangeManager = new IdentityExchangeManager(activity);
        int status = identityExchangeManager.getStatus(contact);

        // Status -2 shows the connection-restored info dialog through CallManager. The values
        // 1000, 4092 and 8502 all show the success toast, and any other value shows the
        // add-contact error toast.
        switch (status) {

            case -2:
                callManager.showConnectionRestoredMessage(activity);
                break;

            case 1000:
            case 4092:
            case 8502:

                Validator.showToast(activity, R.string.request_contacts_addFriend_successful);

                break;

            default:

                Validator.showToast(activity, R.string.add_contact_error);

                break;
        }

        // This runs after every branch, so the loading dialog is passed on whatever the status
        // was.
        Validator.postToActivity(dialog, activity);
    }
}
