/*
 * Encrypts and decrypts chat messages and message keys. A caller builds an instance with a
 * context, an address and an action, then calls process() or getOutput(). process() dispatches on
 * the action and hands the result to the onOutput or onError hooks, which subclasses override. In
 * single chats each message gets a fresh AES key that is RSA-wrapped with the contact's public
 * key. In group chats a shared AES key from MucKeyManager is used and named by a key ID. keyId,
 * senderHash, cachedAesKey and output are written during processing and read by later steps.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.KeyOwner;
import com.rensario.crypto.keystore.KeyringHelper;
import com.rensario.crypto.keystore.KeyringObject;
import com.rensario.crypto.keystore.MucKeyManager;
import com.rensario.crypto.keystore.MucKeyMode;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.chat.MucHelper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Encrypts and decrypts chat messages and keys depending on chat mode and
 * cipher action.
 */
public class CipherHelper {
	public static final String ENCRYPTED_PREFIX = "ENC$#$";
	public static final String SEPARATOR = "$#$";
	public static final String SECONDARY_SEPARATOR = "*@*";
	public static final String KEY_ID_SEPARATOR = "^%^";

	/**
	 * Set by DECRYPT to the text between the last SEPARATOR and the last KEY_ID_SEPARATOR of the
	 * incoming message.
	 */
	public String senderHash;
	StringBuilder output;
	public String chatAddress = null;
	public String message = null;
	public String keyData = null;
	public ChatMode chatMode = null;
	public CipherAction cipherMode = null;
	/**
	 * Filled from an incoming message's tag during DECRYPT, or with the group member ID during
	 * group encryption; buildMessageTag and group decryption read it afterwards.
	 */
	public String keyId = null;
	protected Context appContext;
	/**
	 * Key wrapped by ENCRYPT_KEY; when null, the master key is used instead. In group DECRYPT_KEY
	 * it is overwritten with the group sending key.
	 */
	AesKey cachedAesKey;

	/**
	 * Constructor
	 *
	 * @param context
	 *            Application context
	 * @param chatAddress
	 *            Chat address, in group chats this is the room address
	 * @param message
	 *            Encrypted message chunk that came over the net or "plain"
	 *            message to be encrypted
	 * @param chatMode
	 *            Mode to chat (single or MUC)
	 * @param cipherMode
	 *            Mode in which the chipher shall operate
	 */
	public CipherHelper(Context context, String chatAddress, String message,
                        ChatMode chatMode, CipherAction cipherMode) {
		this.chatAddress = chatAddress;
		this.message = message;
		this.chatMode = chatMode;
		this.cipherMode = cipherMode;
		this.appContext = context;
	}

	/**
	 * Chat mode is derived from the address, and message stays null. A plain ENCRYPT or DECRYPT
	 * therefore does nothing unless the public message field is set first.
	 */
	public CipherHelper(Context context, String chatAddress,
                        CipherAction cipherMode) {
		this.chatAddress = chatAddress;
		if (MucHelper.isMucJid(chatAddress)) {
			this.chatMode = ChatMode.MUC;
		} else {
			this.chatMode = ChatMode.SINGLE;
		}
		this.cipherMode = cipherMode;
		this.appContext = context;
	}

	public CipherHelper(Context context, String chatAddress,
						CipherAction cipherMode, AesKey cachedAesKey) {
		this.chatAddress = chatAddress;
		if (MucHelper.isMucJid(chatAddress)) {
			this.chatMode = ChatMode.MUC;
		} else {
			this.chatMode = ChatMode.SINGLE;
		}
		this.cipherMode = cipherMode;
		this.appContext = context;

		// keep the given key for reuse
		this.cachedAesKey = cachedAesKey;
	}

	/**
	 * Runs only when there is a non-empty message, or for the two key actions, which do not need
	 * one.
	 */
	public void process() {
		/*
		 * Do something based on the Cipher Action.
		 */
		if (message != null && message.length() > 0
				|| cipherMode == CipherAction.ENCRYPT_KEY
				|| cipherMode == CipherAction.DECRYPT_KEY) {
			output = new StringBuilder();

			AppLogger.logDebug("ChipherHelper", "begin:" + chatAddress
					+ ":" + cipherMode + ":" + chatMode);
			switch (cipherMode) {
				case ENCRYPT:
					output.append(ENCRYPTED_PREFIX);
					// Encryption must run before the tag is built: in group mode it sets keyId,
					// which getKeyId falls back to. Single output has the form
					// ENC$#$<wrappedKey>*@*<ciphertext>$#$<hash>^%^<keyId>.
					output.append(encryptMessage(message));
					output.append(SEPARATOR);
					output.append(buildMessageTag());
					onOutput(output.toString());
					break;
				case DECRYPT:
					if (message.startsWith(ENCRYPTED_PREFIX)) {
						String msgSource = message.substring(ENCRYPTED_PREFIX
								.length());
						msgSource = msgSource.replaceAll("\\/", "/");
						// Base64 text contains no spaces but does use '+', so any spaces are
						// mapped back to '+' before decoding.
						msgSource = msgSource.replaceAll(" ", "+");
						// Example: after the prefix, "K*@*M$#$H^%^v2" gives keyId "v2" and
						// senderHash "H". The ciphertext is taken below as "K*@*M", the part
						// before the first SEPARATOR.
						int keyTagIndex = msgSource
								.lastIndexOf(KEY_ID_SEPARATOR);
						String keyTag = msgSource.substring(keyTagIndex
								+ KEY_ID_SEPARATOR.length());
						keyId = keyTag;

						int senderIndex = msgSource.lastIndexOf(SEPARATOR);
						String senderEnc = msgSource.substring(senderIndex
										+ SEPARATOR.length(),
								msgSource.lastIndexOf(KEY_ID_SEPARATOR));

						senderHash = senderEnc;
						if (this.chatMode == ChatMode.SINGLE) {
							KeyringObject keyringObject = DbFacade.getKeyring(appContext,chatAddress);

							// The stored contact keyring is dropped when its public key version
							// differs from the key ID the sender tagged the message with.
							if(keyringObject!=null &&
									!keyId.equals(keyringObject.getPubKeyVersion()))
							{
								DbFacade.deleteKeyring(appContext,chatAddress);
							}

						}
						if (msgSource.contains(SEPARATOR)) {
							int sepIndex = msgSource.indexOf(SEPARATOR);
							String ciphertextRaw = msgSource.substring(0,
									sepIndex);

							output.append(getRawMessage(ciphertextRaw));
							AppLogger.logDebug("CipherHelper",
									"getRawMessage1:length:" + output.length());
							onOutput(output.toString());

						} else {
							onError("Message wrong format or damaged.");
						}
					} else {
						onError("Message wrong format or damaged.");
					}
					break;
				case DECRYPT_KEY:
					// The unwrapped key bytes are handed out base64-encoded.
					output.append(CryptoUtils.base64Encode(getRawKey(message)));
					onOutput(output.toString());
					break;
				case ENCRYPT_KEY:
					output.append(getCipherKey());
					onOutput(output.toString());
					break;
				default:

					break;
			}
		}
	}

	/**
	 * Empty method that should be overridden if output shall be redirected in
	 * running activity
	 */
	public void onOutput(String msg) {

	}

	/**
	 * Empty method that should be overriden if error messages shall be
	 * redirected in running activity
	 */
	public void onError(String msg) {

	}

	/**
	 * Empty hook for resetting internal state
	 */
	public void reset() {

	}

	/**
	 * Method to encode message depending on mode
	 */
	protected String encryptMessage(final String message) {
		// Both branches return base64 text, or an empty string when encryption yields nothing. In
		// single mode the wrapped key comes first, so getRawMessage can split on the first
		// SECONDARY_SEPARATOR.
		String output = "";
		switch (chatMode) {
			case SINGLE:
				String encryptMessage = "";
				AesKey aesKey = CryptoUtils.generateAesKey();
				encryptMessage = encryptWithKey(message, aesKey);
				// getChatKey resolves the contact's (OTHER) key here, because cipherMode is
				// ENCRYPT.
				String encryptKey = encryptAesKey(getChatKey(), aesKey);
				output = encryptKey + SECONDARY_SEPARATOR + encryptMessage;
				break;
			case MUC:
				MucKeyManager mgr = new MucKeyManager(appContext,
						MucKeyMode.GETKEY_FORSENDING, chatAddress);
				mgr.run();
				output = encryptWithKey(message, mgr.getCurrentKey());

				keyId = mgr.getMemberId();
				break;
		}
		return output;
	}

	/**
	 * Method to decode message depending on mode
	 */
	protected String getRawMessage(final String ciphertext) {
		// Returns an empty string when the single-chat text lacks SECONDARY_SEPARATOR, when no own
		// RSA key is found, or when decryption produces nothing.
		String output = "";
		switch (chatMode) {
			case SINGLE:
				if (ciphertext.contains(SECONDARY_SEPARATOR)) {
					String ciphertextKey = ciphertext.substring(0,
							ciphertext.indexOf(SECONDARY_SEPARATOR));
					String ciphertextString = ciphertext.substring(ciphertext
							.indexOf(SECONDARY_SEPARATOR)
							+ SECONDARY_SEPARATOR.length());

					RsaKeys rsaObj = getChatKey();
					if (rsaObj != null) {
						AesKey decodedAesKey = decryptAesKey(rsaObj,
								ciphertextKey);
						output = decryptWithKey(ciphertextString, decodedAesKey);
					}
				} else {
					output = "";
				}
				break;
			case MUC:
				AppLogger.logDebug("CipherHelper", "getRawMessage:chatMode:"
						+ chatMode + ":" + ciphertext + ":" + keyId);
				// Group keys are looked up by the keyId parsed from the message tag, so the key
				// version the sender used can be selected.
				MucKeyManager mgr = new MucKeyManager(appContext,
						MucKeyMode.GETKEY_FORRECEIVING, chatAddress, keyId);
				mgr.run();
				AesKey aesObj_muc = mgr.getCurrentKey();

				AppLogger.logDebug("CipherHelper", "AESObject aesObj_muc available:"
						+ (aesObj_muc != null));
				output = decryptWithKey(ciphertext, aesObj_muc);

				AppLogger.logDebug("CipherHelper", "getRawMessage:ans:length:"
						+ output.length());
				break;
		}

		return output;
	}

	/**
	 * Local method to encrypt message with AES
	 *
	 */
	protected String encryptWithKey(final String message, AesKey aesObj) {
		String output = "";
		if (aesObj != null) {
			try {
				byte[] encryptedBytes = CryptoUtils.aesCrypt(
						message.getBytes("UTF-8"), aesObj, CryptoDirection.Encrypt);
				if (encryptedBytes != null) {
					output = CryptoUtils.base64Encode(encryptedBytes);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}
		return output;
	}

	/**
	 * Local method to decrypt message with AES
	 *
	 */
	protected String decryptWithKey(final String cipherText, AesKey aesObj) {
		// The base64 ciphertext is decoded, AES-decrypted and read as UTF-8. A null key or a null
		// decrypt result gives an empty string.
		String output = "";
		if (aesObj != null) {
			byte[] encryptedBytes = CryptoUtils.base64Decode(cipherText);
			byte[] b = CryptoUtils.aesCrypt(encryptedBytes, aesObj,
					CryptoDirection.Decrypt);

			if (b != null) {
				try {

					output = new String(b, "UTF-8");

				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return output;

	}

	/**
	 * Single mode RSA-decrypts the base64 input with the chat key chosen by cipherMode (own key
	 * for DECRYPT_KEY). Group mode AES-decrypts it with the current group sending key, which also
	 * replaces cachedAesKey.
	 */
	protected byte[] getRawKey(String cipherkey) {
		byte[] enc = null;
		AppLogger.logDebug("CipherHelper", "getRawKey encryptedKey: " + cipherkey);
		AppLogger.logDebug("CipherHelper", "getRawKey chatMode: " + chatMode);
		switch (chatMode) {
			case SINGLE:
				RsaKeys rsaObj = getChatKey();
				if (rsaObj != null) {
					enc = CryptoUtils.rsaCrypt(
							CryptoUtils.base64Decode(cipherkey), rsaObj,
							CryptoDirection.Decrypt);
				}
				break;
			case MUC:
				byte[] encryptedKey = CryptoUtils.base64Decode(cipherkey);
				MucKeyManager mgr = new MucKeyManager(appContext,
						MucKeyMode.GETKEY_FORSENDING, chatAddress);
				mgr.run();
				cachedAesKey = mgr.getCurrentKey();

				enc = CryptoUtils.aesCrypt(encryptedKey, cachedAesKey, CryptoDirection.Decrypt);
				break;
		}

		// keys are 32 bytes; cut off any padding
		if (enc.length > 32) {
			ByteBuffer bb = ByteBuffer.allocate(32);
			bb.put(enc, 0, 32);
			enc = bb.array();
		}
		return enc;
	}

	/**
	 * Wraps cachedAesKey, or the master key when none was given, and returns it base64-encoded.
	 * Single mode RSA-encrypts it for the contact and gives null when no contact key exists. Group
	 * mode AES-encrypts it with the group sending key.
	 */
	private String getCipherKey() {
		String enc = "";
		AppLogger.logDebug("CipherHelper", "getCipherKey chatMode: " + chatMode);
		switch (chatMode) {
			case SINGLE:
				if (cachedAesKey == null) {
					KeyManager mgr = new KeyManager(appContext);
					cachedAesKey = new AesKey(mgr.getMasterKey());
				}
				enc = null;

				RsaKeys rsaObj = getChatKey();

				if (rsaObj != null) {
					enc = CryptoUtils.base64Encode(CryptoUtils.rsaCrypt(
							cachedAesKey.getKey(), rsaObj, CryptoDirection.Encrypt));
				}
				break;
			case MUC:
				if (cachedAesKey == null) {
					KeyManager mgr = new KeyManager(appContext);
					cachedAesKey = new AesKey(mgr.getMasterKey());
				}

				MucKeyManager mucKeyManager = new MucKeyManager(appContext,
						MucKeyMode.GETKEY_FORSENDING, chatAddress);
				mucKeyManager.run();
				AesKey chatKey = mucKeyManager.getCurrentKey();

				byte[] encryptedBytes = CryptoUtils.aesCrypt(cachedAesKey.getKey(),
						chatKey, CryptoDirection.Encrypt);
				enc = CryptoUtils.base64Encode(encryptedBytes);
				break;
		}

		return enc;
	}

	/**
	 * Same unwrapping as DECRYPT_KEY, but returns raw bytes. Any exception is logged and reported
	 * through onError, and null is returned.
	 */
	public byte[] getKeyBytes() {
		byte[] dec = null;
		try {
			dec = getRawKey(message);
		} catch (Exception e) {
			AppLogger.logError("CipherHelper", e.getMessage());
			onError("Message wrong format or damaged.");
		}
		return dec;

	}

	/**
	 * The group tag has nothing before KEY_ID_SEPARATOR, so the parsed senderHash is empty for
	 * group messages.
	 */
	private String buildMessageTag() {
		if (chatMode == ChatMode.MUC) {
			return KEY_ID_SEPARATOR + getKeyId();
		} else {
			return computeHash() + KEY_ID_SEPARATOR + getKeyId();
		}

	}

	/**
	 * Hashes the message with SHA-256 and writes it as 64 hex characters. It base64-encodes those,
	 * keeps the last 50 characters and appends SECONDARY_SEPARATOR plus the trimmed address. The
	 * result is RSA-encrypted with the contact's third public key parts. An encoding failure gives
	 * "IDENTITY".
	 */
	private String computeHash() {
		String ciphertext = "";

		try {
			// This reads the message field; the local variable declared below shadows it from then
			// on.
			byte[] shaHash = CryptoUtils.sha256(message.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();

			for (int i = 0; i < shaHash.length; i++) {
				// Adding 0x100 forces three hex digits, and dropping the first keeps two. Example:
				// byte 0x0A becomes 0x10A, which is "10a" and then "0a".
				hexString.append(Integer
						.toString((0xFF & shaHash[i]) + 0x100, 16).substring(1));
			}

			String msg = hexString.toString();

			String message = CryptoUtils.base64Encode(msg
					.getBytes("UTF-8"));

			// 64 hex characters encode to 88 characters in plain base64, so the cut keeps the
			// trailing 50.
			if (message.length() > 50) {
				message = message.substring(message.length() - 50,
						message.length());
			}

			KeyringObject contactInfo = DbFacade.getKeyring(appContext,
					chatAddress.replace(AppConfig.HOLDER_VALUE_E, ""));
			RsaKeys rsaObj = RsaKeys.fromPublicKeyParts(
					contactInfo.getPubKey3Exp(), contactInfo.getPubKey3Mod());

			ciphertext = CryptoUtils.base64Encode(CryptoUtils.rsaCrypt((message
							+ SECONDARY_SEPARATOR
							+ chatAddress.replace(AppConfig.HOLDER_VALUE_E, ""))
					.getBytes("UTF-8"), rsaObj, CryptoDirection.Encrypt));
		} catch (UnsupportedEncodingException e) {
			ciphertext = "IDENTITY";
			e.printStackTrace();
		}
		return ciphertext;
	}

	/**
	 * Falls back to "VV" when no version or alias is found. Any exception, such as a missing
	 * keyring, also leaves that default.
	 */
	private String getKeyId() {
		String keyId = "VV";
		try {
			RsaKeys rsaObj = null;
			switch (chatMode) {
				case SINGLE:
					rsaObj = getChatKey();
					KeyringObject key = DbFacade.getKeyring(appContext,
							this.chatAddress);
					String tmpKeyVersionId = key.getPubKeyVersion();
					if (tmpKeyVersionId.length() > 0) {
						keyId = tmpKeyVersionId;
					}
					break;
				case MUC:
					// Prefers the alias of the cached key, otherwise the keyId set during group
					// encryption.
					if(this.cachedAesKey!=null && this.cachedAesKey.getAlias()!=null) {
						keyId = this.cachedAesKey.getAlias();
					}
					else {
						keyId = this.keyId;
					}
					break;
			}
		} catch (Exception e) {

		}

		return keyId;
	}

	/**
	 * Decrypting uses the user's own RSA key; encrypting uses the contact's key for chatAddress.
	 */
	public RsaKeys getChatKey() {
		RsaKeys ret = null;
		switch (this.cipherMode) {
			case DECRYPT:
			case DECRYPT_KEY:
				ret = KeyringHelper.getEncryptionRsa(appContext, chatAddress, KeyOwner.OWN);
				break;
			case ENCRYPT:
			case ENCRYPT_KEY:
				ret = KeyringHelper.getEncryptionRsa(appContext, chatAddress, KeyOwner.OTHER);
				break;
		}
		return ret;
	}

	/**
	 * Same key choice as getChatKey, but for the given account instead of chatAddress.
	 */
	public RsaKeys getChatKeyFor(String account) {
		RsaKeys ret = null;
		switch (this.cipherMode) {
			case DECRYPT:
			case DECRYPT_KEY:
				ret = KeyringHelper.getEncryptionRsa(appContext, account, KeyOwner.OWN);
				break;
			case ENCRYPT:
			case ENCRYPT_KEY:
				ret = KeyringHelper.getEncryptionRsa(appContext, account, KeyOwner.OTHER);
				break;
		}
		return ret;
	}

	/**
	 * Returns null when no RSA key is given or RSA encryption yields nothing.
	 */
	public static String encryptAesKey(RsaKeys rsaObj, AesKey aesObj) {
		String encKey = null;
		if (rsaObj != null) {
			byte[] encKeyBin = CryptoUtils.rsaCrypt(aesObj.getKey(), rsaObj,
					CryptoDirection.Encrypt);
			if (encKeyBin != null) {
				encKey = CryptoUtils.base64Encode(encKeyBin);
			}
		}
		return encKey;

	}

	public static AesKey decryptAesKey(RsaKeys rsaObj, String encryptedKey) {
		byte[] decKey = CryptoUtils.base64Decode(encryptedKey);
		byte[] d = CryptoUtils.rsaCrypt(decKey, rsaObj,
				CryptoDirection.Decrypt);
		byte[] e = d;
		// A 33-byte RSA result is cut to its first 32 bytes to form the AES key; other lengths are
		// used as they are.
		if (d.length == 33) {
			ByteBuffer bb = ByteBuffer.allocate(32);
			bb.put(d, 0, 32);
			e = bb.array();
		}

		AesKey ret = new AesKey(e);

		return ret;
	}

	public static boolean isEncrypted(String message) {
		if (message != null) {
			return message.startsWith(ENCRYPTED_PREFIX);
		} else {
			return false;
		}
	}

	/**
	 * A fresh builder is set before processing, so an instance can be run again. Any exception is
	 * reported through onError and yields an empty string; an action that process skips also gives
	 * an empty string.
	 */
	public String getOutput() {
		try {
			output = new StringBuilder();
			process();
		} catch (Exception e) {
			onError(e.getMessage());
			output = new StringBuilder();
		}

		return output.toString();
	}
}
