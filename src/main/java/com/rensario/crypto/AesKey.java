/*
 * Holds an AES key as raw bytes with an optional alias, taking the key either as 32 raw bytes or
 * as Base64 text and handing it back raw or Base64-encoded.
 */
package com.rensario.crypto;

public class AesKey {

	private byte[] keyBytes;
	private String keyAlias;

	public AesKey() {
	}

	public AesKey(byte[] key) {
		setKey(key);
	}

	public AesKey(byte[] key, String alias) {
		setKey(key);
		keyAlias = alias;
	}

	public void setKeyFromBase64(String key64) {
		keyBytes = CryptoUtils.base64Decode(key64);
	}

	/*
	 * Keys that are not 32 raw bytes long are treated as Base64 text.
	 */
	public void setKey(byte[] key) {
		// For example, the 44-character Base64 text of a 32-byte key arrives with length 44 and is
		// decoded back to 32 bytes.
		if (key.length != 32) {
			keyBytes = CryptoUtils.base64Decode(new String(key));
		}
		else {
			keyBytes = key;
		}
	}

	public byte[] getKey() {
		return keyBytes;
	}

	public String getKeyBase64() {
		return keyBytes != null ? CryptoUtils.base64Encode(keyBytes) : null;
	}

	public void setAlias(String aAlias) {
		keyAlias = aAlias;
	}

	public String getAlias() {
		return keyAlias;
	}

}
