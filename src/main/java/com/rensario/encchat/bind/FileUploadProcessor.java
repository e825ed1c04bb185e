package com.rensario.encchat.bind;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.MediaUploader;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.chat.VideoProcessor;

/**
 * Upload callback for video files. On success it stores the URL; in modes 502 and 503 it also
 * sends the thumbnail and releases refId from processingFileIds.
 */
class FileUploadProcessor extends MediaUploader {
    final BackgroundProcessor owner;
    final String refId;
    final String fileName;
    final String chatId;
    final String peerId;
    final String messageId2;
    final String extra;
    final boolean encrypted;
    final boolean sendToPeer;

    FileUploadProcessor(BackgroundProcessor owner, Context context, String serverUrl, String filePath, String remoteName,
                        boolean secure, String refId, String fileName, String chatId,
                        String peerId, String messageId2, String extra, boolean encrypted,
                        boolean sendToPeer) {
        super(context, serverUrl, filePath, remoteName, secure);
        this.owner = owner;
        this.refId = refId;
        this.fileName = fileName;
        this.chatId = chatId;
        this.peerId = peerId;
        this.messageId2 = messageId2;
        this.extra = extra;
        this.encrypted = encrypted;
        this.sendToPeer = sendToPeer;
    }

    @Override
    public void onProgress(int chunkCount, int eventType) {
        // Every progress tick reports status 31.
        owner.setChunkCount(chunkCount);
        owner.setMediaCount(eventType);
        owner.reportStatus(null, chatId, refId, messageId2, fileName, peerId, 31,
                encrypted, extra, sendToPeer, null, null);
    }

    @Override
    public void onSuccess(final String result) {
        AppLogger.logInfo("Bind_background_Processor", "FileUploadProcessor:processCompleteSuccess:" + result);
        // The return value of this lookup is not used.
        DbFacade.updateFileOther(owner.context, refId, fileName, "-6");
// update DB with url
        final String toPeer = VideoProcessor.updateAfterUpload(chatId, owner.context, result, fileName, peerId, messageId2, extra);
// mark file has uploaded
        owner.reportStatus(null, chatId, refId, messageId2, fileName, peerId, 11,
                this.encrypted, extra, sendToPeer, toPeer, null);

        AppLogger.logInfo("Bind_background_Processor", "Bind_background_Processor.this.mode--->" + owner.mode);
        // Only these modes send the thumbnail and release refId. In other modes refId stays in
        // processingFileIds.
        if (owner.mode == 502 ||
                owner.mode == 503) {
            MessageSender.sendVideoThumb(owner.context, chatId, fileName, toPeer, refId, sendToPeer, extra);
            // Entries equal to refId are removed from the shared static list by index.
            for (int i = 0; i < BackgroundProcessor.processingFileIds.size(); i++) {
                if (BackgroundProcessor.processingFileIds.get(i).equals(refId)) {
                    BackgroundProcessor.processingFileIds.remove(i);
                }
            }
        }
    }

    @Override
    public void onFailure(String e) {
        AppLogger.logInfo("Bind_background_Processor", "FileUploadProcessor:processCompleteError:" + e);
        MessageSender.findSentText(owner.context, chatId, fileName, extra);
        // Keys take the form "<chatId>_<refId>", for example chatId "c1" with refId "42" gives
        // "c1_42". A refId that already contains "_" is used as it is.
        final String refIdWithAccount = refId.contains("_") ? refId : (chatId + "_" + refId);
        final String toPeer = DbFacade.getMessageIdByFileId(owner.context, chatId, refIdWithAccount);

        owner.reportStatus(toPeer, chatId, refId, messageId2, fileName, peerId, 20,
                this.encrypted, extra, sendToPeer, null, e);
        // On failure refId is released in every mode, unlike on success.
        for (int i = 0; i < BackgroundProcessor.processingFileIds.size(); i++) {
            if (BackgroundProcessor.processingFileIds.get(i).equals(refId)) {
                BackgroundProcessor.processingFileIds.remove(i);
            }
        }
    }

}
