package com.rensario.ec.encchat.util.file;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ChatMessage;

class ReprocessMessageTask implements Runnable {

    final UploadDownloadService service;

    private final ChatMessage message;

    private final String path;

    ReprocessMessageTask(UploadDownloadService service, ChatMessage ms, String path) {
        this.service = service;
        this.message = ms;
        this.path = path;
    }

    @Override
    public void run() {
        AppLogger.logInfo("UploadDownloadService", "ProcessIncomingMsg_again");

        DbFacade.getCountBySender(this.service.context, this.message.fileName);
        this.service.processIncomingMsg(this.message, this.path);
    }
}
