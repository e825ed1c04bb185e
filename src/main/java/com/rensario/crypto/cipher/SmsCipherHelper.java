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

	StringBuilder output2 = new StringBuilder("");

	public SmsCipherHelper(Context context, String input, String chatMate, CipherAction cipherMode) {
		super(context, chatMate, cipherMode);
		message = input;
	}

	@Override
	protected String encryptMessage(String message) {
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
		if (message != null && message.length() > 0 || cipherMode == CipherAction.ENCRYPT_KEY || cipherMode == CipherAction.DECRYPT_KEY) {
			output2 = new StringBuilder();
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
					int index1 = message.indexOf(ENCRYPTED_PREFIX);
					int index2 = message.indexOf(ADDITIONAL_SEPARATOR);
					int index3 = message.indexOf(FIELD_SEPARATOR);
					AppLogger.logInfo("SmsCipherHelper", "--->:" + index1 + ":" + index2 + ":" + index3);

					if (index3 == -1) {
						index3 = message.length();
					}
					AppLogger.logInfo("SmsCipherHelper", "--->:" + index1 + ":" + index2 + ":" + index3);
					try {

						if (index1 > -1 && index2 > index1) {
							encAESWithRsa = message.substring(index1 + 1, index2);
						}

						AppLogger.logInfo("SmsCipherHelper", "-encAESWithRsa-->:" + encAESWithRsa);

						if (index2 > -1 && index3 > index2) {
							encMsgWithAES = message.substring(index2 + 1, index3);
						}
						AppLogger.logInfo("SmsCipherHelper", "-encMsgWithAES-->:" + encMsgWithAES);

						if (index3 < message.length() - 1) {
							additionalInfo = message.substring(index3 + 1, message.length());
						}
						AppLogger.logInfo("SmsCipherHelper", "-additionalInfo-->:" + additionalInfo);
						String decMsg = decryptWithKey(encMsgWithAES, decryptAesKey(getChatKey(), encAESWithRsa));
						output2.append(decMsg);
						onOutput(output2.toString());
						break;
					} catch (Exception e) {
						AppLogger.logError("SmsCipherHelper", " ----eeee:" + e);
					}
				}
				onError("Message wrong format or damaged.");
				break;
			case ENCRYPT:
				output2.append(ENCRYPTED_PREFIX);
				output2.append(encryptMessage(message));
				String tmpKey = getCipherKey();
				if (tmpKey != null && tmpKey.length() > 0) {
					output2.append(FIELD_SEPARATOR);
					output2.append(tmpKey);
				}
				onOutput(output2.toString());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String getOutput() {
		try {
			process();
		} catch (Exception e) {
			onError(e.getMessage());
			output2 = new StringBuilder();
		}
		return output2.toString();
	}

}
