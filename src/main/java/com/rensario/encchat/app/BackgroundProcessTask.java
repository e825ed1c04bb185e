/*
 * Timer task that asks the chat service to stop its background work if it is idle. It passes the
 * static application context and does nothing while that context is null.
 */
package com.rensario.encchat.app;

import com.rensario.encchat.util.AppLogger;

import java.util.TimerTask;

class BackgroundProcessTask extends TimerTask {

    final ChatService service;

    BackgroundProcessTask(ChatService chatService) {
        super();
        service = chatService;
    }

    public void run() {
        AppLogger.logInfo("ChatService", "backgroundLiteProcessing:" + ChatService.appContext);
        if (ChatService.appContext != null) {
            service.stopBackgroundIfIdle(ChatService.appContext);
        }
    }
}
