/*
 * Button handler for the error dialog that VerifySubmitListener shows. It empties the verify
 * screen's code input so the user can type again.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class ClearTextDialogListener implements DialogInterface.OnClickListener {

    final VerifySubmitListener listener;

    ClearTextDialogListener(VerifySubmitListener verifySubmitListener) {
        super();
        listener = verifySubmitListener;
    }

    public void onClick(DialogInterface dialog, int which) {
        listener.activity.codeInput.setText("");
    }


}
