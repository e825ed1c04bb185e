package com.rensario.encchat.bind;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.MediaUploader;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.chat.VideoProcessor;

/**
 * Upload callback for video files. On success it stores the URL; in modes 502 and 503 it also
 * sends the thumbnail and releases fileId from processingFileIds.
 */
class FileUploadProcessor extends MediaUploader {
    final BackgroundProcessor owner;
    final String fileId;
    final String refId;
    final String jid;
    final String sharedKey;
    final String filePath;
    final String timer;
    final boolean isNewMsg;
    final boolean isEncrypted;

    FileUploadProcessor(BackgroundProcessor owner, Context context, String fileKey, String sourceUrl, String toJid,
                        boolean encrypted, String fileId, String refId, String jid,
                        String sharedKey, String filePath, String timer, boolean isNewMsg,
                        boolean isEncrypted) {
        super(context, fileKey, sourceUrl, toJid, encrypted);
        this.owner = owner;
        this.fileId = fileId;
        this.refId = refId;
        this.jid = jid;
        this.sharedKey = sharedKey;
        this.filePath = filePath;
        this.timer = timer;
        this.isNewMsg = isNewMsg;
        this.isEncrypted = isEncrypted;
    }

    @Override
    public void onProgress(int chunkCount, int eventType) {
        // Every progress tick reports status 31.
        owner.setChunkCount(chunkCount);
        owner.setMediaCount(eventType);
        owner.reportStatus(null, jid, fileId, filePath, refId, sharedKey, 31,
                isNewMsg, timer, isEncrypted, null, null);
    }

    @Override
    public void onSuccess(final String result) {
        AppLogger.logInfo("Bind_background_Processor", "FileUploadProcessor:processCompleteSuccess:" + result);
        // The return value of this lookup is not used.
        DbFacade.updateFileOther(owner.context, fileId, refId, "-6");
// update DB with url
        final String toPeer = VideoProcessor.updateAfterUpload(jid, owner.context, result, refId, sharedKey, filePath, timer);
// mark file has uploaded
        owner.reportStatus(null, jid, fileId, filePath, refId, sharedKey, 11,
                this.isNewMsg, timer, isEncrypted, toPeer, null);

        AppLogger.logInfo("Bind_background_Processor", "Bind_background_Processor.this.mode--->" + owner.mode);
        // Only these modes send the thumbnail and release fileId. In other modes fileId stays in
        // processingFileIds.
        if (owner.mode == 502 ||
                owner.mode == 503) {
            MessageSender.sendVideoThumb(owner.context, jid, refId, toPeer, fileId, isEncrypted, timer);
            // Entries equal to fileId are removed from the shared static list by index.
            for (int i = 0; i < BackgroundProcessor.processingFileIds.size(); i++) {
                if (BackgroundProcessor.processingFileIds.get(i).equals(fileId)) {
                    BackgroundProcessor.processingFileIds.remove(i);
                }
            }
        }
    }

    @Override
    public void onFailure(String e) {
        AppLogger.logInfo("Bind_background_Processor", "FileUploadProcessor:processCompleteError:" + e);
        MessageSender.findSentText(owner.context, jid, refId, timer);
        // Keys take the form "<jid>_<fileId>", for example jid "c1" with fileId "42" gives
        // "c1_42". A fileId that already contains "_" is used as it is.
        final String fileIdWithAccount = fileId.contains("_") ? fileId : (jid + "_" + fileId);
        final String toPeer = DbFacade.getMessageIdByFileId(owner.context, jid, fileIdWithAccount);

        owner.reportStatus(toPeer, jid, fileId, filePath, refId, sharedKey, 20,
                this.isNewMsg, timer, isEncrypted, null, e);
        // On failure fileId is released in every mode, unlike on success.
        for (int i = 0; i < BackgroundProcessor.processingFileIds.size(); i++) {
            if (BackgroundProcessor.processingFileIds.get(i).equals(fileId)) {
                BackgroundProcessor.processingFileIds.remove(i);
            }
        }
    }

}
