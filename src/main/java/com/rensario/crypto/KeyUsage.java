/*
 * Tags an RsaKeys holder by which of its public and private keys are present.
 */
package com.rensario.crypto;

public enum KeyUsage {
    encryptOnly, decryptOnly, both
}
