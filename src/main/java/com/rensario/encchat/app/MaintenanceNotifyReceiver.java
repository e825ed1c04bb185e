/*
 * Shows a maintenance notice from a broadcast only when MainActivity.isRefreshEligible accepts the
 * last time one was shown, as stored in AppPreferences, and the intent has extras. After showing
 * it, the code sets the shared sAlreadyLaunched flag, records the open time and stores the
 * maintenance date.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

class MaintenanceNotifyReceiver extends BroadcastReceiver {
    final MainActivity activity;

    MaintenanceNotifyReceiver(MainActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // sAlreadyLaunched is checked first, so no preference read happens while another
        // maintenance dialog is open.
        if (!MainActivity.sAlreadyLaunched) {
            AppLogger.logDebug(MainActivity.LOG_TAG, "Receive maintain notify broadcast");
            AppPreferences pref = AppPreferences.initInstance(activity.getApplicationContext());
            long lastMaintainTime = pref.getLastShowMaintain();
            if (activity.isRefreshEligible(lastMaintainTime)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    final String date = bundle.getString("MAINTENANCE_DATE");
                    String message = bundle.getString("MAINTENANCE_MSG");
                    StatusDialogBuilder dialog = new StatusDialogBuilder(
                            100, activity);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.ok, new MaintenanceDialogDismissListener(this));
                    dialog.show();
                    // The flag is set right after show and stays set until the OK listener clears
                    // it.
                    MainActivity.sAlreadyLaunched = true;
                    activity.saveLastOpenTime();
                    activity.storeValue(date);
                }
            }
        }
    }
}
