/*
 * Checks CipherManager's text encryption with the master key. encryptIfPlain turns plain text into
 * text that is classified as SECURED and no longer shows the original. It leaves already secured
 * text unchanged, so a second call does not encrypt twice, and decryptIfSecured restores the
 * original.
 */
package com.rensario.crypto.cipher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.rensario.encchat.app.KryptoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class LibsLocalCipherTest {

    @Test
    public void noteIsSecuredWithTheMasterKeyAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        CipherManager manager = CipherManager.getInstance();

        String secured = manager.encryptIfPlain(context, "buy milk");
        assertEquals(TextState.SECURED, manager.classify(secured));
        assertFalse(secured.contains("buy milk"));
        assertEquals(secured, manager.encryptIfPlain(context, secured));
        assertEquals("buy milk", manager.decryptIfSecured(context, secured));
    }
}
