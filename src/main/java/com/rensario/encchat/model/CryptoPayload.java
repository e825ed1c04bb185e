/*
 * Bundles an AES key with a value and a label in public mutable fields, with no logic.
 */
package com.rensario.encchat.model;

import com.rensario.crypto.AesKey;

public class CryptoPayload {
    public AesKey key;
    public String value;
    public String label;

    public CryptoPayload(AesKey key, String value, String label) {
        this.key = key;
        this.value = value;
        this.label = label;
    }
}
