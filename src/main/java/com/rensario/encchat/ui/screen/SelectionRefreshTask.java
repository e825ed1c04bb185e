package com.rensario.encchat.ui.screen;

class SelectionRefreshTask implements Runnable {
   final SingleSelection selection;

   SelectionRefreshTask(SingleSelection selection) {
      this.selection = selection;
   }

   @Override
   public void run() {
      // Creates a loading dialog that cannot be cancelled on the first run only, then shows it on
      // every run.
      if(this.selection.progressDialog == null) {
         this.selection.progressDialog = new LoadingScreen(this.selection);
         this.selection.progressDialog.enableCancel();
         this.selection.progressDialog.setCancelable(false);
      }

      this.selection.progressDialog.showDialog();
   }
}
