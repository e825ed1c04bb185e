/*
 * Dialog button handler that dismisses the dialog first and then opens the new-password screen
 * through PinBlockSettingsScreen.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class PinBlockDismissListener implements DialogInterface.OnClickListener {
   final PinBlockSettingsScreen screen;

   PinBlockDismissListener(PinBlockSettingsScreen screen) {
      this.screen = screen;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.screen.launchNewPasswordScreen();
   }
}
