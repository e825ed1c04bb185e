package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

/**
 * Unblocks one contact.
 */
class BlockCheckRunnable implements Runnable {
    final /* synthetic */ BlockScreen this$0;
    final /* synthetic */ Contact val$user;

    BlockCheckRunnable(BlockScreen blockScreen, Contact contact) {
        this.this$0 = blockScreen;
        this.val$user = contact;
    }

    @Override // java.lang.Runnable
    public void run() {
        boolean isUnblocked;
        isUnblocked = BlockScreen.unblockUser(this.val$user, this.this$0.context);
        if (!isUnblocked) {
            // The connection message is shown only on failure.
            this.this$0.showHasConnection();
        }
        // Progress is dismissed on both outcomes.
        this.this$0.dismissProgress();
    }
}
