/*
 * Logs the action of each broadcast it receives under TAG and tests it against
 * Intent.ACTION_BOOT_COMPLETED.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

import enc.dallas.krypto.activation.ActivationPreferences;

public class KryptoReceiver extends BroadcastReceiver {
    private AppPreferences settings;
    private ActivationPreferences activationState;


    public static String TAG = "com.rensario.encchat.appKryptoReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logDebug(TAG, "Received Action: " + intent.getAction());
        // Requires the intent to carry an action, because equals is called on it directly.
        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

        }
    }
}
