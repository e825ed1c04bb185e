/*
 * Prepares media files for outgoing chat messages. It copies a stored file under a fresh
 * timestamped name, runs it through FileCipher with either the device master key from KeyManager
 * or a caller-supplied AesKey, and describes the result as a JSON string. The three build methods
 * share copyFile, and the image path also uses decryptAndRenameFile and encryptFilePair, which
 * read and write the tempEnc/ staging directory. One instance is kept in a static field; only
 * getInstance(Context) creates it. Errors are printed, so callers see an empty string or an
 * incomplete file rather than an exception.
 */
package com.rensario.encchat.conversation;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.FileCipher;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.ImageProcessor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体文件管理器
 * 负责图片、视频、音频的加密解密和文件管理
 */
public class MediaFileManager {
    private static MediaFileManager instance;
    private Context context;

    public MediaFileManager(Context context) {
        this.context = context;
    }

    /**
     * Throws IllegalStateException until getInstance(Context) has run once; an object made with
     * the public constructor is not stored as the shared instance.
     */
    public static MediaFileManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You have to call getInstance with context to init first!");
        }
        return instance;
    }

    public static MediaFileManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaFileManager.class) {
                if (instance == null) {
                    // Built from the application context, so the shared instance does not keep the
                    // caller's activity alive; later calls ignore their context argument.
                    instance = new MediaFileManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Decrypts EncChat Video/<name> with the master key into tempEnc/<name>. If processFile
     * reports failure, .mp4 in the name becomes .enc and decryption is tried once more, so
     * VID_1234.mp4 becomes VID_1234.enc. The returned path is the temp directory plus whichever
     * name was used last, whatever the second attempt returned.
     */
    public String decryptVideoToTemp(String fileName) {
        AesKey cryptoKey = new AesKey(new KeyManager(context).getMasterKey());
        FileCipher fileCipher = new FileCipher(context, cryptoKey);
        fileCipher.initParts("EncChat Video/", fileName, "tempEnc/", fileName);
        if (!fileCipher.processFile(CryptoDirection.Decrypt)) {
            fileName = fileName.replace(".mp4", ".enc");
            fileCipher.initParts("EncChat Video/", fileName, "tempEnc/", fileName);
            fileCipher.processFile(CryptoDirection.Decrypt);
        }
        return DataAccessUtil.tempDir() + fileName;
    }

    /**
     * Decrypts srcDir/<name> with the master key into dstDir/<name>diffName, then renames that
     * output onto dstDir/<name>. Writing under a different name first lets srcDir and dstDir be
     * the same folder, as in the audio path, without the output overwriting the input while it is
     * read.
     */
    public String decryptAndRenameFile(String fileName, String srcDir, String dstDir) {
        AesKey cryptoKey = new AesKey(new KeyManager(context).getMasterKey());
        FileCipher fileCipher = new FileCipher(context, cryptoKey);
        fileCipher.initParts(srcDir, fileName, dstDir, fileName + "diffName");
        fileCipher.processFile(CryptoDirection.Decrypt);

        String audioPath = DataAccessUtil.storageOf(dstDir) + DataAccessUtil.ROOT_DIR
                + dstDir + "" + fileName;
        File audioFile = new File(audioPath);
        String tempPath = DataAccessUtil.storageOf(dstDir) + DataAccessUtil.ROOT_DIR
                + dstDir + "" + fileName + "diffName";
        File tempFile = new File(tempPath);
        tempFile.renameTo(audioFile);
        return audioPath;
    }

    /**
     * Copies the chosen video to a new timestamped name in the same folder, decrypts that copy
     * into the temp directory, and returns JSON whose FILE_PATH is the decrypted path. REFID and
     * FILEID both carry the new name. A JSON error yields an empty string.
     */
    public String buildVideoMessageJson(String videoName, String toJid, String aesEnc,
                                        boolean isEncrypted, String timer) {
        String result = "";
        JSONObject json = new JSONObject();
        File srcFile = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + "EncChat Video/" + videoName);
        // Only the placeholder is replaced, so a clock of 1234 ms gives VID_1234.mp4.
        String srcVideoName = "VID_[SYSTEMTIME]"
                .replace("[SYSTEMTIME]", "" + System.currentTimeMillis() + ".mp4");
        File tempFile = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + "EncChat Video/" + srcVideoName);
        // mkdirs returns true only when it creates the folder, so createNoMediaFile runs just for
        // a folder made here.
        if (tempFile.getParentFile().mkdirs()) {
            DataAccessUtil.createNoMediaFile(tempFile.getParentFile());
        }
        copyFile(srcFile, tempFile);

        String tempPath = decryptVideoToTemp(srcVideoName);
        try {
            json.put("ENC", isEncrypted);
            json.put("JID", toJid);
            json.put("REFID", srcVideoName);
            json.put("isNewMsg", true);
            json.put("FILEID", srcVideoName);
            json.put("AESENCRYPTED", aesEnc);
            json.put("TIMER", timer);
            json.put("STATUS", "");
            json.put("FILE_PATH", tempPath);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies the audio file to a fresh timestamped name and returns the message JSON; ENC is taken
     * from isGrp. FILE_PATH names the copy, which is decrypted in place first when nativeEnc is
     * set.
     */
    public String buildAudioMessageJson(String audioName, String toJid, String aesEnc,
                                        boolean nativeEnc, boolean isGrp, String timer) {
        String result;
        File srcFile = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + "EncChat Audio/" + audioName);
        // The whole template is the replace target, so the name has no prefix: a clock of 1234 ms
        // gives 1234.mp3.
        String srcAudioName = "AUD_[SYSTEMTIME]"
                .replace("AUD_[SYSTEMTIME]", "" + System.currentTimeMillis() + ".mp3");
        File tempFile = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + "EncChat Audio/" + srcAudioName);
        if (tempFile.getParentFile().mkdirs()) {
            DataAccessUtil.createNoMediaFile(tempFile.getParentFile());
        }
        copyFile(srcFile, tempFile);

        String audioPath = Environment.getExternalStorageDirectory() + DataAccessUtil.ROOT_DIR
                + "EncChat Audio/" + srcAudioName;
        // With nativeEnc the copy is decrypted with the master key and renamed over itself through
        // the diffName step, so the path names the same file, now decrypted.
        if (nativeEnc) {
            audioPath = decryptAndRenameFile(srcAudioName, "EncChat Audio/", "EncChat Audio/");
        }

        JSONObject json = new JSONObject();
        try {
            json.put("ENC", isGrp);
            json.put("JID", toJid);
            json.put("REFID", srcAudioName);
            json.put("isNewMsg", true);
            json.put("FILEID", srcAudioName);
            json.put("TIMER", timer);
            json.put("AESENCRYPTED", aesEnc);
            json.put("FILE_PATH", audioPath);
            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Copies the image to IMG_<millis> with no extension, stages a plaintext copy in tempEnc/,
     * writes the outgoing <name>send file, registers it through DbFacade.storeEncryptedFile,
     * stores a thumbnail under photo_tb/, and returns the message JSON, or an empty string on a
     * JSON error.
     */
    public String buildImageMessageJson(String fileName, String fromJid, boolean isEncrypted,
                                        AesKey cryptoKey, String aesEnc, String timerJson) {
        String result;
        File srcFile = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + "EncChat Images/" + fileName);
        String srcImageName = "IMG_" + System.currentTimeMillis();
        File tempFile = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + "EncChat Images/" + srcImageName);
        if (tempFile.getParentFile().mkdirs()) {
            DataAccessUtil.createNoMediaFile(tempFile.getParentFile());
        }
        // Creates the target even when copyFile fails before opening its output, which happens
        // when the source file cannot be opened.
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        copyFile(srcFile, tempFile);
        JSONObject json = new JSONObject();
        try {
            if (isEncrypted) {
                // Stages the decrypted image in tempEnc/, which encryptFilePair and the thumbnail
                // step both read. The copy is then deleted, and encryptFilePair writes a new file
                // under the same name.
                decryptAndRenameFile(srcImageName, "EncChat Images/", "tempEnc/");
                tempFile.delete();
                encryptFilePair(srcImageName, fromJid, cryptoKey, "EncChat Images/");
                // AESENCRYPTED is aesEnc when encrypted, and empty otherwise.
                json.put("AESENCRYPTED", aesEnc);
            } else {
                // Without encryption the staged plaintext is copied unchanged to <name>send in the
                // images folder.
                decryptAndRenameFile(srcImageName, "EncChat Images/", "tempEnc/");
                File plainFile = new File(DataAccessUtil.tempDir() + srcImageName);
                File outFile = new File(Environment.getExternalStorageDirectory(),
                        DataAccessUtil.ROOT_DIR + "EncChat Images/" + srcImageName + "send");
                copyFile(plainFile, outFile);
                json.put("AESENCRYPTED", "");
            }

            // The second element of the returned array becomes FILEID, while REFID stays the local
            // image name.
            String[] meta = DbFacade.storeEncryptedFile(context, fromJid, 10, srcImageName,
                    srcImageName, "EncChat Images/", "", cryptoKey);
            json.put("JID", fromJid);
            json.put("REFID", srcImageName);
            json.put("isNewMsg", true);
            json.put("FILEID", meta[1]);
            json.put("TIMER", timerJson);
            json.put("ENC", isEncrypted);

            // Decoded from the plaintext staged in tempEnc/, so this step must follow the
            // decryption above.
            Bitmap thumb = ImageProcessor.decodeThumbnail(DataAccessUtil.ROOT_DIR + "tempEnc/" + srcImageName);
            DataAccessUtil.getInstance().storeThumbnailFile(thumb, srcImageName, "photo_tb/");

            result = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Streams in 1 KB chunks until read returns -1; both streams close through try-with-resources.
     * An IOException is only printed, so the target can be left missing or partly written.
     */
    public void copyFile(File srcFile, File tempFile) {
        try (InputStream is = new FileInputStream(srcFile);
             OutputStream os = new FileOutputStream(tempFile)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int readBytes = is.read(buffer);
                if (readBytes <= 0) break;
                os.write(buffer, 0, readBytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes two encrypted files from the same plaintext in tempEnc/<name>: dstDir/<name>send
     * under the given key, and dstDir/<name> under the device master key. The plaintext must
     * already be staged in tempEnc/.
     */
    public void encryptFilePair(String plainName, String fromJid, AesKey cryptoKey, String dstDir) {
        File revPic = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + dstDir + "" + plainName);
        File decPic = new File(Environment.getExternalStorageDirectory(),
                DataAccessUtil.ROOT_DIR + dstDir + "" + plainName + "send");
        FileCipher fileCipher;

        fileCipher = new FileCipher(context, cryptoKey);
        fileCipher.initParts("tempEnc/", plainName, dstDir, plainName + "send");
        fileCipher.processFile(CryptoDirection.Encrypt);

        AesKey localCryptoKey = new AesKey(new KeyManager(context).getMasterKey());
        fileCipher = new FileCipher(context, localCryptoKey);
        fileCipher.initParts("tempEnc/", plainName, dstDir, plainName);
        fileCipher.processFile(CryptoDirection.Encrypt);
    }

    /**
     * Reads the fn field of a message body and looks up the local file name for it. Returns an
     * empty string when fn is absent or empty, the body is not valid JSON, or the lookup throws.
     */
    public String getDecryptedFileName(String msgBody) {
        try {
            JSONObject msgObject = new JSONObject(msgBody);
            String fromJid = msgObject.optString("fn", "");
            if (!fromJid.isEmpty()) {
                return DbFacade.getFileNameByServerName(context, fromJid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
