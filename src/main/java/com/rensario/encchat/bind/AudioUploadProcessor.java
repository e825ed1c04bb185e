/*
 * Receives upload callbacks for an audio message and forwards each stage to the owning
 * BackgroundProcessor. Progress reports status 33. On success, encrypted audio is first encrypted
 * again with the device master key and its temporary copy deleted.
 * AudioProcessor.updateDbAfterUpload then stores the result and returns a value that goes out with
 * status 11 and, in some owner modes, to MessageSender.sendAudioFile. Failure marks the sent text
 * through MessageSender.findSentText and reports status 20 with the error.
 */
package com.rensario.encchat.bind;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.AudioProcessor;
import com.rensario.encchat.chat.MediaUploader;
import com.rensario.encchat.chat.MessageSender;

import java.io.File;

class AudioUploadProcessor extends MediaUploader {
    final BackgroundProcessor owner;
    /**
     * isEncrypted controls the master-key step and is reported; the separate encrypted flag goes
     * only to MediaUploader.
     */
    final boolean isEncrypted;
    final String refId;
    final String jid;
    final String sharedKey;
    final String filePath;
    final String timer;
    final String fileId;
    final boolean isNewMsg;

    AudioUploadProcessor(BackgroundProcessor owner, Context context, String fileKey,
                         String sourceUrl, String toJid, boolean encrypted, boolean isEncrypted, String refId,
                         String jid, String sharedKey, String filePath, String timer,
                         String fileId, boolean isNewMsg) {
        super(context, fileKey, sourceUrl, toJid, encrypted);
        this.owner = owner;
        this.isEncrypted = isEncrypted;
        this.refId = refId;
        this.jid = jid;
        this.sharedKey = sharedKey;
        this.filePath = filePath;
        this.timer = timer;
        this.fileId = fileId;
        this.isNewMsg = isNewMsg;
    }

    @Override
    public void onProgress(int chunkCount, int eventType) {

        // Progress uses eventType as the media count and chunkCount as the chunk count before
        // reporting.
        owner.setMediaCount(eventType);
        owner.setChunkCount(chunkCount);
        owner.reportStatus(null, jid, fileId, filePath, refId, sharedKey, 33,
                isNewMsg, timer, isEncrypted, null, null);
    }

    @Override
    public void onSuccess(final String result) {
        AppLogger.logInfo("Bind_background_Processor","processCompleteSuccess:" + result);
        // Only encrypted audio gets the master-key copy; plain audio goes straight to the database
        // update.
        if(isEncrypted) {
            final byte[] masterKey = new KeyManager(owner.context).getMasterKey();
            final AesKey mCipherInfo = new AesKey(masterKey);
            final FileCipher encrypter = new FileCipher(owner.context, mCipherInfo);
            // Reads tempEnc/<refId> and writes the encrypted copy to EncChat Audio/<refId>.
            // Both are under DataAccessUtil.ROOT_DIR.
            encrypter.initParts("tempEnc/", refId, "EncChat Audio/", refId);
            encrypter.processFile(CryptoDirection.Encrypt);

            // Removes the file at tempDir()+refId once the encrypted copy has been written; the
            // delete result is only logged.
            final File fi = new File(DataAccessUtil.tempDir() + refId);
            if (fi.exists()) {
                final boolean sts = fi.delete();
                AppLogger.logDebug( "Bind_background_Processor", "file is deleted: " + sts);
            }
        }

// update DB
        final String toPeer = AudioProcessor.updateDbAfterUpload(jid, owner.context, result,
                refId, sharedKey, filePath, timer);
// mark file has uploaded
        owner.reportStatus(null, jid, fileId, filePath, refId, sharedKey, 11,
                isNewMsg, timer, isEncrypted, toPeer, null);

        // Only modes 600, 601 and 610 send the audio message; in any other mode the callback ends
        // after status 11.
        if(owner.mode == 600 || owner.mode == 610
        || owner.mode == 601) {
// send message to user
            MessageSender.sendAudioFile(owner.context, jid, refId, toPeer, fileId, timer, isEncrypted);
        }
    }

    @Override
    public void onFailure(String e) {
        AppLogger.logInfo("Bind_background_Processor","processCompleteError:" + e);
        MessageSender.findSentText(owner.context, jid, refId, timer);
        // Unlike on success, the first reportStatus argument here is a value looked up by jid
        // and fileId.
        final String peerJid = DbFacade.getMessageIdByFileId(owner.context, jid, fileId);

        owner.reportStatus(peerJid, jid, fileId, filePath, refId, sharedKey, 20,
                isNewMsg, timer, isEncrypted, null, e);
    }

}
