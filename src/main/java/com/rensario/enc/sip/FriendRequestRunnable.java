/*
 * Pool task started by CallManager.requestFriendAddInBackground. It creates a
 * FriendRequestCallback bound to itself and calls handleApproval for the contact. The callback
 * later reads this task's dialog, activity and callManager fields to report the result.
 */
package com.rensario.enc.sip;

import android.app.Activity;

import com.rensario.encchat.model.contact.Contact;
import com.rensario.encchat.ui.screen.LoadingScreen;

class FriendRequestRunnable implements Runnable {

    final CallManager callManager;
    final Activity activity;
    final LoadingScreen dialog;
    final Contact contact;

    FriendRequestRunnable(CallManager callManager, Activity activity, LoadingScreen dialog, Contact contact) {
        this.callManager = callManager;
        this.activity = activity;
        this.dialog = dialog;
        this.contact = contact;
    }

    @Override
    public void run() {

        FriendRequestCallback callback = new FriendRequestCallback(this, activity);
        callback.handleApproval(contact);
    }
}
