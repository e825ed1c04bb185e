/*
 * Builds and parses "--##--head--##--body--##--" envelopes for a list of recipients. A fresh AES
 * key per instance encrypts the body. The head is base64 JSON mapping each recipient's masking id,
 * or its address, to that key RSA-encrypted for the recipient. Decrypting finds the caller's own
 * entry, RSA-decrypts it with getChatKey, and replaces cipherKey before decrypting the body.
 * encryptFile and decryptFile hand files in the temp dir to com.rensario.crypto.FileCipher with
 * the current cipherKey, so loadKeyFromMessage must run before decryptFile when the key comes from
 * a received envelope.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.DataAccessUtil;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.codec.UnifiedMessageReceiver;

import enc.dallas.krypto.activation.AccountStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONObject;

public class FileCipher extends CipherHelper {
    /**
     * Generated in the constructor for ENCRYPT; replaced by a successful DECRYPT or by
     * loadKeyFromMessage.
     */
    public com.rensario.crypto.AesKey cipherKey;
    /**
     * Parallel to recipientKeys by index, which the ENCRYPT loop relies on.
     */
    String[] recipients;
    ArrayList<com.rensario.crypto.RsaKeys> recipientKeys;
    enc.dallas.krypto.activation.ActivationPreferences activationStore;

    /**
     * One RSA key is fetched per recipient, in order. A null recipients array throws at
     * recipients.length.
     */
    public FileCipher(Context appContext, String [] recipients, CipherAction action) {
        super(appContext, "-1", action);

        this.recipients = recipients;
        cipherKey = CryptoUtils.generateAesKey();
        recipientKeys = new ArrayList<com.rensario.crypto.RsaKeys>();
        for(int i = 0; i < recipients.length; i++) {
            com.rensario.crypto.RsaKeys k = getChatKeyFor(recipients[i]);
            recipientKeys.add(k);
        }

        activationStore = new enc.dallas.krypto.activation.ActivationPreferences(appContext);

    }

    /**
     * Copies in 1 KB chunks and overwrites dst. Both streams are closed in finally blocks even
     * when a read or write fails.
     */
    public void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Used only when the body cut in DECRYPT fails; it trims four trailing characters instead of
     * six.
     */
    static final String SHORT_DELIMITER = "--##";
    static final String MESSAGE_DELIMITER = "--##--";

    @Override
    public void process() {

        // ENCRYPT_KEY and DECRYPT_KEY pass this check with an empty message, but no case handles
        // them, so output is just reset to empty.
        if (message != null && message.length() > 0 || cipherMode == CipherAction.ENCRYPT_KEY || cipherMode == CipherAction.DECRYPT_KEY) {

            output = new StringBuilder();

            switch (cipherMode) {

                case DECRYPT:

                    // Requires a second delimiter after the opening one.
                    if(message.startsWith(MESSAGE_DELIMITER) && message.indexOf(MESSAGE_DELIMITER, MESSAGE_DELIMITER.length()) >= 0) {
                        // Head is the text between the first two delimiters. Example: for
                        // "--##--H--##--B--##--" the head is "H" (index 6 to 7) and the body is
                        // "B" (index 13 to 14).
                        String head = message.substring(MESSAGE_DELIMITER.length(), message.indexOf(MESSAGE_DELIMITER, MESSAGE_DELIMITER.length()));
                        String body = "";

                        try {

                            // The body ends six characters before the message end whether or not
                            // those characters are a delimiter.
                            body = message.substring(message.indexOf(MESSAGE_DELIMITER, MESSAGE_DELIMITER.length()) + MESSAGE_DELIMITER.length(), message.length() - MESSAGE_DELIMITER.length());

                        } catch (Exception ex) {

                            // message end error
                            int bodyStart = message.indexOf(MESSAGE_DELIMITER, MESSAGE_DELIMITER.length()) + MESSAGE_DELIMITER.length();
                            // Reached when the message is too short for the normal cut. Example:
                            // "--##--H--##--B" gives a start of 13 and a normal end of 8, which
                            // throws; here max(13, 10) = 13 gives an empty body.
                            body = message.substring(bodyStart, Math.max(bodyStart, message.length() - SHORT_DELIMITER.length()));
                        }

                        try {
                            byte [] keyJsonBytes = com.rensario.crypto.CryptoUtils.base64Decode(head);
                            String jsonStr = new String(keyJsonBytes, "UTF-8");

                            JSONObject jsonObject = new JSONObject(jsonStr);
                            String myKeyEnc = "";

                            AccountStatus u = AccountStatus.loadFromPreferences(appContext);

                            // Own entry is looked up by the alternate account id first, then by
                            // masking id, matching the two kinds of key that ENCRYPT writes.
                            // optString returns "" for a missing key.
                            myKeyEnc = jsonObject.optString(u.getAccountIdAlt());

                            if(myKeyEnc == null || myKeyEnc.length() <= 0) {
                                myKeyEnc = jsonObject.optString(u.getMaskingId());
                            }

                            byte[] myKeyBytes = com.rensario.crypto.CryptoUtils.base64Decode(myKeyEnc);

                            byte[] cipherKeyBytes = com.rensario.crypto.CryptoUtils.rsaCrypt(myKeyBytes, getChatKey(), CryptoDirection.Decrypt);

                            // A longer key is cut to its first 32 bytes. A shorter one makes put
                            // throw, which ends in the catch below and the format error.
                            if(cipherKeyBytes.length != 32) {
                                ByteBuffer keyBuffer = ByteBuffer.allocate(32);
                                keyBuffer.put(cipherKeyBytes, 0, 32);
                                cipherKeyBytes = keyBuffer.array();
                            }

                            cipherKey = new AesKey(cipherKeyBytes);

                            output.append(decryptWithKey(body, cipherKey));

                            onOutput(output.toString());

                            // Exits the switch only on success, which skips the onError call
                            // below.
                            break;

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    // Reached when the framing check fails or any step in the try threw.
                    onError("Message wrong format or damaged.");

                    break;

                case ENCRYPT:

                    output.append(MESSAGE_DELIMITER);

                    // create head
                    JSONObject jsonObject = new JSONObject();
                    // Own address maps to own masking id. Others come from the keyring; an unknown
                    // recipient triggers a user-info request and gets null, so its address becomes
                    // the JSON key.
                    String [] maskingNames = new String[recipients.length];

                    String enc = "";
                    byte [] encKeyBytes = new byte[0];

                    AccountStatus u = AccountStatus.loadFromPreferences(appContext);

                    for(int i = 0; i < recipients.length; i++) {
                        if(recipients[i].equals(u.getAccountIdAlt())) {
                            maskingNames[i] = u.getMaskingId();
                        }else{
                            KeyringObject o = DbFacade.getKeyring(appContext, recipients[i]);
                            if(o == null) {
                                UnifiedMessageReceiver.requestUserInfo(appContext, recipients[i]);
                            }
                            maskingNames[i] = o != null ? o.getMaskingId() : null;
                        }
                    }


                    for(int i = 0; i < recipients.length; i++) {
                        // The same AES key is wrapped once per recipient, using the key fetched at
                        // the same index in the constructor.
                        encKeyBytes = com.rensario.crypto.CryptoUtils.rsaCrypt(cipherKey.getKey(), recipientKeys.get(i), CryptoDirection.Encrypt);
                        enc = com.rensario.crypto.CryptoUtils.base64Encode(encKeyBytes);
                        try {
                            // Two recipients sharing a masking name leave only the last one's
                            // entry, since put replaces an existing key.
                            if(maskingNames[i]!=null && maskingNames[i].length() > 0) {
                                jsonObject.put(maskingNames[i], enc);
                            }else {
                                jsonObject.put(recipients[i], enc);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    try {
                        // The head is base64 of the UTF-8 JSON text. If encoding fails, the head
                        // is left empty but the framing is still written.
                        output.append(com.rensario.crypto.CryptoUtils.base64Encode(jsonObject.toString().getBytes("UTF-8")));
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }

                    output.append(MESSAGE_DELIMITER);

                    // create body
                    String encMsg = encryptWithKey(message, cipherKey);
                    output.append(encMsg);

                    // create end
                    output.append(MESSAGE_DELIMITER);

                    onOutput(output.toString());

                    break;

            }


        }
    }

    /**
     * Returns this so calls can be chained.
     */
    public FileCipher setInput(String data) {
        message = data;
        return this;
    }

    /**
     * Parses the head the same way as DECRYPT but only sets cipherKey. A failure inside the try
     * leaves the previous key in place. A message that starts with the delimiter but has no second
     * one makes substring throw before the try.
     */
    public FileCipher loadKeyFromMessage(String data) {

        message = data;

        if(message.startsWith(MESSAGE_DELIMITER)) {
            String head = message.substring(MESSAGE_DELIMITER.length(), message.indexOf(MESSAGE_DELIMITER, MESSAGE_DELIMITER.length()));

            try {
                byte [] keyJsonBytes = com.rensario.crypto.CryptoUtils.base64Decode(head);
                String jsonStr = new String(keyJsonBytes, "UTF-8");

                JSONObject jsonObject = new JSONObject(jsonStr);
                String myKeyEnc = "";

                AccountStatus u = AccountStatus.loadFromPreferences(appContext);

                myKeyEnc = jsonObject.optString(u.getAccountIdAlt());

                if(myKeyEnc == null || myKeyEnc.length() <= 0) {
                    myKeyEnc = jsonObject.optString(u.getMaskingId());
                }

                byte[] myKeyBytes = com.rensario.crypto.CryptoUtils.base64Decode(myKeyEnc);

                byte[] cipherKeyBytes = com.rensario.crypto.CryptoUtils.rsaCrypt(myKeyBytes, getChatKey(), CryptoDirection.Decrypt);

                if(cipherKeyBytes.length != 32) {
                    ByteBuffer keyBuffer = ByteBuffer.allocate(32);
                    keyBuffer.put(cipherKeyBytes, 0, 32);
                    cipherKeyBytes = keyBuffer.array();
                }

                cipherKey = new AesKey(cipherKeyBytes);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return this;
    }

    /**
     * Copies the file into the app's private tempEnc and encrypts it with cipherKey. Returns
     * the encrypted file's path, or null if the copy or the encryption fails. For example,
     * photo.jpg becomes photo_enc.jpg.
     */
    public String encryptFile(String path) {

        // Binds the file cipher to the key current at call time.
        com.rensario.crypto.FileCipher fc = new com.rensario.crypto.FileCipher(appContext, cipherKey);

        File workDir = new File(DataAccessUtil.tempDir());
        if (!workDir.exists()) {
            workDir.mkdirs();
        }
        File file = new File(path);
        File tempFile = new File(DataAccessUtil.tempDir() + file.getName());
        String ans = null;

        try {
            // The file is copied unless it already is the temp file.
            if (!tempFile.getCanonicalFile().equals(file.getCanonicalFile())) {
                copyFile(file, tempFile);
            }
        }catch (Exception ex) {

            // A failed copy returns null before any encryption.
            return ans;
        }

        String f = file.getName();
        String newOutName = "";
        if(f.contains(".")) {
            // Only the last dot counts: "a.tar.gz" becomes "a.tar_enc.gz".
            newOutName = f.substring(0, f.lastIndexOf(".")) + "_enc" + f.substring(f.lastIndexOf("."));
        }else{
            newOutName = f + "_enc";
        }

        File newFile = new File(DataAccessUtil.tempDir() + newOutName);

        // Input and output are both named relative to "tempEnc/", with the input being the copy
        // made above.
        fc.initParts("tempEnc/", file.getName(), "tempEnc/", newOutName);

        boolean ok = fc.processFile(CryptoDirection.Encrypt);

        // Unlike decryptFile, the temp copy is deleted even when the given path already was that
        // file.
        tempFile.delete();

        ans = null;

        if(ok) {
            ans = newFile.getAbsolutePath();
        } else {
            ans = null;
        }

        return ans;
    }

    /**
     * Same flow as encryptFile in reverse, except a source already in tempEnc is kept. The output
     * gets a "Decrypted_" prefix, so photo_enc.jpg becomes Decrypted_photo.jpg and a.bin becomes
     * Decrypted_a_raw.bin.
     */
    public String decryptFile(String path) {

        // Uses cipherKey, so a key from a received envelope must already be loaded through
        // loadKeyFromMessage.
        com.rensario.crypto.FileCipher fc = new com.rensario.crypto.FileCipher(appContext, cipherKey);

        File file = new File(path);

        AppLogger.logError("DECRYPT FILE PATH", path);

        File workDir = new File(DataAccessUtil.tempDir());
        if (!workDir.exists()) {
            workDir.mkdirs();
        }

        File tempFile = new File(DataAccessUtil.tempDir() + file.getName());

        AppLogger.logError("COPY FILE", DataAccessUtil.tempDir() + file.getName());

        String ans = null;
        boolean inTemp = false;

        try {
            // Remembered so a source that already sits in the temp dir is not deleted afterwards.
            inTemp = tempFile.getCanonicalFile().equals(file.getCanonicalFile());
            if (!inTemp) {
                copyFile(file, tempFile);
            }
        }catch (Exception ex) {

            // A failed copy returns null before any decryption.
            return ans;
        }

        String f = file.getName();
        String newOutName = "";

        if(f.contains("_enc")) {
            // Every "_enc" is removed, not just the last one: "my_enc_file_enc.jpg" becomes
            // "my_file.jpg", then "Decrypted_my_file.jpg".
            newOutName = f.replaceAll("_enc", "");
        } else {
            if(f.contains(".")) {
                newOutName = f.substring(0, f.lastIndexOf(".")) + "_raw" + f.substring(f.lastIndexOf("."));
            }else{
                newOutName = f + "_raw";
            }
        }

        newOutName = "Decrypted_" + newOutName;
        File newFile = new File(DataAccessUtil.tempDir() + newOutName);

        AppLogger.logError("NEW FILE", DataAccessUtil.tempDir() + newOutName);

        fc.initParts("tempEnc/", file.getName(), "tempEnc/", newOutName);

        boolean ok = fc.processFile(CryptoDirection.Decrypt);

        if (!inTemp) {
            tempFile.delete();
        }

        if(ok) {
            AppLogger.logError("CREATED NEW FILE", "CREATED NEW FILE");
            ans = newFile.getAbsolutePath();
        } else {
            ans = null;
        }

        return ans;
    }

}
