/*
 * Encrypts a text with a new AES key for each message and sends that key, encrypted with the chat
 * key, inside the same string; it also parses such strings back for decryption. The output has the
 * form "$" + encrypted key + "@" + encrypted message, which may be followed by "#" and extra data.
 * process reports through onOutput or onError.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoUtils;
import com.rensario.encchat.util.AppLogger;

public class SmsCipherHelper extends CipherHelper {

	public static final String ENCRYPTED_PREFIX = "$";
	public static final String FIELD_SEPARATOR = "#";
	public static final String ADDITIONAL_SEPARATOR = "@";
	public static final String VERIFY_SEPARATOR = "^%^";

	StringBuilder smsOutput = new StringBuilder("");

	public SmsCipherHelper(Context context, String input, String chatMate, CipherAction cipherMode) {
		super(context, chatMate, cipherMode);
		message = input;
	}

	@Override
	protected String encryptMessage(String message) {
		// A new key is made for every message, and only its encrypted form goes out with the text.
		AesKey tmpAES = CryptoUtils.generateAesKey();
		String tmpEncryptedMessage = encryptWithKey(message, tmpAES);
		String tmpEncryptedAESWithRSA = encryptAesKey(getChatKey(), tmpAES);
		return tmpEncryptedAESWithRSA + ADDITIONAL_SEPARATOR + tmpEncryptedMessage;
	}

	private String getCipherKey() {
		String key = "";
		return key;
	}

	@Override
	public void process() {
		// && binds tighter than ||, so the key modes pass this check even with an empty message;
		// they then reach the default branch and produce nothing.
		if (message != null && message.length() > 0 || cipherMode == CipherAction.ENCRYPT_KEY || cipherMode == CipherAction.DECRYPT_KEY) {
			smsOutput = new StringBuilder();
			AppLogger.logInfo("SMSChipherHelper", "begin:" + chatAddress + ":" + cipherMode + ":" + chatMode);
			switch (cipherMode) {
			case DECRYPT:
				if (message.startsWith(ENCRYPTED_PREFIX)) {
					String encAESWithRsa = null;
					String encMsgWithAES = null;
					String additionalInfo = null;
					/*
					 * Pojo : $encAESWithRsa@encMsgWithAES#additionalInfo
					 */
					int prefixIndex = message.indexOf(ENCRYPTED_PREFIX);
					// Only the first '@' and the first '#' split the fields. For example, "$K@M#X"
					// gives indexes 0, 2 and 4, so the key is "K", the message "M" and the extra
					// "X".
					int additionalIndex = message.indexOf(ADDITIONAL_SEPARATOR);
					int fieldIndex = message.indexOf(FIELD_SEPARATOR);
					AppLogger.logInfo("SmsCipherHelper", "--->:" + prefixIndex + ":" + additionalIndex + ":" + fieldIndex);

					// Without a '#', the message field runs to the end of the string.
					if (fieldIndex == -1) {
						fieldIndex = message.length();
					}
					AppLogger.logInfo("SmsCipherHelper", "--->:" + prefixIndex + ":" + additionalIndex + ":" + fieldIndex);
					try {

						if (prefixIndex > -1 && additionalIndex > prefixIndex) {
							encAESWithRsa = message.substring(prefixIndex + 1, additionalIndex);
						}

						AppLogger.logInfo("SmsCipherHelper", "-encAESWithRsa-->:" + encAESWithRsa);

						if (additionalIndex > -1 && fieldIndex > additionalIndex) {
							encMsgWithAES = message.substring(additionalIndex + 1, fieldIndex);
						}
						AppLogger.logInfo("SmsCipherHelper", "-encMsgWithAES-->:" + encMsgWithAES);

						if (fieldIndex < message.length() - 1) {
							additionalInfo = message.substring(fieldIndex + 1, message.length());
						}
						AppLogger.logInfo("SmsCipherHelper", "-additionalInfo-->:" + additionalInfo);
						String decMsg = decryptWithKey(encMsgWithAES, decryptAesKey(getChatKey(), encAESWithRsa));
						smsOutput.append(decMsg);
						onOutput(smsOutput.toString());
						// This break leaves the switch only on success; an exception falls through
						// to onError below, as a message without the "$" prefix does.
						break;
					} catch (Exception e) {
						AppLogger.logError("SmsCipherHelper", " ----eeee:" + e);
					}
				}
				onError("Message wrong format or damaged.");
				break;
			case ENCRYPT:
				smsOutput.append(ENCRYPTED_PREFIX);
				smsOutput.append(encryptMessage(message));
				String tmpKey = getCipherKey();
				if (tmpKey != null && tmpKey.length() > 0) {
					smsOutput.append(FIELD_SEPARATOR);
					smsOutput.append(tmpKey);
				}
				onOutput(smsOutput.toString());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String getOutput() {
		// process runs on every call; if it throws, onError gets the exception message and the
		// output is reset to empty.
		try {
			process();
		} catch (Exception e) {
			onError(e.getMessage());
			smsOutput = new StringBuilder();
		}
		return smsOutput.toString();
	}

}
