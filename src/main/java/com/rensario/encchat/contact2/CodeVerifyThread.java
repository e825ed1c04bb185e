/*
 * Runs the server side of code verification off the UI thread. It first sends the phone number and
 * code, then sends the number again and reads the JSON reply. On success it hands off to
 * ProfileVerifiedRunnable or SyncVerifiedRunnable on the UI thread, according to the fragment's
 * action. On a reported error it closes the progress view and either finishes the activity or
 * shows a connection error dialog; on an exception it shows a no-connection dialog.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ContactProfileHelper;

/**
 * Verify code to control pin with server.
 */
class CodeVerifyThread extends Thread {

  CodeVerifyThread(VerificationPhoneFragment s, 
      String code) {

    super();
    this.fragment = s;
    this.code = code;
    
  }

  public void run() {

    ContactProfileHelper.sendPhoneNumber(
        fragment.hostActivity, 
        fragment.app.getCountryCodeText(),
        fragment.phoneNumber, 
        code);

    String resultString = 
        ContactProfileHelper.sendMsisdnToServer(
            fragment.hostActivity,fragment.phoneNumber);
    try {

      boolean isError = 
          new JsonResultHandler(resultString).hasError();
      if(!isError) {

        AppLogger.logInfo(
            VerificationPhoneFragment.VERIFICATION_PHONE_CLASS_NAME, 
            String.format(fragment.phoneNumber));

        // A null action, or one matching neither value, leaves the result unused and posts no
        // runnable.
        if(fragment.action != null) {

          if(fragment.action.equals("Action.ACTION_PROFILE_VERIFICATION_PHONE")) {

            if(fragment.hostActivity != null) {
              fragment.hostActivity.runOnUiThread(
                  new ProfileVerifiedRunnable(this));
            }

          } else if(fragment.action.equals("Action.ACTION_CONTACTS_REQUEST_SYNC_CONTACTS")) {

            if(fragment.hostActivity != null) {
              fragment.hostActivity.runOnUiThread(
                  new SyncVerifiedRunnable(this));
            }

          }

        }

      } else { 

        if(fragment.progressView != null) {
          fragment.progressView.dismissDialog ();
        }

        if(fragment.hostActivity != null) {

          // When verifying is set, as verifyCode does before starting this thread, the activity is
          // finished and no dialog is shown.
          if (fragment.verifying) {
            fragment.hostActivity.finish();
            return;
          }

          fragment.hostActivity.runOnUiThread(
              new ConnectionErrorDialogRunnable(this));

        }
      }

    } catch (Exception e) {

      if(Validator.isActivityAlive(
          fragment.hostActivity)) {
        fragment.hostActivity.runOnUiThread(
            new NoConnectionDialogRunnable(this));
      }

    }

  }

  final VerificationPhoneFragment fragment;
  final String code;
  
}
