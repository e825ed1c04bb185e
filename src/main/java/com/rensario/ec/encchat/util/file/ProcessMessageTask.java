/*
 * Runnable that lets UploadDownloadService.processMessageAsync run processIncomingMsg for one
 * message on a new thread; path carries the active jid.
 */
package com.rensario.ec.encchat.util.file;

import com.rensario.encchat.chat.ChatMessage;

class ProcessMessageTask implements Runnable {

    final UploadDownloadService service;

    private final ChatMessage message;

    private final String path;

    ProcessMessageTask(UploadDownloadService service, ChatMessage ms, String path) {
        this.service = service;
        this.message = ms;
        this.path = path;
    }

    @Override
    public void run() {
        this.service.processIncomingMsg(this.message, this.path);
    }
}
