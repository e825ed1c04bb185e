package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

/**
 * Cancels the unblock and re-enables taps on the list.
 */
class BlockCancelListener implements DialogInterface.OnClickListener {
    final /* synthetic */ BlockScreen this$0;

    BlockCancelListener(BlockScreen blockScreen) {
        this.this$0 = blockScreen;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int whichButton) {
        this.this$0.loading = false;
        dialog.dismiss();
    }
}
