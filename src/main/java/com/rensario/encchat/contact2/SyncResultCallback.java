/*
 * Receives the outcome of the contact sync started once the number is verified. Both callbacks
 * close the progress view, store a contact loop status as JSON in preferences, cancel the sync
 * notice on the UI thread and finish the host activity. onSyncFinished writes status "1" and first
 * opens the add-contact screen with the phone number, while onSyncStarted writes status "2".
 */
package com.rensario.encchat.contact2;

import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.activities.AddContactActivity;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.chat.ContactProcessor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback from state of sync to confirm if sync is
 * completed successfully or not.
 */
class SyncResultCallback extends ContactProcessor {

  SyncResultCallback (
      SyncVerifiedRunnable s,
      Context c) {

    super(c);
    this.runnable = s;

  }

  @Override
  public void onSyncFinished() {

    if (runnable.thread.fragment.progressView != null) {
      runnable.thread.fragment.progressView.dismissDialog();
    }

    // runOnUiThread runs the dismissal at once when already on the UI thread and otherwise queues
    // it, so it may run after the finish call below.
    runnable.thread.fragment.hostActivity.runOnUiThread(
        new SyncDialogDismissSucceeded(this));

    JSONObject loopStatus = new JSONObject();
    try {
      loopStatus.put("status", "1");
      AppPreferences.initInstance(
          runnable.thread.fragment.hostActivity).setContactLoop(loopStatus.toString());
    } catch (JSONException e) {

      e.printStackTrace();

    }

    Intent intent = new Intent(
        runnable.thread.fragment.hostActivity, AddContactActivity.class);
    intent.putExtra("PhoneNumber", runnable.thread.fragment.phoneNumber);
    // If an add-contact activity is already in the task, the activities above it are closed rather
    // than a new one being stacked on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    runnable.thread.fragment.hostActivity.startActivity(intent);
    runnable.thread.fragment.hostActivity.finish();

  }

  @Override
  public void onSyncStarted() {

    if (runnable.thread.fragment.progressView != null) {
      runnable.thread.fragment.progressView.dismissDialog();
    }

    JSONObject loopStatus = new JSONObject();
    try {

      loopStatus.put("status", "2");
      AppPreferences.initInstance(
          runnable.thread.fragment.hostActivity).setContactLoop(loopStatus.toString());

    } catch (JSONException e) {

      e.printStackTrace();
    }

    runnable.thread.fragment.hostActivity.runOnUiThread(
        new SyncDialogDismissFailed(this));
    runnable.thread.fragment.hostActivity.finish();

  }

  final SyncVerifiedRunnable runnable;

}
