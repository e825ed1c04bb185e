package com.rensario.encchat.util;

import android.util.Log;

import com.drasarex.sdk.log.Logger;
import com.rensario.encchat.app.BuildConfig;
import com.rensario.encchat.settings.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;

public class AppLogger {

    public static final boolean VERBOSE = false;

    private static final String TAG = "OneKrypto";

    /**
     * The stack trace is always printed; the log line and the Logger call need the same check
     * as logError.
     */
    public static void logException(String tag, Exception e) {
        e.printStackTrace();
        if (Logger.getInstance().getConfig().isEnabled()) {
            Log.e(TAG, "ERROR [" + tag + "] :" + e);
            // Every entry passed to Logger carries the activation key from AppSettings.
            Logger.getInstance().logWarning(tag, "", "Exception:" + e, "MASKINGID", AppSettings.getActivationKey());
        }
    }

    public static void logInfo(String tag, String message) {
        // Logcat output also needs BuildConfig.DEBUG, but the Logger call does not.
        if (Logger.getInstance().getConfig().isEnabled()) {
            if (BuildConfig.DEBUG) {
                Log.i(TAG, "INFO [" + tag + "] :" + message);
            }
            Logger.getInstance().logCritical(tag, "", message, "MASKINGID", AppSettings.getActivationKey());
        }
    }

    /**
     * Logs each key and each value as a separate line, with a separator per entry; a null map gets
     * only separators.
     */
    public static void logMapList(ArrayList<HashMap<String, String>> list) {
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                logInfo("logArrayList_HashMap", "===============" + i + "===============");
                HashMap<String, String> map = list.get(i);
                if (map != null) {
                    for (String key : map.keySet()) {
                        logInfo("logArrayList_HashMap", "[" + key + "]");
                        logInfo("logArrayList_HashMap", "{" + map.get(key) + "}");
                    }
                }
                logInfo("logArrayList_HashMap", "\n");
            }
        }
    }

    /**
     * Writes to Logcat only, under BuildConfig.DEBUG; Logger is never called here.
     */
    public static void logDebug(String tag, String message) {
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "DEBUG [" + tag + "] :" + message);
        }
    }

    public static void logError(String tag, String message) {
        if (Logger.getInstance().getConfig().isEnabled()) {
            Log.e(TAG, "ERROR [" + tag + "] :" + message);
            Logger.getInstance().logWarning(tag, "", message, "MASKINGID", AppSettings.getActivationKey());
        }
    }

    public void log(String message) {
    }
}
