package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

import com.rensario.encchat.model.contact.Contact;

/**
 * Confirms an unblock.
 */
class BlockConfirmListener implements DialogInterface.OnClickListener {
    final /* synthetic */ BlockScreen this$0;
    final /* synthetic */ Contact val$user;

    BlockConfirmListener(BlockScreen blockScreen, Contact contact) {
        this.this$0 = blockScreen;
        this.val$user = contact;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int whichButton) {
        // Cleared first so both branches let the list accept taps again.
        this.this$0.loading = false;
        if (this.this$0.isConnected()) {
            // The dialog is dismissed only when connected. Otherwise it stays open with the
            // no-connection message.
            dialog.dismiss();
            this.this$0.unblockContact(this.val$user);
        } else {
            this.this$0.showNoConnection();
        }
    }
}
