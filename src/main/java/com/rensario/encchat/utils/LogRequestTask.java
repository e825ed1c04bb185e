/*
 * Runs on the thread started by ActivityLogger and sends one activity-log request for the current
 * chat user.
 */
package com.rensario.encchat.utils;

import android.content.Context;

import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.app.ChatService;

class LogRequestTask implements Runnable {

    final ActivityLogger owner;
    final int type;
    final Context context;

    LogRequestTask(ActivityLogger owner, int type, Context context) {
        this.owner = owner;
        this.type = type;
        this.context = context;
    }

    public void run() {
        // Only the [JID] and [TYPE] placeholders are substituted here. The literal "[TOKEN]"
        // string and the context are passed to postSimple as separate arguments.
        new CustomHttpClient().postSimple(ActivityLogger.LOG_URL.replace("[JID]", ChatService.getCurrentJid()).replace("[TYPE]", String.valueOf(type)), "[TOKEN]", context);
    }
}
