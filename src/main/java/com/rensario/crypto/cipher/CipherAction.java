/*
 * Operations a cipher helper can run on a message or key.
 */
package com.rensario.crypto.cipher;

public enum CipherAction {
	ENCRYPT, DECRYPT, ENCRYPT_KEY, DECRYPT_KEY;
}
