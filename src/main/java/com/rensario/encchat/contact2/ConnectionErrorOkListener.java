/*
 * OK handler for the server error dialog: empties the code input on the fragment, reached through
 * the dialog runnable's thread, so a new code can be typed.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

/**
 * Clear text when error dismissed.
 */
class ConnectionErrorOkListener implements DialogInterface.OnClickListener {

  ConnectionErrorOkListener(ConnectionErrorDialogRunnable r) {

    super();
    this.runnable = r;

  }

  public void onClick(
      DialogInterface dialog, int which) {
    runnable.thread.fragment.mobileNumberInput.setText("");
  }

  final ConnectionErrorDialogRunnable runnable;

}
