/*
 * Shows a confirmation dialog on the activity. The OK button hands the stored action and message
 * to MainActivity.runBackgroundTask through ConfirmClickListener, while Cancel only dismisses.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class ConfirmActionRunnable implements Runnable {
    final MainActivity activity;
    final String message;
    final String action;

    ConfirmActionRunnable(MainActivity activity, String message, String action) {
        this.activity = activity;
        this.message = message;
        this.action = action;
    }

    @Override
    public void run() {
        // Shows nothing unless Validator reports the activity alive when this runs.
        if (Validator.isActivityAlive(activity)) {
            StatusDialogBuilder dialog = new StatusDialogBuilder(StatusDialogBuilder.TYPE_INFORMATION,
                    activity);
            // The prompt is do_you + message + "?" with no space added, so a do_you of "Do you "
            // and a message of "delete" gives "Do you delete?".
            dialog.setMessage(activity.getResources().getString(R.string.do_you) + message + "?");
            dialog.setPositiveButton(activity.getResources().getString(R.string.btnOK), new ConfirmClickListener(this));
            dialog.setNegativeButton(activity.getResources().getString(R.string.btnCancel), new CancelClickListener(this));
            dialog.show();
        }
    }
}
