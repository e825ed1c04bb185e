/*
 * Add button handler. It runs the subclass's onAddClick before dismissing, while the fragment is
 * still attached.
 */
package com.rensario.encchat.dialogs;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
    final InputTextDialog dialog;

    OkClickListener(InputTextDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.dialog.onAddClick();
        dialog.dismiss();
    }
}
