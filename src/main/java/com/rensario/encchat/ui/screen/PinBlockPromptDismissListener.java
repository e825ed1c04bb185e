/*
 * OK handler for PinBlockPasswordPrompt's dialog. It reaches the screen through the prompt,
 * dismisses the dialog, then opens the new-password screen.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class PinBlockPromptDismissListener implements DialogInterface.OnClickListener {
   final PinBlockPasswordPrompt prompt;

   PinBlockPromptDismissListener(PinBlockPasswordPrompt prompt) {
      this.prompt = prompt;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      this.prompt.screen.launchNewPasswordScreen();
   }
}
