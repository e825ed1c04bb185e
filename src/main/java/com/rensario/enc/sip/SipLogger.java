/*
 * Writes a message to the app log and also appends it, stamped with the time and tag, to the
 * LOG_SIP string list kept in preferences.
 */
package com.rensario.enc.sip;

import android.content.Context;
import android.text.format.DateFormat;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppPreferences;

import java.util.ArrayList;

public class SipLogger {

    public static void logSip(Context context, String tag, String message) {
        AppLogger.logInfo(tag, message);
        ArrayList<String> logList = AppPreferences.initInstance(context).getStringList("LOG_SIP");
        // Entries read time-tag-message, for example 09:05:07-SIP-Registered; hh gives a 12-hour
        // clock with no AM/PM marker.
        logList.add(DateFormat.format("hh:mm:ss", System.currentTimeMillis()) + "-" + tag + "-" + message);
        AppPreferences.initInstance(context).saveStringList("LOG_SIP", logList);
    }
}
