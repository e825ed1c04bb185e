/*
 * Provides static crypto building blocks: RSA key generation, RSA encryption and decryption that
 * obey a key's usage setting, AES-CBC with PKCS7 padding, PBKDF2 key derivation, SHA-256 digests
 * in raw, hex, Base64 and iterated forms, and Base64 without line breaks. Several methods catch
 * their own exceptions, log them and return null, so callers check for null instead of catching.
 * The AES methods write their random IV in front of the ciphertext, and their decrypt branches
 * read it back from that position, the same layout FileCipher uses for files.
 */
package com.rensario.crypto;

import android.content.Context;
import android.util.Base64;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.encchat.util.AppLogger;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Contains static utility methods for basic crypto functions.
 */
public class CryptoUtils {

	private static final int VERIFICATION_USED_HASH_ROUNDS = 7;
	private static final String VERIFICATION_USED_HASH_SALT = "VERIFICATION_SALT_PLACEHOLDER";

	/**
	 * Returns a fresh 2048-bit RSA pair wrapped in RsaKeys, or null after logging if generation
	 * fails.
	 */
	public static RsaKeys generateRsaKeyPair() {
		RsaKeys rsaKeys = null;
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
			kpg.initialize(2048);
			KeyPair kp = kpg.genKeyPair();
			rsaKeys = new RsaKeys(kp);
		}
		catch (Exception e) {
			AppLogger.logError("EncryptionLogic", "GenerateRSAKey:" + e);
		}
		return rsaKeys;
	}

	/**
	 * Base64-decodes keyString, RSA-decrypts it with the first key of the set KeyManager loads,
	 * and builds a String with the default charset; it returns null when no key set is stored or
	 * decryption gives null.
	 */
	public static String decryptWithStoredKey(Context context, String keyString) {
		String data = null;
		KeyManager keyMan = new KeyManager(context);
		RsaKeySet keySet = keyMan.loadKeys();

		if (keySet != null) {
			RsaKeys rsaKeys = keySet.getRsaKey1();
			byte[] rawData = CryptoUtils.base64Decode(keyString);
			byte[] keyBytes = CryptoUtils.rsaCrypt(rawData, rsaKeys, CryptoDirection.Decrypt);
			if (keyBytes != null) {
				data = new String(keyBytes);
			}
		}
		return data;
	}

	/**
	 * Hashes the default-charset bytes and Base64-encodes the 32-byte digest into 44 characters;
	 * null input gives null.
	 */
	public static String sha256Base64(String data) {
		if (data != null) {
			return CryptoUtils.base64Encode(sha256(data.getBytes()));
		}
		return null;
	}

	/**
	 * The AES methods pass the cipher block size here, so their IVs are 16 random bytes.
	 */
	public static IvParameterSpec generateIvSpec(int length) {
		byte[] iv = new byte[length];
		new SecureRandom().nextBytes(iv);
		return new IvParameterSpec(iv);
	}

	public static byte[] generateSalt() {
		SecureRandom random = new SecureRandom();
		byte bytes[] = new byte[16];
		random.nextBytes(bytes);
		return bytes;
	}

	/**
	 * CBC needs an IV at init time, and PKCS7 pads plaintext to the next 16-byte boundary, adding
	 * a whole block when the length is already a multiple of 16.
	 */
	public static Cipher newAesCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
		return Cipher.getInstance("AES/CBC/PKCS7Padding");
	}

	public static byte[] sha256(byte[] data) {
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e) {
			AppLogger.logError("EncryptionLogic", "sha256Digest:e:" + e);

		}
		if (mDigest != null) {
			mDigest.reset();
		}
		byte[] hash = mDigest.digest(data);

		return hash;
	}

	/**
	 * NO_WRAP emits and expects Base64 with no line breaks, so encoded values stay on one line.
	 */
	public static byte[] base64Decode(String data) {
		return Base64.decode(data, Base64.NO_WRAP);
	}

	public static String base64Encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * The 32-byte encoding of a new 256-bit key takes AesKey's raw-bytes path; on failure null is
	 * returned after logging.
	 */
	public static AesKey generateAesKey() {
		AesKey newKey = null;
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			keyGen.init(256);
			SecretKey secKey = keyGen.generateKey();
			newKey = new AesKey(secKey.getEncoded());
		}
		catch (Exception e) {
			AppLogger.logError("EncryptionLogic", "GenerateAESKey:" + e);
		}
		return newKey;
	}

	/**
	 * Puts the salt between two copies of the message, hashes seven times in a row and
	 * Base64-encodes the last digest; if anything throws, the message comes back unchanged.
	 */
	public static String verificationHash(String message) {
		try {
			byte[] tmpByte = (message + VERIFICATION_USED_HASH_SALT + message).getBytes();
			for (int i = 0; i < VERIFICATION_USED_HASH_ROUNDS; i++) {
				tmpByte = sha256(tmpByte);
			}
			message = base64Encode(tmpByte);
		}
		catch (Exception e) {
			AppLogger.logError("EncryptionLogic", "VERIFICATION_USED_HASH:e:" + e);
		}
		return message;
	}

	/**
	 * Decrypts with the private key and encrypts with the public key, but only when the key's
	 * usage allows that direction; otherwise the cipher stays uninitialised, doFinal throws and
	 * the catch returns null, as it does for null keys or bytes.
	 */
	public static byte[] rsaCrypt(byte[] bytes, RsaKeys keys, CryptoDirection direction) {
		byte[] cipherBytes = null;
		if (keys != null && bytes != null) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				switch (direction) {
				case Decrypt:
					if (keys.getKeyUsage() == KeyUsage.decryptOnly || keys.getKeyUsage() == KeyUsage.both) {
						cipher.init(Cipher.DECRYPT_MODE, keys.getPrivateKey());
					}
					break;
				case Encrypt:
					if (keys.getKeyUsage() == KeyUsage.encryptOnly || keys.getKeyUsage() == KeyUsage.both) {
						cipher.init(Cipher.ENCRYPT_MODE, keys.getPublicKey());
					}
					break;
				}
				cipherBytes = cipher.doFinal(bytes);
			}
			catch (Exception e) {
				AppLogger.logError("EncryptionLogic", "cryptRSA:" + e);
			}
		}

		return cipherBytes;
	}

	/**
	 * Same usage rule as rsaCrypt, but without a padding scheme, so the input is processed as a
	 * raw RSA block.
	 */
	public static byte[] rsaCryptNoPadding(byte[] bytes, RsaKeys keys, CryptoDirection direction) {
		byte[] cipherBytes = null;
		if (keys != null && bytes != null) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
				AppLogger.logInfo("EncryptionLogic", "aa1");
				switch (direction) {
				case Decrypt:
					if (keys.getKeyUsage() == KeyUsage.decryptOnly || keys.getKeyUsage() == KeyUsage.both) {
						cipher.init(Cipher.DECRYPT_MODE, keys.getPrivateKey());
					}
					break;
				case Encrypt:
					if (keys.getKeyUsage() == KeyUsage.encryptOnly || keys.getKeyUsage() == KeyUsage.both) {
						cipher.init(Cipher.ENCRYPT_MODE, keys.getPublicKey());
					}
					break;
				}
				cipherBytes = cipher.doFinal(bytes);
			}
			catch (Exception e) {
				AppLogger.logError("EncryptionLogic", "cryptRSA:" + e);
			}
		}

		return cipherBytes;
	}

	/**
	 * Both directions use the public key; the usage check and the null-on-failure result match
	 * rsaCrypt.
	 */
	public static byte[] rsaCryptWithPublic(byte[] bytes, RsaKeys keys, CryptoDirection direction) {
		byte[] cipherBytes = null;
		if (keys != null && bytes != null) {
			try {
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				AppLogger.logInfo("EncryptionLogic", "aa1");
				switch (direction) {
				case Decrypt:
					if (keys.getKeyUsage() == KeyUsage.decryptOnly || keys.getKeyUsage() == KeyUsage.both) {
						cipher.init(Cipher.DECRYPT_MODE, keys.getPublicKey());
					}
					break;
				case Encrypt:
					if (keys.getKeyUsage() == KeyUsage.encryptOnly || keys.getKeyUsage() == KeyUsage.both) {
						cipher.init(Cipher.ENCRYPT_MODE, keys.getPublicKey());
					}
					break;
				}
				cipherBytes = cipher.doFinal(bytes);
			}
			catch (Exception e) {
				AppLogger.logError("EncryptionLogic", "cryptRSA_RE:" + e);
			}
		}

		return cipherBytes;
	}

	// Derive a symmetric key from the given key (e.g. passphrase) and salt using 10,000 rounds of the
	// PBKDF2 algorithm.
	public static byte[] deriveKey(String key, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// 256 bits of output gives a 32-byte key, the length AesKey keeps without Base64 decoding.
		PBEKeySpec keyspec = new PBEKeySpec(key.toCharArray(), salt, 10000, 256);
		SecretKey s = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keyspec);
		return s.getEncoded();
	}

	public static String sha256Hex(String key) {
		// The 32-byte digest of the key's default-charset bytes becomes 64 lowercase hex
		// characters.
		byte[] salt = sha256(key.getBytes());
		StringBuffer hexString = new StringBuffer();
		// For byte 0x0A, 0x0A + 0x100 is 0x10A, printed "10a", and substring(1) keeps "0a".
		for (int i = 0; i < salt.length; i++) {
			// Adding 0x100 keeps the leading zero of each byte's two hex digits
			String hex = Integer.toString((0xFF & salt[i]) + 0x100, 16).substring(1);
			hexString.append(hex);
		}
		return hexString.toString();
	}

	/**
	 * If SHA1PRNG is unavailable, the stack trace is printed and null is returned.
	 */
	public static byte[] randomBytes(int count) {
		SecureRandom random = null;
		byte[] output = null;
		try {
			random = SecureRandom.getInstance("SHA1PRNG");
			output = new byte[count];
			random.nextBytes(output);
		}
		catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return output;
	}

	/**
	 * Encrypt returns a new random IV followed by the ciphertext; decrypt expects that layout. The
	 * key must be 16, 24 or 32 bytes, and any failure, such as a wrong key or bad padding, is
	 * logged and gives null.
	 */
	public static byte[] aesCrypt(byte[] data, AesKey key, CryptoDirection direction) {
		byte[] resultingByteArray = null;
		if (data != null && key != null) {
			try {
				SecretKeySpec sks = new SecretKeySpec(key.getKey(), "AES");
				Cipher cipher = CryptoUtils.newAesCipher();

				// The block size is 16, so 20 plaintext bytes pad to 32 ciphertext bytes and the
				// encrypt result is 16 + 32 = 48 bytes.
				int ivByteCount = cipher.getBlockSize();
				IvParameterSpec ivSpec;
				byte[] ivByteArray;
				byte[] toImplodeByteArray;
				switch (direction) {
				case Encrypt:
					ivSpec = generateIvSpec(ivByteCount);
					ivByteArray = ivSpec.getIV();
					cipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);
					toImplodeByteArray = cipher.doFinal(data);

					resultingByteArray = new byte[ivByteArray.length + toImplodeByteArray.length];
					System.arraycopy(ivByteArray, 0, resultingByteArray, 0, ivByteArray.length);
					System.arraycopy(toImplodeByteArray, 0, resultingByteArray, ivByteArray.length,
							toImplodeByteArray.length);
					break;
				case Decrypt:
					// The IV comes from the first 16 bytes and only the bytes after it are
					// decrypted, so input shorter than 16 bytes fails and gives null.
					IvParameterSpec param = new IvParameterSpec(data, 0, ivByteCount);
					cipher.init(Cipher.DECRYPT_MODE, sks, param);
					resultingByteArray = cipher.doFinal(data, ivByteCount, data.length - ivByteCount);
					break;
				}

			}
			catch (Exception e) {
				AppLogger.logError("EncryptionLogic", "cryptAES_noThread:e:"	+ e);
				e.printStackTrace();
			}
		}
		return resultingByteArray;

	}
	
	// On encrypt the given prefix is written in front of the IV and the ciphertext
	public static byte[] aesCryptWithPrefix(byte[] data, AesKey key, CryptoDirection direction, byte[] prefix) {
		// Encrypt reads prefix.length, so it needs a non-null prefix; a null one throws inside the
		// try and gives null. Example: a 2-byte prefix and 20 plaintext bytes give 2 + 16 + 32 =
		// 50 bytes.
		byte[] output = null;
		if (data != null && key != null) {
			try {
				SecretKeySpec sks = new SecretKeySpec(key.getKey(), "AES");
				Cipher cipher = CryptoUtils.newAesCipher();
				
				int ivByteCount = cipher.getBlockSize();
				IvParameterSpec ivSpec;
				byte[] output_text;
				byte[] iv_bytes;
				switch (direction) {
				case Encrypt:
					ivSpec = generateIvSpec(ivByteCount);
					cipher.init(Cipher.ENCRYPT_MODE, sks, ivSpec);
					// iv_bytes holds the ciphertext here; the IV itself is copied from
					// ivSpec.getIV() below.
					iv_bytes = cipher.doFinal(data);
					
					output_text = new byte[prefix.length + ivByteCount + iv_bytes.length];
					System.arraycopy(prefix, 0, output_text, 0, prefix.length);
					System.arraycopy(ivSpec.getIV(), 0, output_text, prefix.length, ivByteCount);
					System.arraycopy(iv_bytes, 0, output_text, prefix.length + ivByteCount, iv_bytes.length);
					
					output = output_text;
					break;
				case Decrypt:
					// Decrypt skips prefix.length bytes without checking their content and treats
					// a null prefix as empty.
					int offset = prefix != null ? prefix.length : 0;
					IvParameterSpec param = new IvParameterSpec(data, offset, ivByteCount);
					cipher.init(Cipher.DECRYPT_MODE, sks, param);
					output = cipher.doFinal(data, offset + ivByteCount, data.length - offset - ivByteCount);
					break;
				}
				
			}
			catch (Exception e) {
				AppLogger.logError("EncryptionLogic", "cryptAES_noThread:e:"	+ e);
			}
		}
		return output;
	}


}
