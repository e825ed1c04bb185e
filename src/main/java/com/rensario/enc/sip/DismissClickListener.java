/*
 * Dialog button handler that cancels the dialog it was clicked in; the CallManager it keeps is not
 * read here.
 */
package com.rensario.enc.sip;

import android.content.DialogInterface;

class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final CallManager parent;

  DismissClickListener(CallManager callManager)
  {
    this.parent = callManager;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
