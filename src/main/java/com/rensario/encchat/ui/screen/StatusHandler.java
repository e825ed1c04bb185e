package com.rensario.encchat.ui.screen;

import android.os.Handler;
import android.os.Message;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.R;

/**
 * Shows the connection-check result once the check posts a message.
 */
class StatusHandler extends Handler {
    final /* synthetic */ SystemStatus this$0;

    StatusHandler(SystemStatus systemStatus) {
        this.this$0 = systemStatus;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        // Does nothing if the activity is no longer alive, so no dialog is attached to a finished
        // screen.
        if (Validator.isActivityAlive(this.this$0)) {
            this.this$0.loadingDialog.dismissDialog();
            // Dialog type 100 is used only for the exact "normal" status text. Any other text gets
            // 101.
            StatusDialogBuilder alertBuilder = (this.this$0.statusText.equals(this.this$0.getApplicationContext().getResources().getString(R.string.systemstatus_normal))) ? new StatusDialogBuilder(100, this.this$0) : new StatusDialogBuilder(101, this.this$0);
            // Not cancelable, so the OK button is the only way out.
            alertBuilder.setMessage(this.this$0.statusText).setCancelable(false).setPositiveButton(R.string.dialog_ok, new StatusFinishListener(this));
            alertBuilder.show();
        }
    }
}
