package com.rensario.crypto;

import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;

/**
 * Loads the providers of the ciphers the app's crypto code uses, once and off the main thread, so
 * that the first message does not wait for them.
 */
public final class Bootstrapper {
    private static volatile boolean initialized = false;

    private Bootstrapper() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        try {
            Cipher.getInstance("AES/CBC/PKCS7Padding");
            Cipher.getInstance("RSA/ECB/PKCS1Padding");
            KeyFactory.getInstance("RSA");
            MessageDigest.getInstance("SHA-256");
            SecureRandom.getInstance("SHA1PRNG");
            initialized = true;
        } catch (GeneralSecurityException e) {
            Log.e("Bootstrapper", "crypto providers: " + e);
        }
    }
}
