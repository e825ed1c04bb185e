/*
 * Round-trips a string through LocalCipher, encrypting it and then decrypting the result, and logs
 * the input, ciphertext and recovered text under one tag.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.encchat.util.AppLogger;

public class CipherSelfTest {

    public static void runSelfTest(String data, String address, Context appContext) {
        AppLogger.logInfo("EncryptedNoteTest", "" + data);

        LocalCipher lc = new LocalCipher(appContext, data, CipherAction.ENCRYPT);
        lc.reset();
        AppLogger.logInfo("EncryptedNoteTest", "" + lc.getOutput());

        // The encrypted output carries the "ENC$#$" marker that LocalCipher's DECRYPT branch
        // requires.
        LocalCipher lcd = new LocalCipher(appContext, lc.getOutput(), CipherAction.DECRYPT);
        lcd.reset();

        AppLogger.logInfo("EncryptedNoteTest", "" + lcd.getOutput());
    }
}
