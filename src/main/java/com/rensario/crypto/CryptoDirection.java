/*
 * Selects whether a crypto helper encrypts or decrypts its input.
 */
package com.rensario.crypto;

public enum CryptoDirection {
	Encrypt,
	Decrypt
}
