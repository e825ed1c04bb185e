/*
 * Two status constants, COMPLETE and PARTIAL, for describing how much of a key is present.
 */
package com.rensario.crypto.keystore;

public enum KeyStatus {
    COMPLETE,
    PARTIAL
}
