package com.rensario.encchat.contact2;

import android.content.DialogInterface;

/**
 * Dismiss the dialog, then run an action.
 */
class DismissAndRunListener implements
DialogInterface.OnClickListener {

  DismissAndRunListener(
      AddContactFragment s,
      Runnable a) {
    this.fragment = s;
    this.action = a;
  }

  public void onClick(
      DialogInterface dialog, int which) {
    dialog.dismiss();
    action.run();
  }

  /**
   * Action to take after dismissing dialog.
   */
  final Runnable action;
  final AddContactFragment fragment;

}
