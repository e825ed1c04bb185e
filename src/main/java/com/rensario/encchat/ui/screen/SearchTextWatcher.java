/*
 * Filters the contact list as the user types. The clear button is shown only while the field holds
 * text.
 */
package com.rensario.encchat.ui.screen;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchTextWatcher implements TextWatcher {
   final SingleSelection selection;

   SearchTextWatcher(SingleSelection selection) {
      this.selection = selection;
   }

   @Override
   public void afterTextChanged(Editable text) {
      // Edits are ignored until the adapter exists, so text typed before then is applied only at
      // the next change.
      if(this.selection.contactAdapter != null && text != null) {
         if(text.length() > 0) {
            this.selection.resetTextButton.setVisibility(View.VISIBLE);
         } else {
            this.selection.resetTextButton.setVisibility(View.GONE);
         }

         // An empty field passes an empty string, which becomes the adapter's filter text.
         this.selection.contactAdapter.setFilterText(text.toString());
         this.selection.contactAdapter.reapplyFilter();
      }

   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }
}
