/*
 * Completes profile verification on the UI thread: marks the fragment verified, records the phone
 * number and verification state through ContactSyncHelper, closes any progress view and finishes
 * the activity.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.chat.ContactSyncHelper;

/**
 * Action when profile is verified.
 */
class ProfileVerifiedRunnable implements Runnable {

  ProfileVerifiedRunnable(CodeVerifyThread t) {
    this.thread = t;
  }

  public void run() {

    // With verified set, onPause stores running false and verified true.
    thread.fragment.verified = true;
    new ContactSyncHelper(thread.fragment.hostActivity)
              .updateState(thread.fragment.phoneNumber);
    new ContactSyncHelper(thread.fragment.hostActivity)
        .setVerificationState(true, true);
    if (thread.fragment.progressView != null) {
      thread.fragment.progressView.dismissDialog();
    }
    thread.fragment.hostActivity.finish();

  }

  final CodeVerifyThread thread;

}
