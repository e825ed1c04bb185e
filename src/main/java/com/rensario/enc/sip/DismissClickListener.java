package com.rensario.enc.sip;

import android.content.DialogInterface;

/**
 * Button handler whose only effect is to close the dialog.
 */
class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final CallManager parent;

  DismissClickListener(CallManager paramCallManager)
  {
    this.parent = paramCallManager;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.cancel();
  }
}
