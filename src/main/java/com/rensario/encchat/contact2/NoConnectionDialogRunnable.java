/*
 * Shows, on the UI thread, the error dialog used when the verification request throws; its OK
 * button clears the code input.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

/**
 * show dialog when there was no connection.
 */
class NoConnectionDialogRunnable implements Runnable {

  NoConnectionDialogRunnable(CodeVerifyThread r) {

    super();
    this.thread = r;

  }

  public void run() {

    try {
      StatusDialogBuilder dlg = new StatusDialogBuilder (
          102, thread.fragment.hostActivity);
      dlg.setTitle(thread.fragment.hostActivity.getResources().getString(R.string.dialog_errormsg));
      dlg.setMessage(R.string.no_connection_message).setPositiveButton(R.string.dialog_ok, 
          new NoConnectionOkListener(this));
      dlg.show();
      // Clearing verifying lets verifyCode accept the next code; if building or showing the dialog
      // throws, the failure is logged and the flag stays set.
      thread.fragment.verifying = false;
    } catch (Exception e) {
      AppLogger.logError("VerificationCode", "Activity not run");
    }

  }

  final CodeVerifyThread thread;

}
