/*
 * Shows the connection check result on SystemStatus when ConnectionCheckRunnable posts its
 * message, provided the activity is still alive; otherwise the message is dropped.
 */
package com.rensario.encchat.ui.screen;

import android.os.Handler;
import android.os.Message;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

class StatusHandler extends Handler {
    final SystemStatus systemStatus;

    StatusHandler(SystemStatus systemStatus) {
        this.systemStatus = systemStatus;
    }

    @Override
    public void handleMessage(Message msg) {
        if (Validator.isActivityAlive(this.systemStatus)) {
            this.systemStatus.loadingDialog.dismissDialog();
            // The builder gets 100 when statusText equals the normal status string and 101 for
            // anything else, such as the problem string. The dialog cannot be cancelled, so only
            // its button, which finishes the activity, closes it.
            StatusDialogBuilder alertBuilder = (this.systemStatus.statusText.equals(this.systemStatus.getApplicationContext().getResources().getString(R.string.systemstatus_normal))) ? new StatusDialogBuilder(100, this.systemStatus) : new StatusDialogBuilder(101, this.systemStatus);
            alertBuilder.setMessage(this.systemStatus.statusText).setCancelable(false).setPositiveButton(R.string.dialog_ok, new StatusFinishListener(this));
            alertBuilder.show();
        }
    }
}
