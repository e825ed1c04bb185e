package com.rensario.crypto.cipher;

/**
 * DECRYPTED is plain text, ENCRYPTED a delimited multi-recipient message, and SECURED a locally
 * encrypted value.
 */
public enum TextState {
    DECRYPTED,
    ENCRYPTED,
    SECURED
}
