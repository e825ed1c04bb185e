/*
 * Selects which branch MucKeyManager.run executes for a group key.
 */
package com.rensario.crypto.keystore;

public enum MucKeyMode {
    CREATEGROUP,
    GETKEY_FORSENDING,
    GETKEY_FORRECEIVING,
    GET_LATEST_KEY,
    UPDATEKEY
}
