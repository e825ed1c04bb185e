/*
 * Shows the selection screen's loading dialog. It is created on the first run with cancel enabled
 * but not cancelable, and later runs reuse it.
 */
package com.rensario.encchat.ui.screen;

class SelectionRefreshTask implements Runnable {
   final SingleSelection selection;

   SelectionRefreshTask(SingleSelection selection) {
      this.selection = selection;
   }

   @Override
   public void run() {
      if(this.selection.loadingDialog == null) {
         this.selection.loadingDialog = new LoadingScreen(this.selection);
         this.selection.loadingDialog.enableCancel();
         this.selection.loadingDialog.setCancelable(false);
      }

      this.selection.loadingDialog.showDialog();
   }
}
