/*
 * Reacts to network change broadcasts for the chat service. When connected and activated, and a
 * block PIN is set that still needs uploading, it uploads the passcode and starts a backup upload.
 * While a screen is active it also rechecks online status. With no network it asks the connection
 * manager for DISCONNECTED.
 */
package com.rensario.encchat.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.app.connection.ConnectionManager;
import com.rensario.encchat.app.connection.ConnectionState;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.PasscodeManager;

class ConnectivityReceiver extends BroadcastReceiver {

    final ChatService service;

    ConnectivityReceiver(ChatService chatService) {
        super();
        service = chatService;
    }

    public void onReceive(Context context, Intent intent) {
        if (ChatService.isNetworkConnected(context)) {
            if (Validator.isNotEmpty(AppSettings.getActivationKey())) {
                if (Validator.isNotEmpty(AppPreferences.initInstance(context).getBlockPinSatay()) && AppPreferences.initInstance(context).isNeedUploadPasscode()) {
                    PasscodeManager.uploadPasscodeIfEnabled(context);
                    (new Thread(new ConnectionWorkRunnable(this))).start();
                }
            }
            // Only rechecks while OfflineManager has seen an activity start and no end after it.
            if (OfflineManager.getInstance(context).isActivityStarted()) {
                OfflineManager.getInstance(context).checkOnlineStatus();
            }
        } else {
            ConnectionManager.getInstance(context).requestState(ConnectionState.DISCONNECTED);
        }
    }

}
