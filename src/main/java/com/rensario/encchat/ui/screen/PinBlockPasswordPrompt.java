/*
 * Shows a dialog with the passcode_requirechangepass message and one OK button. The dialog is not
 * cancelable, so OK, which leads to the new-password screen, is its only button.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.app.R;

class PinBlockPasswordPrompt implements Runnable {
   final PinBlockSettingsScreen screen;

   PinBlockPasswordPrompt(PinBlockSettingsScreen screen) {
      this.screen = screen;
   }

   @Override
   public void run() {
      StatusDialogBuilder dialog = new StatusDialogBuilder(this.screen, 101);
      dialog.setMessage(R.string.passcode_requirechangepass);
      dialog.setCancelable(false);
      dialog.setPositiveButton(R.string.ok, new PinBlockPromptDismissListener(this));
      dialog.show();
   }
}
