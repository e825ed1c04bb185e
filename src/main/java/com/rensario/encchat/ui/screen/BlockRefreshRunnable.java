package com.rensario.encchat.ui.screen;

/**
 * Hides the block screen's progress dialog.
 */
class BlockRefreshRunnable implements Runnable {
    final /* synthetic */ BlockScreen this$0;

    BlockRefreshRunnable(BlockScreen blockScreen) {
        this.this$0 = blockScreen;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.progressDialog.dismissDialog();
    }
}
