/*
 * Shows the screen's loading dialog, building it on the first run with cancel enabled but not
 * cancelable, so later runs show that same dialog again.
 */
package com.rensario.encchat.ui.screen;

class BlockScreenRefreshTask implements Runnable {
   final BlockScreen screen;

   BlockScreenRefreshTask(BlockScreen screen) {
      this.screen = screen;
   }

   @Override
   public void run() {
      if(this.screen.progressDialog == null) {
         this.screen.progressDialog = new LoadingScreen(this.screen);
         this.screen.progressDialog.enableCancel();
         this.screen.progressDialog.setCancelable(false);
      }

      this.screen.progressDialog.showDialog();
   }
}
