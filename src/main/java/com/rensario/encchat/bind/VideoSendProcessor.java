/*
 * Receives video compression callbacks and carries a compressed video through storage and
 * encryption. Progress reports status 32 with a media count of 100. Completion is also reached
 * from onError after the source is copied over the output. It makes sure an output file exists and
 * deletes the source. If MediaUploader.canProceed allows, it reports status 9, marks the file "-4"
 * in the database, and writes a master-key copy and a "send" copy to EncChat Video/. It then
 * optionally hands that copy to handleUploadFailure and drops taskKey from mediaPathByRefId.
 */
package com.rensario.encchat.bind;

import android.os.Environment;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.ec.encchat.util.ffmpeg.CompressCallback;
import com.rensario.ec.encchat.util.ffmpeg.VideoSettings;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ChatNotifier;
import com.rensario.encchat.chat.MediaUploader;

import java.io.File;

class VideoSendProcessor implements CompressCallback {
    final BackgroundProcessor owner;
    final String chatId;
    final String account;
    final String peer;
    final String fileName;
    final String caption;
    final boolean isGroup;
    final String extraInfo;
    final boolean sendToPeer;
    final VideoSettings uploadTarget;
    final String sourcePath;
    /**
     * Key for the send copy; used only when sendToPeer is true.
     */
    final AesKey cipherInfo;
    final boolean notify;
    final String taskKey;
    final int retryCount;

    VideoSendProcessor(
            BackgroundProcessor owner, String chatId, String account,
            String peer, String fileName, String caption, boolean isGroup,
            String extraInfo, boolean sendToPeer, VideoSettings uploadTarget,
            String sourcePath, AesKey cipherInfo, boolean notify, String taskKey, int retryCount) {
        this.owner = owner;
        this.chatId = chatId;
        this.account = account;
        this.peer = peer;
        this.fileName = fileName;
        this.caption = caption;
        this.isGroup = isGroup;
        this.extraInfo = extraInfo;
        this.sendToPeer = sendToPeer;
        this.uploadTarget = uploadTarget;
        this.sourcePath = sourcePath;
        this.cipherInfo = cipherInfo;
        this.notify = notify;
        this.taskKey = taskKey;
        this.retryCount = retryCount;
    }

    /**
     * Notifies the peer only when retryCount is exactly 5; a count of 4 or 6 does nothing.
     */
    private void notifyFailure() {
        if (retryCount == 5) {
            new ChatNotifier().notifyPeer(owner.context, peer);
        }
    }

    @Override
    public void onDone() {
        final File outFile = new File(uploadTarget.getOutputPath());
        // A missing output, or one under 1024 bytes such as 800 bytes, is replaced by a copy of
        // the source.
        if (!outFile.exists() || outFile.length() < 1024) {
            owner.copyFile(sourcePath, uploadTarget.getOutputPath());
        }
        new File(sourcePath).delete();

        // When this is false the method returns before any status report, database change or
        // encryption, and taskKey stays in mediaPathByRefId.
        if (!MediaUploader.canProceed(fileName)) {
            return;
        }
        owner.reportStatus(null, chatId, account, peer, fileName, caption, 9, isGroup, extraInfo, sendToPeer, null, null);

        // This path includes DataAccessUtil.ROOT_DIR, like the encryption paths below.
        final String pp = DataAccessUtil.tempDir() + fileName;
        AppLogger.logDebug("Bind_background_Processor", "Class(Bind_background_Processor) - Method(ProcessSuccess) - Line(719): encodePath: " + pp);
        if (!new File(pp).exists()) {
            // If the temporary file is missing, the input path is copied to the output path.
            owner.copyFile(uploadTarget.getInputPath(), uploadTarget.getOutputPath());
        }
        DbFacade.updateFileOther(owner.context, account, fileName, "-4");
//        encrypt with master key
        final byte[] masterKey = new KeyManager(owner.context).getMasterKey();
        final AesKey pCipherInfo = new AesKey(masterKey);
        final FileCipher encrypter = new FileCipher(owner.context, pCipherInfo);
        encrypter.initParts("tempEnc/", fileName,
                "EncChat Video/", fileName);
        encrypter.processFile(CryptoDirection.Encrypt);
// encrypt with password key
        if (sendToPeer) {
            final FileCipher sendEncrypter = new FileCipher(owner.context, cipherInfo);
            // The send copy is named fileName plus "send", so v1 becomes v1send and does not
            // overwrite the master-key copy.
            sendEncrypter.initParts("tempEnc/", fileName,
                    "EncChat Video/", fileName + "send");
            sendEncrypter.processFile(CryptoDirection.Encrypt);
        } else {
            // Without sendToPeer the temporary file is copied as it is to the same send path.
            final String originalFile = DataAccessUtil.tempDir() + fileName;
            final String destFile = Environment.getExternalStorageDirectory()
                    + DataAccessUtil.ROOT_DIR + "EncChat Video/" + fileName + "send";
            owner.copyFile(originalFile, destFile);
        }
        notifyFailure();
        if (notify) {
            // This path is the send copy built above in either branch; caption is passed only when
            // sendToPeer is true.
            final String receivePath = Environment.getExternalStorageDirectory()
                    + DataAccessUtil.ROOT_DIR + "EncChat Video/" + fileName + "send";
            owner.handleUploadFailure(
                    fileName, receivePath, chatId,
                    sendToPeer ? caption : "", account, extraInfo,
                    sendToPeer, isGroup);
        }
        BackgroundProcessor.mediaPathByRefId.remove(taskKey);
    }

    @Override
    public void onProgress(int i) {
        // Media count is fixed at 100 and the chunk count takes the compressor's value.
        owner.setMediaCount(100);
        owner.setChunkCount(i);
        owner.reportStatus(null, chatId, account, peer, fileName, caption, 32, isGroup, extraInfo, sendToPeer, null, null);
    }

    @Override
    public void onError(String s) {
        AppLogger.logDebug("Bind_background_Processor", "Class(Bind_background_Processor) - Method(onFailed) - Line(756): reason: " + s);
        // The source replaces the output, then the normal completion path runs. notifyFailure runs
        // once, inside onDone.
        owner.copyFile(sourcePath, uploadTarget.getOutputPath());
        onDone();
    }
}
