/*
 * Shows, on the UI thread, an error dialog for a reply the server marked as failed; its OK button
 * clears the code input.
 */
package com.rensario.encchat.contact2;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

/**
 * Error dialog when the server reports a failed verification.
 */
class ConnectionErrorDialogRunnable implements Runnable{

  ConnectionErrorDialogRunnable(CodeVerifyThread s) {
    this.thread = s;
  }

  public void run() {

    try {

      StatusDialogBuilder confirmEdit = new StatusDialogBuilder(thread.fragment.hostActivity);
      confirmEdit.setTitle(thread.fragment.hostActivity.getResources().getString(R.string.dialog_errormsg));
      confirmEdit.setMessage(R.string.has_connection_message).setPositiveButton(
          R.string.dialog_ok, new ConnectionErrorOkListener(this));
      confirmEdit.show();
      // Cleared only after the dialog is shown, so if building it throws, the exception is
      // swallowed and verifying stays set.
      thread.fragment.verifying = false;

    } catch (Exception e) {}

  }
  
  final CodeVerifyThread thread;
  
}
