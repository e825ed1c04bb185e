/*
 * Asks BlockScreen's adapter to redraw its rows; like other adapter calls, it must run on the UI
 * thread.
 */
package com.rensario.encchat.ui.screen;

class BlockNotifyRunnable implements Runnable {
    final BlockScreen blockScreen;

    BlockNotifyRunnable(BlockScreen blockScreen) {
        this.blockScreen = blockScreen;
    }

    @Override
    public void run() {
        this.blockScreen.adapter.notifyDataSetChanged();
    }
}
