/*
 * Cancel handler for InputTextDialog. It hides the soft keyboard while the input still has its
 * window token, then dismisses the dialog.
 */
package com.rensario.encchat.dialogs;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final InputTextDialog dialog;

    CancelClickListener(InputTextDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.dialog.hideKeyboard();
        dialog.dismiss();
    }
}
