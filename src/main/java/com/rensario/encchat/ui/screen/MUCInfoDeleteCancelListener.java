/*
 * Cancel handler for the delete-group dialog; its empty body means cancelling starts no delete
 * task.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class MUCInfoDeleteCancelListener implements DialogInterface.OnClickListener {
    final MUCInfoDeleteClickListener clickListener;

    MUCInfoDeleteCancelListener(MUCInfoDeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
