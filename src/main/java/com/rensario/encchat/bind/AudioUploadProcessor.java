package com.rensario.encchat.bind;

import android.content.Context;
import android.os.Environment;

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

/**
 * Upload callback for audio or file messages. On success it keeps a master-key copy of audio,
 * writes the upload result to the database and, in some modes, sends the message to the peer.
 */
class AudioUploadProcessor extends MediaUploader {
    final BackgroundProcessor owner;
    final boolean audio;
    final String fileName;
    final String chatId;
    final String peerId;
    final String messageId2;
    final String extra;
    final String localPath;
    final boolean encrypted2;

    AudioUploadProcessor(BackgroundProcessor owner, Context context, String serverUrl,
                         String filePath, String remoteName, boolean secure, boolean audio, String fileName,
                         String chatId, String peerId, String messageId2, String extra,
                         String localPath, boolean encrypted2) {
        super(context, serverUrl, filePath, remoteName, secure);
        this.owner = owner;
        this.audio = audio;
        this.fileName = fileName;
        this.chatId = chatId;
        this.peerId = peerId;
        this.messageId2 = messageId2;
        this.extra = extra;
        this.localPath = localPath;
        this.encrypted2 = encrypted2;
    }

    @Override
    public void onProgress(int chunkCount, int eventType) {

        // The event type is stored as the media count. Every progress tick reports the same status
        // code 33.
        owner.setMediaCount(eventType);
        owner.setChunkCount(chunkCount);
        owner.reportStatus(null, chatId, localPath, messageId2, fileName, peerId, 33,
                encrypted2, extra, audio, null, null);
    }

    @Override
    public void onSuccess(final String result) {
        AppLogger.logInfo("Bind_background_Processor","processCompleteSuccess:" + result);
        // Only audio gets the master-key copy. Other files go straight to the database update.
        if(audio) {
            final byte[] masterKey = new KeyManager(owner.context).getMasterKey();
            final AesKey mCipherInfo = new AesKey(masterKey);
            final FileCipher encrypter = new FileCipher(owner.context, mCipherInfo);
            // Reads tempEnc/<fileName> and writes the encrypted copy to EncChat Audio/<fileName>.
            // Both are under DataAccessUtil.ROOT_DIR.
            encrypter.initParts("tempEnc/", fileName, "EncChat Audio/", fileName);
            encrypter.processFile(CryptoDirection.Encrypt);

            // The plaintext temp copy is removed after encryption. A missing file is skipped, and
            // a failed delete is only logged.
            final File fi = new File(Environment.getExternalStorageDirectory()
                    + DataAccessUtil.ROOT_DIR + "tempEnc/" + fileName);
            if (fi.exists()) {
                final boolean sts = fi.delete();
                AppLogger.logDebug( "Bind_background_Processor", "file is deleted: " + sts);
            }
        }

// update DB
        final String toPeer = AudioProcessor.updateDbAfterUpload(chatId, owner.context, result,
                fileName, peerId, messageId2, extra);
// mark file has uploaded
        owner.reportStatus(null, chatId, localPath, messageId2, fileName, peerId, 11,
                encrypted2, extra, audio, toPeer, null);

        // Only owner modes 600, 601 and 610 also send the audio to the peer. Other modes stop
        // after the status report.
        if(owner.mode == 600 || owner.mode == 610
        || owner.mode == 601) {
// send message to user
            MessageSender.sendAudioFile(owner.context, chatId, fileName, toPeer, localPath, extra, audio);
        }
    }

    @Override
    public void onFailure(String e) {
        AppLogger.logInfo("Bind_background_Processor","processCompleteError:" + e);
        MessageSender.findSentText(owner.context, chatId, fileName, extra);
        // Unlike on success, the first reportStatus argument here is a value looked up by chatId
        // and localPath.
        final String peerJid = DbFacade.getMessageIdByFileId(owner.context, chatId, localPath);

        owner.reportStatus(peerJid, chatId, localPath, messageId2, fileName, peerId, 20,
                encrypted2, extra, audio, null, e);
    }

}
