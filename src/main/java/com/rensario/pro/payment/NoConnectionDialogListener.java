/*
 * OK-button handler for the no-connection dialog: it dismisses the dialog, then finishes the
 * activity held by the SkuFetchTask.
 */
package com.rensario.pro.payment;

import android.content.DialogInterface;

class NoConnectionDialogListener implements DialogInterface.OnClickListener {
    final NoConnectionRunnable outer;

    NoConnectionDialogListener(NoConnectionRunnable value) {
        this.outer = value;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        this.outer.task.activity.finish();
    }
}
