/*
 * OK handler for the no-connection dialog: empties the code input so the user can enter the code
 * again.
 */
package com.rensario.encchat.contact2;

import android.content.DialogInterface;

class NoConnectionOkListener implements DialogInterface.OnClickListener {
  
  NoConnectionOkListener(NoConnectionDialogRunnable r) {

    super();
    this.runnable = r;

  }

  public void onClick(
      DialogInterface dialog, int which) {
    runnable.thread.fragment.mobileNumberInput.setText("");
  }

  final NoConnectionDialogRunnable runnable;

}
