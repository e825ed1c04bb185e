/*
 * Cancel handler for the clear-conversation dialog; its body is empty, so choosing cancel starts
 * no clearing.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class MUCInfoClearCancelListener implements DialogInterface.OnClickListener {
    final MUCInfoClearClickListener clickListener;

    MUCInfoClearCancelListener(MUCInfoClearClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
