/*
 * Shows a maintenance message from a broadcast in a StatusDialogBuilder dialog. The static
 * MainActivity.sAlreadyLaunched flag, shared with MaintenanceNotifyReceiver, allows one
 * maintenance dialog at a time. It is set once a dialog is shown and cleared by the OK button's
 * listener.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class MaintenanceMessageReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MaintenanceMessageReceiver(MainActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!MainActivity.sAlreadyLaunched) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && Validator.isActivityAlive(activity)) {
                // A missing MAINTENANCE_MSG gives a null message, which is passed to setMessage
                // unchanged.
                String message = bundle.getString("MAINTENANCE_MSG");

                StatusDialogBuilder dialog = new StatusDialogBuilder(
                        102, activity);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.ok, new MaintenanceMessageDismissListener(this));
                dialog.show();
                MainActivity.sAlreadyLaunched = true;
            }
        }
    }
}
