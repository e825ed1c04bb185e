/*
 * Each sendHeartbeat call broadcasts the GTALK and MCS heartbeat intents built once in the
 * constructor; nothing is sent when the context is null.
 */
package com.rensario.encchat.app;

import android.content.Context;
import android.content.Intent;

import com.rensario.encchat.util.AppLogger;

public class GcmKeepAlive {

    protected Context ctx;
    protected Intent gtalkIntent;
    protected Intent mcsIntent;

    public GcmKeepAlive(Context context) {
        this.ctx = context;
        this.gtalkIntent = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");
        this.mcsIntent = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
    }

    public void sendHeartbeat() {
        AppLogger.logInfo("GcmKeepAlive", "sending heart beat to keep gcm alive");
        if(ctx != null) {
            ctx.sendBroadcast(gtalkIntent);
            ctx.sendBroadcast(mcsIntent);
        }
        
    }

}
