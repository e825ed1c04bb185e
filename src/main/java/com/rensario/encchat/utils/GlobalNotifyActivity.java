/*
 * Shows server notices and maintenance messages as a dialog in their own activity, which can also
 * appear over the lock screen. Callers use the static showNotification, which packs type, text and
 * ID into JSON under the "GLOBAL" extra and starts this activity in a new task. onCreate unpacks
 * that payload, or a "MAINTENANCE_MSG" extra from MaintenanceChecker, and shows a
 * StatusDialogBuilder dialog. The static shownIds list and maintenanceShown flag are shared across
 * instances; they suppress duplicate screens and are cleared in onDestroy.
 */
package com.rensario.encchat.utils;

import android.content.Intent;
import android.os.Bundle;

import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.app.OfflineManager;
import com.rensario.encchat.app.R;
import com.rensario.encchat.ui.screen.StatusDialogBuilder;

import app.settings.SettingsCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalNotifyActivity extends com.actionbarsherlock.app.SherlockFragmentActivity {

    private static final String TAG = "GlobalNotifyActivity";
    /**
     * Set in onCreate whenever a maintenance message arrives and cleared in onDestroy;
     * MaintenanceChecker reads it and skips launching a second screen.
     */
    public static boolean maintenanceShown = false;
    /**
     * ID from the current payload, kept so onDestroy can drop it from shownIds and let the same ID
     * be shown again later.
     */
    private long notificationId;
    /**
     * Static, so it holds the IDs of open notification screens across every instance of this
     * activity.
     */
    private static List<Long> shownIds = new ArrayList<>();

    private void showMessageDialog(int type, String message) {
        StatusDialogBuilder dialog = new StatusDialogBuilder(type, this, R.style.Theme_Krypto);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok, new DismissDialogListener(this));
        dialog.show();
    }

    /**
     * Does nothing while SettingsCache.getOptionFlag() is true. An ID of 0 always launches and is
     * never recorded, so it is never deduplicated. Any other ID launches only if it is absent from
     * shownIds and is then recorded: two calls with ID 42 before the first screen is destroyed
     * open one screen.
     */
    public static void showNotification(int type, String message, long timestamp) {
        if (SettingsCache.getOptionFlag()) {
            return;
        }
        if (isZeroId(timestamp)) {
            startNotifyActivity(type, message, timestamp);
        } else if (isNotShown(timestamp)) {
            startNotifyActivity(type, message, timestamp);
            shownIds.add(timestamp);
        }
    }

    private static boolean isNotShown(long id) {
        return !shownIds.contains(id);
    }

    /**
     * opt* getters fall back to 0, "" and 0 for missing keys instead of throwing. The ID is stored
     * before the type check, so onDestroy clears it even when no dialog is shown. Only types 100
     * to 102 show a dialog, and malformed JSON is ignored.
     */
    private void handleGlobalPayload(String data) {
        try {
            JSONObject object = new JSONObject(data);
            int type = object.optInt("TYPE");
            String message = object.optString("CONTENT");
            notificationId = object.optLong("ID");
            switch (type) {
                case 100:
                case 101:
                case 102:
                    showMessageDialog(type, message);
                default:
                    return;
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Starts the activity from the application context, which is why the new-task flag is added
     * below. The JSON built here is read back by handleGlobalPayload in the new instance.
     */
    private static void startNotifyActivity(int type, String message, long timestamp) {
        try {
            JSONObject object = new JSONObject();
            object.put("TYPE", type);
            object.put("CONTENT", message);
            object.put("ID", timestamp);
            Intent intent = new Intent(KryptoApplication.getInstance(), GlobalNotifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("GLOBAL", object.toString());
            intent.putExtras(bundle);
            // FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(268435456);
            KryptoApplication.getInstance().startActivity(intent);
        } catch (JSONException e) {
        }
    }

    private void showOverLockScreen() {
        // show when locked, dismiss keyguard, turn screen on, keep screen on
        getWindow().addFlags(6815872);
    }

    private static boolean isZeroId(long value) {
        return value == 0L;
    }

    protected void onCreate(Bundle savedInstanceState) {
        showOverLockScreen();
        super.onCreate(savedInstanceState);
        // A single launch may carry a GLOBAL payload, a maintenance message, or both; each is
        // handled on its own.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("GLOBAL");
            if (Validator.isNotBlank(data)) {
                handleGlobalPayload(data);
            }
            String maintenanceMessage = bundle.getString("MAINTENANCE_MSG");
            // Mode 1 and mode 2 match MaintenanceChecker.MODE_NOTICE and MODE_MAINTENANCE. A
            // missing MODE reads as 0, which shows no dialog.
            int mode = bundle.getInt("MODE");
            if (Validator.isNotBlank(maintenanceMessage)) {
                switch (mode) {
                    case 1:
                        showMessageDialog(StatusDialogBuilder.TYPE_INFORMATION, maintenanceMessage);
                        break;
                    case 2:
                        showMessageDialog(StatusDialogBuilder.TYPE_ERROR, maintenanceMessage);
                        break;
                    default:
                        break;
                }
                // Set for any non-blank message, even when the mode matched no case and no dialog
                // appeared.
                maintenanceShown = true;
            }
        }
    }

    protected void onDestroy() {
        maintenanceShown = false;
        // notificationId is a primitive long, so it autoboxes to Long and List.remove removes by
        // value, not by index.
        shownIds.remove(notificationId);
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Paired with onActivityEnd in onPause so OfflineManager sees this screen as active only
        // while it is in front.
        OfflineManager.getInstance(this).onActivityStart();
    }

    protected void onPause() {
        super.onPause();
        OfflineManager.getInstance(this).onActivityEnd();
    }
}
