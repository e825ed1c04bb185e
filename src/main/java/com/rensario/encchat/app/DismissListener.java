/*
 * Click listener for the registration-failed dialog's button; it keeps the handler that built it
 * and only dismisses the dialog.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final RegistrationHandler handler;

    DismissListener(RegistrationHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
