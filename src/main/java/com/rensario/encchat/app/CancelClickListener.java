/*
 * Cancel-button handler for ConfirmActionRunnable's dialog: it only dismisses the dialog, so no
 * background task is started.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
        final ConfirmActionRunnable runnable;

        CancelClickListener(ConfirmActionRunnable a) {
            runnable = a;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }
