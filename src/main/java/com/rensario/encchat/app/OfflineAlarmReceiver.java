/*
 * Receives the alarm that OfflineManager.onActivityEnd sets and moves the connection offline. It
 * acts only if the option flag is still true: onActivityEnd sets that flag and onActivityStart
 * clears it.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.settings.SettingsCache;

import com.rensario.encchat.util.AppLogger;

class OfflineAlarmReceiver extends BroadcastReceiver {

    final OfflineManager manager;

    OfflineAlarmReceiver(OfflineManager offlineManager) {
        super();
        manager = offlineManager;
    }

    public void onReceive(Context context, Intent intent) {
        if (SettingsCache.getOptionFlag()) {
            AppLogger.logInfo(OfflineManager.TAG, "Receive broadcast: DO_OFFLINE_ALARM . Do offline");
            manager.goOffline();
        }
    }
}
