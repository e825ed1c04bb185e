/*
 * Cancels the dialog rather than dismissing it, so any OnCancelListener set on that dialog also
 * runs; no contact is returned.
 */
package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

class SelectionCancelListener implements DialogInterface.OnClickListener {
    final SingleSelection singleSelection;

    SelectionCancelListener(SingleSelection singleSelection) {
        this.singleSelection = singleSelection;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
