/*
 * Handles the confirm button by clearing BlockScreen.loading first. If the screen reports a
 * connection, it dismisses the dialog and unblocks the contact; otherwise it shows the
 * no-connection message instead.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

class BlockConfirmListener implements DialogInterface.OnClickListener {
    final BlockScreen blockScreen;
    final Contact user;

    BlockConfirmListener(BlockScreen blockScreen, Contact contact) {
        this.blockScreen = blockScreen;
        this.user = contact;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.blockScreen.loading = false;
        if (this.blockScreen.isConnected()) {
            dialog.dismiss();
            this.blockScreen.unblockContact(this.user);
        } else {
            this.blockScreen.showNoConnection();
        }
    }
}
