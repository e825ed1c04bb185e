/*
 * Handles callbacks for an audio file download and reports each stage to the owning
 * BackgroundProcessor through reportStatus. Progress sets the owner's chunk and media counters and
 * reports status 42. On completion the message's file record is updated first. For encrypted audio
 * the downloaded file is then decrypted with a per-chat key into tempEnc/, encrypted again with
 * the device master key back into EncChat Audio/, measured with MediaPlayer, and its temporary
 * copy deleted. Status 11 then goes out with the duration in the media counter, and errors in that
 * path or a failed download report status 20 with the error text.
 */
package com.rensario.encchat.bind;

import android.content.Context;
import android.media.MediaPlayer;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.FileDownloader;
import com.rensario.encchat.chat.MucHelper;

import java.io.File;

class AudioDownloadProcessor extends FileDownloader {
    final BackgroundProcessor owner;
    final String chatId;
    final String fileName;
    final String messageId;
    final String extra;
    final boolean encrypted;

    AudioDownloadProcessor(BackgroundProcessor owner, Context context, String serverUrl, String remotePath,
                         String savePath, String saveName, String chatId, String fileName, String msgId,
                         String extra, boolean encrypted) {
        super(context, serverUrl, remotePath, savePath, saveName);
        this.owner = owner;
        this.chatId = chatId;
        this.fileName = fileName;
        this.messageId = msgId;
        this.extra = extra;
        this.encrypted = encrypted;
    }

    @Override
    public void onProgress(int chunkCount, int eventType) {
        AppLogger.logInfo("Bind_background_Processor","processStatusUpdate:" + chunkCount + ":" + eventType);
        owner.setChunkCount(chunkCount);
        owner.setMediaCount(eventType);
        // Progress reports carry no result or error; the counters just set on the owner go out
        // with status 42.
        owner.reportStatus(chatId, fileName, null, null, messageId, extra, 42, true, null,
                encrypted, null, null);
    }

    @Override
    public void onComplete(String result) {
        AppLogger.logInfo("Bind_background_Processor", "processCompleteSuccess:result:" + result);
        // The database update runs before decryption, so it has already happened when a later step
        // throws and status 20 is reported.
        DbFacade.updateFileFromMessage(owner.context, messageId, fileName, "41", messageId, "EncChat Audio/", "");
        try {
            int duration = -1;
// decrypt and measure duration and update db
            if (encrypted) {
                // Group mode is judged from fileName, and CipherHelper derives the key using
                // extra.
                final boolean isGroupMessage = MucHelper.isMucJid(fileName);
                final byte[] passwordKey = new CipherHelper(owner.context, fileName,
                        extra, isGroupMessage ? ChatMode.MUC : ChatMode.SINGLE, CipherAction.DECRYPT_KEY).getKeyBytes();
                // Group messages, and single-chat keys of exactly 32 bytes, use the CipherHelper
                // key; otherwise extra is Base64-decoded. For example, a null or 16-byte key in a
                // single chat falls back to extra.
                byte[] password = (isGroupMessage || (passwordKey != null && passwordKey.length == 32))
                        ? passwordKey : CryptoUtils.base64Decode(extra);
//            decrypt with password key
                final AesKey mCipherInfo = new AesKey(password);
                FileCipher encrypter = new FileCipher(owner.context, mCipherInfo);
                // Decrypts EncChat Audio/<messageId> into tempEnc/<messageId>; the master-key step
                // below reads that file, so this order is required.
                encrypter.initParts("EncChat Audio/", messageId, "tempEnc/", messageId);
                encrypter.processFile(CryptoDirection.Decrypt);
//            encrypt with master key
                final byte[] masterKey = new KeyManager(owner.context).getMasterKey();
                final AesKey masterCipherInfo = new AesKey(masterKey);
                encrypter = new FileCipher(owner.context, masterCipherInfo);
                encrypter.initParts("tempEnc/", messageId, "EncChat Audio/", messageId);
                encrypter.processFile(CryptoDirection.Encrypt);

                final String addr= DataAccessUtil.tempDir() + messageId;
                MediaPlayer mp = new MediaPlayer();
                long durationMs = 0;
                try {
                    mp.setDataSource(addr);
                    mp.prepare();
                    durationMs = mp.getDuration();
                } catch (Exception e) {
                    AppLogger.logException("Bind_background_Processor", e);
                }
                // Released whether or not preparation succeeded.
                mp.release();
                // Milliseconds are rounded to whole seconds: 2499 gives 2 and 2500 gives 3.
                duration = (int) Math.round((durationMs / 1000d));
                final File fi = new File(DataAccessUtil.tempDir() + messageId);
                if (fi.exists()) {
                    final boolean sts = fi.delete();
                    AppLogger.logDebug("Bind_background_Processor", "file is deleted: " + sts);
                }
            }
            // Unencrypted audio skips measuring, so its media count stays -1.
            owner.setMediaCount(duration);
            owner.reportStatus(chatId, fileName, null, null, messageId, extra, 11, true, null,
                    encrypted, result, null);

        } catch (Exception e) {
            // Any failure here is logged, the temporary plaintext is removed and status 20 is sent.
            AppLogger.logError("Bind_background_Processor", e.toString());
            final File tempFile = new File(DataAccessUtil.tempDir() + messageId);
            if (encrypted && tempFile.exists()) {
                AppLogger.logDebug("Bind_background_Processor", "file is deleted: " + tempFile.delete());
            }
            owner.reportStatus(chatId, fileName, null, null, messageId, extra, 20, true, null,
                    encrypted, null, e.toString());
        }
    }

    @Override
    public void onFailure(String e) {
        AppLogger.logInfo("Bind_background_Processor","processCompleteError:error:" + e);
        // A download failure reports status 20 with no result and the error text.
        owner.reportStatus(chatId, fileName, null, null, messageId, extra, 20, true, null,
                encrypted, null, e);
    }

}
