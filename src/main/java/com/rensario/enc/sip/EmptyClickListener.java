package com.rensario.enc.sip;

import android.content.DialogInterface;

/**
 * Button handler with an empty body; clicking does nothing here.
 */
class EmptyClickListener
  implements DialogInterface.OnClickListener
{
  final CallManager parent;

  EmptyClickListener(CallManager paramCallManager)
  {
    this.parent = paramCallManager;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
  }
}
