/*
 * Handles a dialog button on BlockScreen by clearing its loading flag, which
 * BlockItemClickListener checks before opening another confirmation, then dismisses the dialog.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class BlockCancelListener implements DialogInterface.OnClickListener {
    final BlockScreen blockScreen;

    BlockCancelListener(BlockScreen blockScreen) {
        this.blockScreen = blockScreen;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        this.blockScreen.loading = false;
        dialog.dismiss();
    }
}
