/*
 * Dialog button handler whose only action is dismissing the dialog it belongs to.
 */
package com.rensario.encchat.main;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
  final ChatFragment fragment;
  
  DismissDialogListener(final ChatFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface arg0, int arg1)
  {
    arg0.dismiss();
  }
}
