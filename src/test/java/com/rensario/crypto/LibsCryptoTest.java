/*
 * Round-trip tests of the crypto helpers. An AES message key is wrapped under a receiver's RSA
 * public key and recovered with the private key. A file is encrypted into the temp folder and
 * decrypted to a copy with the same AES key. The cipher package's FileCipher encrypts an
 * attachment and decrypts it back, and wrong keys must fail to recover the message. Files are
 * placed under the external storage directory joined with FileCipher.BASE_DIR, and initParts takes
 * the source folder, source name, target folder and target name in that order.
 */
package com.rensario.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.rensario.encchat.app.KryptoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = KryptoApplication.class)
public class LibsCryptoTest {

    @Test
    public void messageTravelsUnderAnAesKeyWrappedWithRsa() throws Exception {
        RsaKeys receiver = CryptoUtils.generateRsaKeyPair();
        AesKey messageKey = CryptoUtils.generateAesKey();
        // The sender only has the public exponent and modulus as Base64, so the public key is
        // rebuilt from those parts before wrapping.
        byte[] wrappedKey = CryptoUtils.rsaCrypt(messageKey.getKey(), RsaKeys.fromPublicKeyParts(
                receiver.getPublicExponentBase64(), receiver.getPublicModulusBase64()), CryptoDirection.Encrypt);
        byte[] cipherText = CryptoUtils.aesCrypt("meet at noon".getBytes(StandardCharsets.UTF_8), messageKey, CryptoDirection.Encrypt);

        AesKey unwrapped = new AesKey(CryptoUtils.rsaCrypt(wrappedKey, receiver, CryptoDirection.Decrypt));
        byte[] plain = CryptoUtils.aesCrypt(cipherText, unwrapped, CryptoDirection.Decrypt);
        assertEquals("meet at noon", new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void fileIsEncryptedAndDecryptedWithTheSameKey() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), FileCipher.BASE_DIR);
        File plain = new File(root, "EncChat Images/photo.jpg");
        plain.getParentFile().mkdirs();
        byte[] content = new byte[5000];
        // A fixed seed gives the same 5000 bytes on every run.
        new java.util.Random(7).nextBytes(content);
        Files.write(plain.toPath(), content);
        AesKey key = CryptoUtils.generateAesKey();

        FileCipher encrypt = new FileCipher(RuntimeEnvironment.getApplication(), key);
        encrypt.initParts("EncChat Images/", "photo.jpg", "tempEnc/", "photo.jpg");
        assertTrue(encrypt.processFile(CryptoDirection.Encrypt));
        File encrypted = new File(com.rensario.encchat.util.DataAccessUtil.tempDir() + "photo.jpg");
        // The encrypted file must differ from the plaintext, which shows the bytes were
        // transformed and not just copied.
        assertFalse(Arrays.equals(content, Files.readAllBytes(encrypted.toPath())));

        FileCipher decrypt = new FileCipher(RuntimeEnvironment.getApplication(), key);
        decrypt.initParts("tempEnc/", "photo.jpg", "EncChat Images/", "photo_copy.jpg");
        assertTrue(decrypt.processFile(CryptoDirection.Decrypt));
        assertArrayEquals(content, Files.readAllBytes(new File(root, "EncChat Images/photo_copy.jpg").toPath()));
    }

    @Test
    public void anEncryptedAttachmentInTheWorkFolderDecryptsBack() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), FileCipher.BASE_DIR);
        File plain = new File(root, "EncChat Files/note.txt");
        plain.getParentFile().mkdirs();
        Files.write(plain.toPath(), "meet at noon".getBytes(StandardCharsets.UTF_8));
        // A file with the same name is already in the temp folder, so the round trip must not pick
        // up that stale content.
        File stale = new File(com.rensario.encchat.util.DataAccessUtil.tempDir() + "note.txt");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), "left from before".getBytes(StandardCharsets.UTF_8));

        com.rensario.crypto.cipher.FileCipher cipher = new com.rensario.crypto.cipher.FileCipher(
                RuntimeEnvironment.getApplication(), new String[0], com.rensario.crypto.cipher.CipherAction.ENCRYPT);
        String sealed = cipher.encryptFile(plain.getPath());
        String opened = cipher.decryptFile(sealed);
        assertEquals("meet at noon", new String(Files.readAllBytes(new File(opened).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void wrongKeysDoNotRecoverTheMessage() throws Exception {
        byte[] plain = "meet at noon".getBytes(StandardCharsets.UTF_8);
        byte[] cipherText = CryptoUtils.aesCrypt(plain, CryptoUtils.generateAesKey(), CryptoDirection.Encrypt);
        byte[] wrongAes = CryptoUtils.aesCrypt(cipherText, CryptoUtils.generateAesKey(), CryptoDirection.Decrypt);
        assertFalse(Arrays.equals(plain, wrongAes));

        byte[] wrapped = CryptoUtils.rsaCrypt(plain, CryptoUtils.generateRsaKeyPair(), CryptoDirection.Encrypt);
        // A wrong RSA private key is expected to make rsaCrypt return null. A wrong AES key above
        // only yields bytes that differ from the plaintext.
        assertNull(CryptoUtils.rsaCrypt(wrapped, CryptoUtils.generateRsaKeyPair(), CryptoDirection.Decrypt));
    }
}
