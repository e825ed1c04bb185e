/*
 * Reports app foreground and background events to a server: each public method maps to a type code
 * (2 for open and resume, 1 for close and pause) and starts a new thread running LogRequestTask,
 * so the caller never blocks on the network request.
 */
package com.rensario.encchat.utils;

import android.content.Context;

import com.rensario.encchat.app.AppConfig;

public class ActivityLogger {

    private static final int TYPE_START = 2;
    private static final int TYPE_STOP = 1;
    static final String LOG_URL;

    static {
        // Built once at class load; LogRequestTask fills the bracketed placeholders with plain
        // string replacement.
        LOG_URL = AppConfig.BASE_URL + "activity_log.php?TOKEN=[TOKEN]&JID=[JID]&TYPE=[TYPE]";
    }

    private void sendLog(Context context, int type) {
        new Thread(new LogRequestTask(this, type, context)).start();
    }

    public void logOpen(Context context) {
        sendLog(context, TYPE_START);
    }

    public void logResume(Context context) {
        sendLog(context, TYPE_START);
    }

    public void logClose(Context context) {
        sendLog(context, TYPE_STOP);
    }

    public void logPause(Context context) {
        sendLog(context, TYPE_STOP);
    }
}
