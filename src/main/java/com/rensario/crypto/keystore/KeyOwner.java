/*
 * Two owner kinds that KeyringHelper switches on: the device's own keys or another contact's.
 */
package com.rensario.crypto.keystore;

public enum KeyOwner {
    OWN,
    OTHER
}
