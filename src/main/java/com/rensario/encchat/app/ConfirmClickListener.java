/*
 * OK-button handler: it runs the confirmed action through MainActivity.runBackgroundTask before
 * dismissing, using the action and message held by the ConfirmActionRunnable that built the
 * dialog.
 */
package com.rensario.encchat.app;

import android.content.DialogInterface;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
        final ConfirmActionRunnable runnable;

        ConfirmClickListener(ConfirmActionRunnable a) {
            runnable = a;
        }

        public void onClick(DialogInterface dialog, int which) {
            runnable.activity.runBackgroundTask(runnable.action, runnable.message);
            dialog.dismiss();
        }
    }
