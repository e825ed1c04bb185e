/*
 * Dismisses BlockScreen's progress dialog when run, for example when posted to the UI thread.
 */
package com.rensario.encchat.ui.screen;

class BlockRefreshRunnable implements Runnable {
    final BlockScreen blockScreen;

    BlockRefreshRunnable(BlockScreen blockScreen) {
        this.blockScreen = blockScreen;
    }

    @Override
    public void run() {
        this.blockScreen.progressDialog.dismissDialog();
    }
}
