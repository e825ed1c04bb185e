/*
 * Updates the submit button of PinBlockSettingsScreen on every edit of the watched field. Its
 * enabled state and text color always follow the current length.
 */
package com.rensario.encchat.ui.screen;

import android.text.Editable;
import android.text.TextWatcher;

import com.rensario.encchat.app.R;

class PinBlockTextWatcher implements TextWatcher {
   final PinBlockSettingsScreen screen;

   PinBlockTextWatcher(PinBlockSettingsScreen screen) {
      this.screen = screen;
   }

   @Override
   public void afterTextChanged(Editable text) {
      // The confirm button only becomes usable once at least six characters are entered
      if(text.length() >= 6) {
         this.screen.btnSubmit.setEnabled(true);
         // White marks the pressable state and grey the disabled one.
         this.screen.btnSubmit.setTextColor(this.screen.getResources().getColor(R.color.white));
      } else {
         this.screen.btnSubmit.setEnabled(false);
         this.screen.btnSubmit.setTextColor(this.screen.getResources().getColor(R.color.color_7d7d7d));
      }

      // Refreshes the drawable state so state-dependent backgrounds follow the new enabled flag.
      this.screen.btnSubmit.refreshDrawableState();
   }

   /**
    * Only the final text matters, so the two earlier callbacks do nothing.
    */
   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
