/*
 * Generates an RSA key set, saves it through KeyManager and reloads it with a fresh KeyManager.
 * The stored own-key data must not contain the first private exponent in clear. Data sealed with
 * the generated first key must open with the reloaded one, and the third key's public modulus must
 * match.
 */
package com.rensario.crypto.keystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.KryptoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class LibsKeySetTest {

    @Test
    public void generatedKeySetIsStoredSealedAndReloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KeyManager keyManager = new KeyManager(context);
        RsaKeySet generated = keyManager.generateKeys();
        keyManager.saveRsaKeySet(generated);

        String stored = AppPreferences.initInstance(context).getOwnKeyData();
        assertFalse(stored.contains(generated.rsa1PrivateExponent));

        RsaKeySet reloaded = new KeyManager(context).loadKeys();
        byte[] sealed = CryptoUtils.rsaCrypt("key".getBytes(StandardCharsets.UTF_8), generated.getRsaKey1(), CryptoDirection.Encrypt);
        assertEquals("key", new String(CryptoUtils.rsaCrypt(sealed, reloaded.getRsaKey1(), CryptoDirection.Decrypt), StandardCharsets.UTF_8));
        assertEquals(generated.getRsaKey3().getPublicModulusBase64(), reloaded.getRsaKey3().getPublicModulusBase64());
    }
}
