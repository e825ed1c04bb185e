/*
 * A process-wide singleton that tells apart plain text, "--##--" framed messages and locally
 * secured text by their markers. It routes plain or secured text through LocalCipher's static
 * encrypt and decrypt.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

public class CipherManager {
    private static CipherManager instance;

    private CipherManager() {
    }

    public static synchronized CipherManager getInstance() {
        if (instance == null) {
            instance = new CipherManager();
        }
        return instance;
    }

    public TextState classify(String data) {
        if (data.startsWith(LocalCipher.LOCAL_PREFIX + "ENC$#$")) {
            return TextState.SECURED;
        } else if (data.startsWith("--##--") && data.endsWith("--##--")) {
            return TextState.ENCRYPTED;
        } else return TextState.DECRYPTED;
    }

    /**
     * Only DECRYPTED text is encrypted, so repeated calls never wrap text twice.
     */
    public String encryptIfPlain(Context context, String data) {
        if (classify(data) == TextState.DECRYPTED) {
            return LocalCipher.encryptLocal(context, data);
        } else return data;
    }

    public String decryptIfSecured(Context context, String data) {
        if (classify(data) == TextState.SECURED) {
            return LocalCipher.decryptLocal(context, data);
        } else return data;
    }

    /**
     * Encrypts unconditionally, even text that is already secured.
     */
    public String encryptLocal(Context context, String data) {
        return LocalCipher.encryptLocal(context, data);
    }

    public String decryptSecured(Context context, String data) {
        if (classify(data) == TextState.SECURED) {
            return LocalCipher.decryptLocal(context, data);
        }
        return data;
    }
}
