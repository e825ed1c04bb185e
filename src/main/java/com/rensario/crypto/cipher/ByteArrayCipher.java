/*
 * Encrypts a raw byte array with the device master key from KeyManager and returns the AES result
 * as base64 text. The same class also decrypts an "ENC$#$"-prefixed message string. getOutput runs
 * process and turns any exception into an error report and an empty result.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.keystore.KeyManager;

public class ByteArrayCipher extends CipherHelper {

    /**
     * Raw input for ENCRYPT, set from the constructor's data argument; DECRYPT reads the inherited
     * message instead.
     */
    private byte[] keyBytes;

    public ByteArrayCipher(Context appContext, byte[] data, CipherAction action) {
        super(appContext, "-1", "", ChatMode.SINGLE, action);
        keyBytes = data;
    }

    @Override
    public void reset() {
    }

    /**
     * Builds a new KeyManager on each call, so the key is reloaded each time process needs it.
     */
    private AesKey getCipherKey() {
            KeyManager km = new KeyManager(appContext);
            byte[] k = km.getMasterKey();

            return new AesKey(k);
    }

    @Override
    public void process() {
        // Work is done if either a message or a byte array is present; otherwise output keeps
        // whatever it held before.
        if ((message != null && message.length() > 0) || keyBytes != null) {
            output = new StringBuilder();
            switch (cipherMode) {
                case DECRYPT:
                    if (message == null || !message.startsWith("ENC$#$")) {
                        onError("Bad formated string");
                        return;
                    }
                    String out = decryptWithKey(message.substring("ENC$#$".length()), getCipherKey());
                    onOutput(out);
                    output.append(out);
                    break;
                case ENCRYPT:
                    // The result is plain base64 with no "ENC$#$" prefix, and a null cipher result
                    // leaves the output empty.
                    byte[] encodedBytes = com.rensario.crypto.CryptoUtils.aesCrypt(keyBytes, getCipherKey(), CryptoDirection.Encrypt);
                    if (encodedBytes != null) {
                        output.append(com.rensario.crypto.CryptoUtils.base64Encode(encodedBytes));
                    }
                    onOutput(output.toString());
                    break;
            }
        }
    }

    @Override
    public String getOutput() {
        // Any exception from process is reported through onError and gives "" rather than partial
        // output.
        try {
            process();
        } catch (Exception e) {
            onError(e.getMessage());
            output = new StringBuilder();
        }

        return output.toString();
    }
}
