/*
 * Dialog button handler with an empty body, so a click runs no code of its own.
 */
package com.rensario.enc.sip;

import android.content.DialogInterface;

class EmptyClickListener
  implements DialogInterface.OnClickListener
{
  final CallManager parent;

  EmptyClickListener(CallManager callManager)
  {
    this.parent = callManager;
  }

  public void onClick(DialogInterface dialog, int which)
  {
  }
}
