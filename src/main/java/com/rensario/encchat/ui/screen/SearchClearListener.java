/*
 * Clears the search field on tap. If SearchTextWatcher is attached, the empty text then hides this
 * button and clears the filter.
 */
package com.rensario.encchat.ui.screen;

import android.view.View;

class SearchClearListener implements View.OnClickListener {
   final SingleSelection selection;

   SearchClearListener(SingleSelection selection) {
      this.selection = selection;
   }

   @Override
   public void onClick(View view) {
      this.selection.filterEditText.setText("");
   }
}
