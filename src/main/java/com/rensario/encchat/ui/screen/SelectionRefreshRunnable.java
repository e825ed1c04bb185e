/*
 * Dismisses the selection screen's loading dialog. SelectionRefreshTask must already have created
 * loadingDialog.
 */
package com.rensario.encchat.ui.screen;

class SelectionRefreshRunnable implements Runnable {
   final SingleSelection selection;

   SelectionRefreshRunnable(SingleSelection selection) {
      this.selection = selection;
   }

   @Override
   public void run() {
      this.selection.loadingDialog.dismissDialog();
   }
}
