/*
 * Derives several hashes from a plain password and a 16-byte random salt, and uses them to wrap a
 * 32-byte master key with AES-CBC. The stored masterKey is base64 of the salt followed by the
 * ciphertext, and the same salt is also the IV. The one-argument constructor creates a new salt
 * and master key. The two-argument constructor takes an already wrapped key and recovers the salt
 * from its first 16 bytes. Step order matters: the salt and shaUserPass must exist before
 * userPass2Hash, and userPass2Hash must exist before the master key is wrapped or unwrapped.
 */
package com.rensario.crypto.keystore;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encapsulates the user's password as well as their master password which is used
 * to encrypt their private keystore.
 */
public class UserPassword
{
    @SerializedName("salt")
    protected String salt; // base64 of the 16-byte salt
    @SerializedName("userPassHash")
    protected String userPassHash; // SHA-256 of salt + password
    @SerializedName("userPass2Hash")
    protected String userPass2Hash; // key derived from shaUserPass with the salt
    @SerializedName("shaUserPass")
    protected String shaUserPass; // hex SHA-256 of the password
    @SerializedName("md5UserPass")
    protected String md5UserPass; // base64 SHA-256 of the password
    /**
     * Used by decryptWithPasswordKey, the second attempt to unwrap the master key.
     */
    @SerializedName("passwordPlain")
    protected String passwordPlain;
    @SerializedName("masterKey")
    protected String masterKey; // base64 of the salt followed by the encrypted master key
    /**
     * Set to the same value as masterKey wherever masterKey is assigned.
     */
    @SerializedName("masterKeyForBackup")
    protected String masterKeyForBackup;

    /**
     * The master key passed in is kept as it is and not re-wrapped. deriveSalt runs first because
     * all the hashes below use the salt.
     */
    public UserPassword(String password, String masterKey)
    {
        passwordPlain = password;
        this.masterKey = masterKey;
        masterKeyForBackup = masterKey;

        // main set-up
        deriveSalt();
        computeShaUserPass(); // raw SHA, no salt
        computeUserPassHash();
        computeUserPass2Hash();
        computeMd5UserPass();
    }

    /**
     * shaUserPass is computed before generateSalt; only userPass2Hash needs both, and it is
     * computed after both.
     */
    public UserPassword(String password)
    {
        passwordPlain = password;

        // main set-up
        computeShaUserPass();
        generateSalt();
        computeUserPassHash();
        computeUserPass2Hash();
        computeMd5UserPass();

        // now encrypt the master key
        encryptMasterKey(null);
    }

    /**
     * With a null argument, a new random key is wrapped; otherwise the given key is kept. Worked
     * example: a 32-byte key padded with PKCS7 becomes 48 bytes of ciphertext, the 16-byte salt is
     * put in front to make 64 bytes, and base64 turns those into 88 characters.
     */
    private void encryptMasterKey(byte[] masterKey)
    {
        byte[] newMasterKey = masterKey;
        if (masterKey == null)
            newMasterKey = CryptoUtils.randomBytes(32);  // new random 256-bit master key if none was given
        byte[] saltBytes = CryptoUtils.base64Decode(salt);
        AesKey keyEncKey = new AesKey();
        keyEncKey.setKeyFromBase64(userPass2Hash);                                  // key-encryption-key
        byte[] tmp = aesEncrypt(newMasterKey, keyEncKey.getKey());      // user's master key encrypted with password key
        // The extra 16 bytes hold the salt, which is 16 bytes when produced by generateSalt, so
        // the two copies below fill the array exactly.
        byte[] encdMasterKey = new byte[tmp.length + 16];
        System.arraycopy(saltBytes, 0, encdMasterKey, 0, saltBytes.length);
        System.arraycopy(tmp, 0, encdMasterKey, saltBytes.length, encdMasterKey.length - saltBytes.length);

        AppLogger.logDebug("OwnKeyManager", "Masterkey encrypted bytes is: " + Arrays.toString(encdMasterKey));

        this.masterKey = CryptoUtils.base64Encode(encdMasterKey);
        masterKeyForBackup = this.masterKey; // will be the same
    }

    /**
     * Uses the salt as the IV. If the salt does not decode to 16 bytes, the IV is taken from the
     * first cipher block of the decoded masterKey, where the salt is stored. Any listed crypto
     * failure, such as bad padding from a wrong key, returns null.
     */
    private byte[] aesDecrypt(byte[] dataToDecrypt, byte[] key)
    {
        byte[] cipherText = null;

        try
        {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            IvParameterSpec ips = new IvParameterSpec(CryptoUtils.base64Decode(salt));
            if (ips.getIV().length != 16)
                ips = new IvParameterSpec(CryptoUtils.base64Decode(masterKey), 0, cipher.getBlockSize()); // salt of the wrong size: take the IV from the start of the master key
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ips);
            cipherText = cipher.doFinal(dataToDecrypt);
        } catch (IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchPaddingException e)
        {
            AppLogger.logError("OwnKeyManager", "Error when do aesDecrypt: e: " + e);
        }

        return cipherText;
    }

    /**
     * The key-encryption key is derived from the plain password instead of shaUserPass. It returns
     * null when the derivation fails.
     */
    private byte[] decryptWithPasswordKey(byte[] dataToDecrypt)
    {
        try
        {
            byte[] kek = CryptoUtils.deriveKey(passwordPlain, CryptoUtils.base64Decode(salt));
            return aesDecrypt(dataToDecrypt, kek);
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        } catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same salt as the IV that aesDecrypt uses, so a wrapped key can be read only with
     * the salt it was wrapped under. Failures return null.
     */
    private byte[] aesEncrypt(byte[] dataToEncrypt, byte[] key)
    {
        byte[] cipherText = null;
        try
        {
            // use key and salt and do the encryption
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec ips = new IvParameterSpec(CryptoUtils.base64Decode(salt));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ips);
            cipherText = cipher.doFinal(dataToEncrypt);
        } catch (IllegalBlockSizeException | InvalidKeyException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e)
        {
            AppLogger.logError("OwnKeyManager", "Error when do aesEncrypt: e: " + e);
        }
        return cipherText;
    }

    /**
     * Takes the first 16 decoded bytes of the wrapped master key, which encryptMasterKey filled
     * with the salt.
     */
    private void deriveSalt()
    {
        byte[] masterKeyDecoded = CryptoUtils.base64Decode(masterKey);
        byte[] pureSaltBytes = Arrays.copyOfRange(masterKeyDecoded, 0, 16);
        salt = CryptoUtils.base64Encode(pureSaltBytes);
    }

    /**
     * The text hashed is the base64 salt string followed by the password, not the raw salt bytes.
     */
    private void computeUserPassHash()
    {
        userPassHash = CryptoUtils.sha256Base64(salt + passwordPlain);
        AppLogger.logDebug("OwnKeyManager", "UserPassHash generated");
    }

    /**
     * If derivation fails, userPass2Hash keeps its previous value, which is null for a new object
     * and the old hash during changePassword.
     */
    private void computeUserPass2Hash()
    {
        try
        {
            byte[] pass2Hash = CryptoUtils.deriveKey(shaUserPass, CryptoUtils.base64Decode(salt));
            userPass2Hash = CryptoUtils.base64Encode(pass2Hash);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e)
        {
            AppLogger.logError("OwnKeyManager", "Can't generate User Pass2 Hash");
        }
        AppLogger.logDebug("OwnKeyManager", "UserPass2Hash generated");
    }

    private void computeShaUserPass()
    {
        shaUserPass = KeyManager.shaUserPassword(passwordPlain);
        AppLogger.logDebug("OwnKeyManager", "shaUserPass generated");
    }

    private void computeMd5UserPass()
    {
        md5UserPass = KeyManager.hashPassword(passwordPlain);
        AppLogger.logDebug("OwnKeyManager", "md5UserPass generated");
    }

    public String getShaUserPass()
    {
        return shaUserPass;
    }

    /**
     * The master key is unwrapped under the old salt and hash before anything is recomputed;
     * reversing this order would make it unreadable. If unwrapping returns null, encryptMasterKey
     * receives null and creates a new random key.
     */
    public void changePassword(String newPassword)
    {
        // the main difference for change password is that we need to first decrypt masterKey using old password
        byte[] oldMasterKey = getMasterKeyBytes();

        this.passwordPlain = newPassword;
        computeShaUserPass();
        generateSalt();
        computeUserPassHash();
        computeUserPass2Hash();
        computeMd5UserPass();
        encryptMasterKey(oldMasterKey);
    }

    /**
     * 16 random bytes encode to 24 base64 characters. Calling this alone, outside changePassword,
     * leaves the hashes and wrapped key tied to the previous salt.
     */
    public void generateSalt()
    {
        byte[] saltBytes = CryptoUtils.randomBytes(16);
        salt = CryptoUtils.base64Encode(saltBytes);
        AppLogger.logDebug("OwnKeyManager", "Salt bytes is: " + Arrays.toString(saltBytes));
    }

    public String toJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Worked example: an 88-character masterKey decodes to 64 bytes. After the first 16 are
     * dropped, 48 bytes remain, which decrypt to the 32-byte key.
     */
    public byte[] getMasterKeyBytes()
    {
        // decrypt [salt][encrypted master key] with the key-encryption-key, falling back to the key derived from the plain password
        byte[] rawMasterkey = null;
        AesKey keyEncKey = new AesKey();
        keyEncKey.setKeyFromBase64(userPass2Hash);
        AppLogger.logDebug("UserPassword", "userPass2Hash loaded");
        AppLogger.logDebug("UserPassword", "masterKey : " + masterKey);
        byte[] masterKeyEncrypted = CryptoUtils.base64Decode(masterKey);
        AppLogger.logDebug("UserPassword", "masterKeyEncrypted length : " + masterKeyEncrypted.length);
        if (masterKeyEncrypted != null)
        {
            // strip off the 16-byte salt
            byte[] dataToDecrypt = new byte[masterKeyEncrypted.length - 16];
            System.arraycopy(masterKeyEncrypted, 16, dataToDecrypt, 0, masterKeyEncrypted.length - 16);
            AppLogger.logDebug("UserPassword", "dataToDecrypt : " + dataToDecrypt.length);

            //data decryption
            rawMasterkey = aesDecrypt(dataToDecrypt, keyEncKey.getKey());

            // When unwrapping with userPass2Hash fails, a key derived from the plain password is
            // tried. The method returns null if both attempts fail.
            if (rawMasterkey == null)
                rawMasterkey = decryptWithPasswordKey(dataToDecrypt);

            if (rawMasterkey != null)
                AppLogger.logDebug("UserPassword", "getMasterKeyBytes : " + rawMasterkey.length);
        }
        return rawMasterkey;
    }

    public String getMasterKey()
    {
        return masterKey;
    }
}
