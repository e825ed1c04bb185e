package com.rensario.encchat.ui.screen;

import android.content.DialogInterface;

/**
 * Negative-button handler. It uses cancel() rather than dismiss(), so any cancel listener on the
 * dialog also runs.
 */
class SelectionCancelListener implements DialogInterface.OnClickListener {
    final /* synthetic */ SingleSelection this$0;

    SelectionCancelListener(SingleSelection singleSelection) {
        this.this$0 = singleSelection;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
