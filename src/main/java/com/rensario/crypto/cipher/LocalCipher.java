/*
 * Stores text encrypted at rest as "@LOCAL@" + "ENC$#$" + ciphertext. The two static helpers add
 * or strip the "@LOCAL@" marker, while process adds or checks the "ENC$#$" marker. The AES key is
 * the device master key unless setKeyHex supplied one beforehand.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.encchat.app.Validator;

/**
 * CipherHelper implementation for local storage encryption
 */
public class LocalCipher extends CipherHelper {
    public static final String LOCAL_PREFIX = "@LOCAL@";
    private String keyHex = "";

    public LocalCipher(Context appContext, String data, CipherAction action) {
        super(appContext, "-1", data, ChatMode.SINGLE, action);
    }

    public static String encryptLocal(Context context, String data) {
        LocalCipher localCipher = new LocalCipher(context, data, CipherAction.ENCRYPT);
        String out = localCipher.getOutput();
        // An empty result gives "" rather than a bare prefix.
        return out == null || Validator.isEmpty(out) ? "" : LOCAL_PREFIX + localCipher.getOutput();
    }

    public static String decryptLocal(Context context, String enc) {
        // Removes every occurrence of the prefix, not only a leading one.
        enc = enc.replace(LOCAL_PREFIX, "");
        LocalCipher localCipher = new LocalCipher(context, enc, CipherAction.DECRYPT);
        String out = localCipher.getOutput();
        return out == null || Validator.isEmpty(out) ? "" : localCipher.getOutput();
    }

    @Override
    public void reset() {
    }

    /**
     * A non-empty keyHex is base64-decoded into the key. Otherwise the master key is fetched from
     * a new KeyManager.
     */
    private AesKey getCipherKey() {
        if (!keyHex.isEmpty()) {
            return new AesKey(com.rensario.crypto.CryptoUtils.base64Decode(keyHex));
        } else {
            KeyManager km = new KeyManager(appContext);
            byte[] k = km.getMasterKey();
            return new AesKey(k);
        }
    }

    @Override
    public void process() {
        if (message != null && message.length() > 0) {
            output = new StringBuilder();
            switch (cipherMode) {
                case DECRYPT:
                    // Input without the marker is reported as an error and leaves output empty.
                    if (!message.startsWith("ENC$#$")) {
                        onError("Bad formated string");
                        break;
                    }
                    String out = decryptWithKey(message.substring("ENC$#$".length()), getCipherKey());
                    onOutput(out);
                    output.append(out);
                    break;
                case ENCRYPT:
                    // The marker is written even if encryptWithKey returns an empty string.
                    output.append("ENC$#$");
                    output.append(encryptWithKey(message, getCipherKey()));
                    onOutput(output.toString());
                    break;
            }
        }
    }

    /**
     * Takes effect only for calls to process made after it. An empty string returns to the master
     * key.
     */
    public void setKeyHex(String keyHex) {
        this.keyHex = keyHex;
    }
}
