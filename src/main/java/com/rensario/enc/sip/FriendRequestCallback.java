/*
 * Receives the outcome of handleApproval for a FriendRequestRunnable. On success it passes the
 * task's loading dialog to Validator.postToActivity. On failure it posts
 * FriendRequestResultRunnable with the error code to the activity's UI thread.
 */
package com.rensario.enc.sip;

import android.content.Context;

import com.rensario.encchat.app.Validator;
import com.rensario.friend.exchange.IdentityExchangeManager;

class FriendRequestCallback extends IdentityExchangeManager {

    final FriendRequestRunnable task;

    FriendRequestCallback(FriendRequestRunnable task, Context context) {

        super(context);
        this.task = task;
    }

    @Override
    public void onSuccess() {

        Validator.postToActivity(task.dialog, task.activity);
    }

    @Override
    public void onFailure(String errorCode) {

        task.activity.runOnUiThread(new FriendRequestResultRunnable(this, errorCode));
    }
}
