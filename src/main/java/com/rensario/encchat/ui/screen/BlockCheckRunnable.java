/*
 * Unblocks one contact through BlockScreen.unblockUser with the screen's context. On a false
 * result it shows the has-connection message, and in every case it dismisses the progress dialog
 * afterwards.
 */
package com.rensario.encchat.ui.screen;

import com.rensario.encchat.model.contact.Contact;

class BlockCheckRunnable implements Runnable {
    final BlockScreen blockScreen;
    final Contact user;

    BlockCheckRunnable(BlockScreen blockScreen, Contact contact) {
        this.blockScreen = blockScreen;
        this.user = contact;
    }

    @Override
    public void run() {
        boolean isUnblocked;
        isUnblocked = BlockScreen.unblockUser(this.user, this.blockScreen.context);
        if (!isUnblocked) {
            this.blockScreen.showHasConnection();
        }
        this.blockScreen.dismissProgress();
    }
}
