package com.rensario.encchat.ui.screen;

/**
 * Redraws the block list rows.
 */
class BlockNotifyRunnable implements Runnable {
    final /* synthetic */ BlockScreen this$0;

    BlockNotifyRunnable(BlockScreen blockScreen) {
        this.this$0 = blockScreen;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.this$0.adapter.notifyDataSetChanged();
    }
}
