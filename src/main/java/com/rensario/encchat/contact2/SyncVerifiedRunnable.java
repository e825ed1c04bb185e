/*
 * Completes verification for contact sync on the UI thread: marks the fragment verified and
 * records the number and verification state. It then starts a sync whose result goes to
 * SyncResultCallback and swaps the countdown notice for a sync notice.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.app.R;
import com.devspark.appmsg.AppMsg;
import com.rensario.encchat.chat.ContactProcessor;
import com.rensario.encchat.chat.ContactSyncHelper;

/**
 * Action when the number is verified for contact sync.
 */
class SyncVerifiedRunnable implements Runnable {

  SyncVerifiedRunnable(CodeVerifyThread t) {
    this.thread = t;
  }

  public void run() {

    thread.fragment.verified = true;
    new ContactSyncHelper(thread.fragment.hostActivity)
        .updateState(thread.fragment.phoneNumber);
    // Passes false as the second argument, where ProfileVerifiedRunnable passes true.
    new ContactSyncHelper(thread.fragment.hostActivity)
        .setVerificationState(true, false);

    ContactProcessor callback = new SyncResultCallback(this, 
        thread.fragment.hostActivity);
    // Skip-sync is set and the sync state reset before startSync; the callbacks then close the
    // activity.
    callback.setSkipSync(true);
    callback.onSyncReset();
    callback.startSync();

    String message = thread.fragment.activity.getResources().getString(R.string.verify_sync);
    thread.fragment.syncDialog = AppMsg.makeText(
        thread.fragment.hostActivity,
        message,
        AppMsg.STYLE_INFO);
    thread.fragment.syncDialog.setParent(
        R.layout.layout_verification_code);
    thread.fragment.syncDialog.show();

    // Hide the countdown notice if it is present.
    if (thread.fragment.errorDialog != null) {
      thread.fragment.errorDialog.cancel();
    }  

  }

  final CodeVerifyThread thread;

}
