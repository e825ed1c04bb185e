/*
 * Shows an information dialog with the owner's status message and an OK button.
 * JsonResultHandler.showErrorIfAny runs it through runOnUiThread.
 */
package com.rensario.encchat.util;

import android.app.Activity;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ErrorDialogRunnable implements Runnable {
    final JsonResultHandler owner;
    final Activity activity;

    ErrorDialogRunnable(JsonResultHandler owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void run() {
        StatusDialogBuilder dialog = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION, activity);
        dialog.setMessage(owner.statusMessage);
        dialog.setPositiveButton(R.string.ok, new DismissListener(this));
        dialog.show();
    }

}
