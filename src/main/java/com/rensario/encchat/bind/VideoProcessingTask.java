/*
 * Finishes an incoming video download, leaving the video under EncChat Video/ encrypted with the
 * device master key, plus a thumbnail and a database update. onComplete takes one of three routes:
 * a group key for MUC jids with isGroup set, the one-to-one key for other jids with a keyHex, or a
 * plain copy otherwise; each route ends in the same master-key encryption from tempEnc/. Progress
 * reports status 41, completion 11 and failure 22, with isGroup in the argument position where
 * ImageProcessingTask passes its encrypted flag.
 */
package com.rensario.encchat.bind;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.rensario.crypto.cipher.ChatMode;
import com.rensario.crypto.cipher.CipherAction;
import com.rensario.crypto.cipher.CipherHelper;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.FileDownloader;
import com.rensario.encchat.chat.MucHelper;
import com.rensario.encchat.chat.VideoProcessor;

import java.io.File;

class VideoProcessingTask extends FileDownloader {

    final  BackgroundProcessor owner ;


    final  String refId ;
    final  String jid ;
    final  String msgId ;
    final  String fileName ;
    final  String keyHex ;
    final  boolean isGroup ;


    VideoProcessingTask(final BackgroundProcessor owner,final Context ctx, final String senderJid, final String fileId, final String fileKey, final String fileType, final String refId, final String jid, final String msgId, final String fileName, final String keyHex, final boolean isGroup)
    {
        super(ctx, senderJid, fileId, fileKey, fileType);

        this.owner=owner ;

        this.refId=refId;
        this.jid=jid ;
        this.msgId=msgId;
        this.fileName=fileName;
        this.keyHex=keyHex ;
        this. isGroup=isGroup ;

    }

    @Override
public void onProgress(int chunkCount, int mediaCount) {
        AppLogger.logInfo("Bind_background_Processor", "processStatusUpdate:"
                + chunkCount + ":" + mediaCount);

        owner.setMediaCount(mediaCount) ;
        owner.setChunkCount(chunkCount);

        // Progress reports pass msgId and keyHex, while the failure report passes null for both.
        owner.reportStatus(refId, jid, msgId, null,fileName, keyHex, 41, true,
                null, isGroup, null, null);


    }

    @Override
public void onComplete(String result) {

        AppLogger.logInfo("Bind_background_Processor", "processCompleteSuccess:result:"+result);

        // For MUC jids keyHex is not checked; isGroup alone chooses between decryption and a plain
        // copy.
        if(MucHelper.isMucJid(jid)) {

            if(isGroup) {

                final byte[] mucKey = new CipherHelper(owner.context,jid,keyHex,ChatMode.MUC,CipherAction.DECRYPT_KEY).getKeyBytes();

                // A null or non-32-byte key from the helper falls back to base64-decoding keyHex,
                // so a 16-byte result is replaced.
                final byte[] decryptedKey = mucKey == null || mucKey.length != 32 ? CryptoUtils.base64Decode(keyHex) : mucKey;

                final AesKey aesKey = new AesKey(decryptedKey);

                final FileCipher cipher = new FileCipher(owner.context,aesKey);

                // Decrypts from EncChat Video/ into tempEnc/, the reverse of the folder pair in
                // the master-key step.
                cipher.initParts("EncChat Video/",fileName,"tempEnc/",fileName);

                cipher.processFile(CryptoDirection.Decrypt);

                // Now encrypt with master key.

                final AesKey masterAesKey = new AesKey(new KeyManager(owner.context).getMasterKey());

                final FileCipher masterCipher = new FileCipher(owner.context,masterAesKey);

                masterCipher.initParts("tempEnc/",fileName,"EncChat Video/",fileName);

                masterCipher.processFile(CryptoDirection.Encrypt);

            }
            else
            {
                // A MUC jid without isGroup: the file is copied into DataAccessUtil.tempDir() and
                // then encrypted with the master key.
                owner.copyFile(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + fileName,DataAccessUtil.tempDir() + fileName);

                final AesKey masterAesKey = new AesKey(new KeyManager(owner.context).getMasterKey());

                final FileCipher masterCipher = new FileCipher(owner.context,masterAesKey);

                masterCipher.initParts("tempEnc/",fileName,"EncChat Video/",fileName);

                masterCipher.processFile(CryptoDirection.Encrypt);

            }

        }
        else if (keyHex != null && !keyHex.isEmpty()) {

            // One-to-one chat with a key: the same fallback rule as the group branch, using the
            // SINGLE chat mode.
            final byte[] otrKey = new CipherHelper(owner.context,jid,keyHex,ChatMode.SINGLE,CipherAction.DECRYPT_KEY).getKeyBytes();

            final byte[] decryptedKey = otrKey == null || otrKey.length != 32 ? CryptoUtils.base64Decode(keyHex) : otrKey;

            final AesKey aesKey = new AesKey(decryptedKey);

            final FileCipher cipher = new FileCipher(owner.context,aesKey);

            cipher.initParts("EncChat Video/",fileName,"tempEnc/",fileName);

            cipher.processFile(CryptoDirection.Decrypt);

            // Now encrypt with master key.

            final AesKey masterAesKey = new AesKey(new KeyManager(owner.context).getMasterKey());

            final FileCipher masterCipher = new FileCipher(owner.context,masterAesKey);

            masterCipher.initParts("tempEnc/",fileName,"EncChat Video/",fileName);

            masterCipher.processFile(CryptoDirection.Encrypt);
        }
        else {

            // A non-MUC jid with no key is treated as plain and only copied before the master-key
            // encryption.
            owner.copyFile(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Video/" + fileName,DataAccessUtil.tempDir() + fileName);

            final AesKey masterAesKey = new AesKey(new KeyManager(owner.context).getMasterKey());

            final FileCipher masterCipher = new FileCipher(owner.context,masterAesKey);

            masterCipher.initParts("tempEnc/",fileName,"EncChat Video/",fileName);

            masterCipher.processFile(CryptoDirection.Encrypt);

        }



            // The thumbnail must be taken from the temp-folder copy before the delete below
            // removes it.
            Bitmap bm = VideoProcessor
                    .getThumnailFromPath(DataAccessUtil.tempDir() + fileName);

            final String thumbName = BackgroundProcessor.stripExtension(fileName);


            DataAccessUtil.getInstance().storeThumbnailFile(bm, thumbName,
                    "video_tb/");

            // Removes the copy in DataAccessUtil.tempDir(); the boolean result is ignored.
            new File(DataAccessUtil.tempDir() + fileName).delete();

            // The database gets status "31" while listeners get status 11.
            DbFacade.updateFileFromMessage(owner.context, fileName, jid, String.valueOf(31),fileName,"EncChat Video/","");

        owner.reportStatus(refId, jid, msgId, null,fileName, keyHex, 11, true,
                null, isGroup, result, null);

    }

    @Override
public void onFailure(String errorMsg) {

        AppLogger.logInfo("Bind_background_Processor", "processCompleteError:error:"+errorMsg);






        // Failure reports carry no msgId or key, only status 22 and the error message.
        owner.reportStatus(refId, jid,null, null,fileName, null, 22, true,
                null, isGroup, null, errorMsg);


    }
}
