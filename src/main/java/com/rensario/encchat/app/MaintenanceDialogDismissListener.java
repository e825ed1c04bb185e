/*
 * OK handler for the maintenance-notice dialog: it dismisses the dialog and clears
 * MainActivity.sAlreadyLaunched, so a later maintenance broadcast can show a dialog again.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class MaintenanceDialogDismissListener implements android.content.DialogInterface.OnClickListener {
        final MaintenanceNotifyReceiver receiver;

        MaintenanceDialogDismissListener(MaintenanceNotifyReceiver a) {
            receiver = a;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            MainActivity.sAlreadyLaunched = false;
        }
    }
