/*
 * Checks the server for a maintenance notice off the main thread. check() starts
 * MaintenanceFetchTask, which fetches and parses a JSON response and calls back
 * handleStatusResponse on that worker thread. A status code of 0 with a non-blank MAINTENANCE_MSG
 * is forwarded to GlobalNotifyActivity in maintenance mode, unless a maintenance screen is already
 * showing.
 */
package com.rensario.encchat.utils;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceChecker {

    private static String TAG = "MaintainChecker";
    /**
     * GlobalNotifyActivity shows mode 1 as an information dialog and mode 2 as an error dialog.
     */
    public static final int MODE_NOTICE = 1;
    public static final int MODE_MAINTENANCE = 2;

    /**
     * Reads the static flag that GlobalNotifyActivity sets in onCreate, so no second maintenance
     * screen opens while one is up. The new-task flag is needed because the activity is started
     * from the application context.
     */
    private void launchNotifyActivity(Bundle aBundle) {
        if (!GlobalNotifyActivity.maintenanceShown) {
            Intent notificationIntent = new Intent(KryptoApplication.getInstance(), GlobalNotifyActivity.class);
            notificationIntent.putExtras(aBundle);
            // FLAG_ACTIVITY_NEW_TASK
            notificationIntent.addFlags(268435456);
            KryptoApplication.getInstance().startActivity(notificationIntent);
        }
    }

    private void showMaintenanceMessage(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("MAINTENANCE_MSG", message);
        bundle.putInt("MODE", MODE_MAINTENANCE);
        launchNotifyActivity(bundle);
    }

    public void check() {
        Thread mThread = new Thread(new MaintenanceFetchTask(this));
        mThread.start();
    }

    /**
     * A null object is ignored. getInt throws JSONException when STATUS_CODE is missing or not
     * numeric, and the exception is only logged. Status codes other than 0 do nothing.
     */
    public void handleStatusResponse(JSONObject object) {
        if (object != null) {
            try {
                int statusCode = object.getInt("STATUS_CODE");
                AppLogger.logDebug(TAG, "Maintain status code: " + statusCode);
                switch (statusCode) {
                    case 0:
                        // optString returns an empty string for a missing key, so the blank check
                        // covers both an absent and an empty message.
                        String maintenanceMessage = object.optString("MAINTENANCE_MSG");
                        if (Validator.isNotBlank(maintenanceMessage)) {
                            showMaintenanceMessage(maintenanceMessage);
                            break;
                        }
                        return;
                }
            } catch (JSONException e) {
                AppLogger.logException(TAG, e);
            }
        }
    }
}
