/*
 * Checks an encrypted identity string for a jid: it decrypts it with the other party's stored
 * identity RSA keys, parses the result as a '#'-separated pair and accepts it only when the first
 * part equals the given key in base64 and the second equals the jid's stored masking id.
 */
package com.rensario.friend.exchange;

import android.content.Context;

import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.keystore.KeyOwner;
import com.rensario.crypto.keystore.KeyringHelper;
import com.rensario.encchat.util.AppLogger;

/**
 * Verifies identities against stored keys
 */

public class IdentityVerifier {

    private String identity;
    private Context context;

    public IdentityVerifier(Context context) {
        this.context = context;
    }

    /**
     * Decrypts the identity and compares it with the key and the masking id of the jid
     * @return the verification result
     */
    public boolean verifyIdentity(String identity, String jid, byte[] key) {
        // Any exception, from decoding, decryption or a malformed pair, is logged and turns into
        // false rather than propagating.
        try {
            RsaKeys identityRsaKeys = KeyringHelper.getIdentityRsa(this.context, jid, KeyOwner.OTHER);
            // With no identity keys stored for the jid, verification falls through to false.
            if (identityRsaKeys != null) {
                byte[] identityPairBytes =
                        CryptoUtils.rsaCrypt(CryptoUtils.base64Decode(identity), identityRsaKeys, CryptoDirection.Decrypt);
                IdentityPair identityPair = new IdentityPair(identityPairBytes);

                if (identityPair.getFirst().equals(CryptoUtils.base64Encode(key)) &&
                    identityPair.getSecond().equals(KeyringHelper.getMaskingId(this.context, jid)))
                    return true;

            }
        }
        catch(Exception e) {

            AppLogger.logError("IdentityHelper", "verifiedIdentity:e:"+e);

        }

        return false;
    }


}
