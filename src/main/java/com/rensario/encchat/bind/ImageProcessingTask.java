/*
 * Finishes an incoming image download, leaving the image under EncChat Images/ encrypted with the
 * device master key, plus a thumbnail and a database update. onComplete decrypts with the chat
 * key, or copies the file when it is not encrypted, rotates it by EXIF, encrypts it again with the
 * master key and reports status 11 with the temporary and final paths. Progress reports status 40
 * and failure 50, all through the owning BackgroundProcessor, which also receives the chunk and
 * media counts.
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
import com.rensario.encchat.chat.ImageProcessor;
import com.rensario.encchat.chat.MessageSender;
import com.rensario.encchat.chat.MucHelper;

class ImageProcessingTask extends FileDownloader {

    final  BackgroundProcessor owner ;


    final  String refId ;
    final  String jid ;

    final  String fileName ;
    final  String extra ;
    final  boolean isEncrypted ;
    final String keyHex ;
    final String tempPath ;


    ImageProcessingTask(final BackgroundProcessor owner,final Context ctx, final String senderJid, final String fileId,
                          final String fileKey, final String fileType, final String refId, final String jid,
                          final String fileName, final String extra, final boolean isEncrypted, final String keyHex,final String tempPath)
    {
        super(ctx, senderJid, fileId, fileKey, fileType);

        this.owner=owner ;

        this.refId=refId;
        this.jid=jid ;
        this.fileName=fileName;
        this.extra=extra ;
        this.isEncrypted= isEncrypted ;
        this.keyHex=keyHex ;
        this.tempPath=tempPath;
    }


    @Override
public void onProgress(int chunkCount, int mediaCount) {
        AppLogger.logInfo("Bind_background_Processor", "processStatusUpdate:"
                + chunkCount + ":" + mediaCount);

        owner.setChunkCount(chunkCount);
        owner.setMediaCount(mediaCount);

        // Progress reports carry no paths, key or result, only status 40, the file name and the
        // extra value.
        owner.reportStatus(refId, jid, null, null,fileName, null, 40, true,
                extra, isEncrypted, null, null);


    }

    @Override
public void onComplete(String result) {



        // The thumbnail name is derived first; it names the file stored in photo_tb/.
        final String thumbName = BackgroundProcessor.stripExtension(fileName) ;

        if (isEncrypted) {

            final AesKey aesKey;
            // Group chats take the key straight from the MUC helper with no fallback; one-to-one
            // chats base64-decode keyHex instead when the helper returns null or anything but 32
            // bytes, such as a 16-byte result.
            if (MucHelper.isMucJid(jid)) {

                final CipherHelper cipherHelper = new CipherHelper(owner.context,jid,keyHex,ChatMode.MUC, CipherAction.DECRYPT_KEY);

                aesKey = new AesKey(cipherHelper.getKeyBytes());

            } else {


                final byte[] otrKey = new CipherHelper(owner.context,jid,keyHex,ChatMode.SINGLE,CipherAction.DECRYPT_KEY).getKeyBytes();

                final byte[] decryptedKey = otrKey == null || otrKey.length !=  32 ? CryptoUtils.base64Decode(keyHex) : otrKey;

                aesKey = new AesKey(decryptedKey);


            }



            final FileCipher cipher = new FileCipher(owner.context,aesKey);

            // Decrypts from EncChat Images/ into tempEnc/, the reverse of the folder pair used in
            // the master-key step below.
            cipher.initParts("EncChat Images/",fileName, "tempEnc/",fileName );

            cipher.processFile(CryptoDirection.Decrypt);


        }
        else {

            owner.copyFile(Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR + "EncChat Images/" + fileName,DataAccessUtil.tempDir() + fileName);

        }

       // Rotation comes after the decrypt or copy step and before both the master-key encryption
       // and the thumbnail decoding.
       owner.rotateImageByExif(fileName);


        final byte[] masterKey = new KeyManager(owner.context).getMasterKey();

        final AesKey masterAesKey = new AesKey(masterKey);

        final FileCipher masterCipher = new FileCipher(owner.context,masterAesKey);

        masterCipher.initParts("tempEnc/", fileName,"EncChat Images/",fileName);


        masterCipher.processFile(CryptoDirection.Encrypt);




        AppLogger.logInfo("Bind_background_Processor", "processCompleteSuccess:result:"+result);

        // The thumbnail is decoded from the tempEnc/ copy, after rotation.
        Bitmap bm =  ImageProcessor.decodeThumbnail    ( DataAccessUtil.ROOT_DIR + "tempEnc/" + fileName);



        DataAccessUtil.getInstance().storeThumbnailFile(bm, thumbName, "photo_tb/");


        // The database gets status "10" while listeners get status 11 below.
        DbFacade.updateFileFromMessage(owner.context,fileName,jid,String.valueOf(10), fileName,"EncChat Images/","");






        final String actualPath = Environment.getExternalStorageDirectory()
                + DataAccessUtil.ROOT_DIR
                + "EncChat Images/" + fileName;




        owner.reportStatus(refId, jid, tempPath, actualPath,fileName, null, 11, true,
                extra, isEncrypted, result, null);



    }

    @Override
public void onFailure(String errorMsg) {

        AppLogger.logInfo("Bind_background_Processor", "processCompleteError:error:"+errorMsg);






        // Failure is reported twice: first with the error message, then, after the image error is
        // recorded, with the temporary path and key.
        owner.reportStatus(refId, jid, null, null,fileName, null, 50, true,
                extra, isEncrypted, null, errorMsg);


        MessageSender.findImageError(owner.context, jid, fileName,extra);

        owner.reportStatus(refId, jid, tempPath, null,fileName, keyHex, 50, true,
                extra, isEncrypted, null, null);



    }

}
