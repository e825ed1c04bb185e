/*
 * Builds a FileCipher with an AES key and keeps a reference to the DataAccessUtil that created it,
 * reachable as owner.
 */
package com.rensario.encchat.util;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.FileCipher;

class OwnedDbHelperB extends FileCipher {
    final DataAccessUtil owner;

    OwnedDbHelperB(DataAccessUtil outer, Context context, AesKey aesKey) {
        super(context, aesKey);
        this.owner = outer;
    }
}
