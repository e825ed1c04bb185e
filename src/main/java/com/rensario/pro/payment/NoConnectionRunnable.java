package com.rensario.pro.payment;

import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

/**
 * Runs on the UI thread, where SkuFetchTask posts it, and shows a status dialog with the
 * connection message and an OK button. Pressing OK closes both the dialog and the activity.
 */
class NoConnectionRunnable implements Runnable {
    final SkuFetchTask task;

    NoConnectionRunnable(SkuFetchTask value) {
        this.task = value;
    }

    public void run() {
        StatusDialogBuilder builder = new StatusDialogBuilder(102, this.task.activity);
        builder.setMessage(this.task.activity.getResources().getString(R.string.has_connection_message));
        builder.setPositiveButton(R.string.ok, new NoConnectionDialogListener(this));
        builder.show();
    }
}
