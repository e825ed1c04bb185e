/*
 * Sends a tap to PinBlockSettingsScreen.onBackPressedAction, so the view follows that handler's
 * path.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class PinBlockClickListener implements View.OnClickListener {
   final PinBlockSettingsScreen screen;

   PinBlockClickListener(PinBlockSettingsScreen screen) {
      this.screen = screen;
   }

   @Override
   public void onClick(View view) {
      this.screen.onBackPressedAction();
   }
}
