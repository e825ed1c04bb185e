/*
 * Handles the positive button of GlobalNotifyActivity's dialogs by closing the dialog and then
 * finishing the activity, so the notice screen closes with it.
 */
package com.rensario.encchat.utils;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

    final GlobalNotifyActivity owner;

    DismissDialogListener(GlobalNotifyActivity activity) {
        owner = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.finish();
    }
}
