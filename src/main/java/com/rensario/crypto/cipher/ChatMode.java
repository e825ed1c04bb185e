/*
 * The two kinds of chat: one-to-one, or group (MUC).
 */
package com.rensario.crypto.cipher;

public enum ChatMode {
	SINGLE, MUC
	;
}
