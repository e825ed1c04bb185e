/*
 * Worker-thread step of unblocking: calls BlockScreen.unblockJid for the activity's chat JID, then
 * posts a DeferredReloadTask with the boolean result back to the UI thread, which can reach the
 * loading dialog through this object's fetch field.
 */
package com.rensario.encchat.conversation;

import com.rensario.encchat.ui.screen.BlockScreen;
import com.rensario.encchat.ui.screen.LoadingScreen;

class BlockRunnable implements Runnable {
    final LoadingScreen fetch;
    final BlockDialogListener listener;

    BlockRunnable(BlockDialogListener listener, LoadingScreen fetch) {
        this.listener = listener;
        this.fetch = fetch;
    }

    @Override
    public void run() {
        boolean unblock = BlockScreen.unblockJid(this.listener.activity.chatJid, listener.activity.context);
        this.listener.activity.runOnUiThread(new DeferredReloadTask(this, unblock));
    }


}
