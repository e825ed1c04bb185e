/*
 * Decrypts identity-exchange payloads: base64 text that decodes to "encKey*@*encMsg". The AES key
 * is RSA-decrypted with the caller's own identity-exchange key for chatAddress and then decrypts
 * encMsg. The result is returned as base64 of the raw bytes, not as text. Only DECRYPT does
 * anything here; getChatKey gives null for other modes.
 */
package com.rensario.crypto.cipher;

import android.content.Context;

import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.crypto.keystore.KeyOwner;
import com.rensario.crypto.keystore.KeyringHelper;
import com.rensario.encchat.util.AppLogger;

public class IdentityCipher extends CipherHelper {
    public IdentityCipher(Context appContext, String data, CipherAction action) {
        super(appContext, "-1", data, ChatMode.SINGLE, action);
    }

    @Override
    public void reset() {

    }

    @Override
    public void process() {
        AppLogger.logInfo("IdentityCipherHelper","begin");

        // Only DECRYPT is handled; in any other mode output is left as it was.
        if (message != null && message.length() > 0) {

            switch (cipherMode) {

                case DECRYPT:
                    output = new StringBuilder();
                    output.append(getRawMessage(message));
                    AppLogger.logInfo("IdentityCipherHelper","begin:ans:"+output.length());
                    break;
            }
        }
    }

    /**
     * Returns the caller's own exchange key for DECRYPT and null for other modes, which makes
     * getRawMessage return "".
     */
    @Override
    public RsaKeys getChatKey() {
        AppLogger.logInfo("IdentityCipherHelper","getRSAObject");

        RsaKeys k = null;

        switch (cipherMode) {
            case DECRYPT:
                k = KeyringHelper.getIdentityExchangeRsa(appContext, chatAddress, KeyOwner.OWN);
                break;

            case ENCRYPT:
                break;
        }

        return k;
    }

    /**
     * Treats the input as base64 bytes rather than text. A null key or any failure gives "".
     */
    @Override
    protected String encryptWithKey(String data, AesKey theKey) {
        String ans = "";

        if (theKey != null) {

            try {

                byte[] encodedBytes = CryptoUtils.aesCrypt(com.rensario.crypto.CryptoUtils.base64Decode(data), theKey, CryptoDirection.Encrypt);

                if (encodedBytes != null) {
                    ans = com.rensario.crypto.CryptoUtils.base64Encode(encodedBytes);

                }

            } catch (Exception e) {
            }
        }

        return ans;
    }

    /**
     * Re-encodes the decrypted bytes as base64, so binary content survives being held in a String.
     * A null key or null result gives "".
     */
    @Override
    protected String decryptWithKey(String data, AesKey theKey) {

        String ans = "";

        if (theKey != null) {

            byte[] encodedBytes = CryptoUtils.aesCrypt(com.rensario.crypto.CryptoUtils.base64Decode(data), theKey, CryptoDirection.Decrypt);

            if (encodedBytes != null) {

                try {

                    ans = com.rensario.crypto.CryptoUtils.base64Encode(encodedBytes);

                } catch (Exception e) {
                }
            }
        }

        return ans;

    }

    @Override
    protected String getRawMessage(String data) {

        String ans = "";

        switch (chatMode)
        {
            case SINGLE:

                // If the base64 decode fails, the original string is used as it is.
                try {
                    byte[] b = com.rensario.crypto.CryptoUtils.base64Decode(data);
                    data = new String(b);

                } catch (Exception e) {
                }

                // Without the separator there is nothing to split, so the result is "".
                if (!data.contains("*@*")) {
                    return ans;
                }

                // Splits at the first separator. Example: "K*@*M" gives key part "K" and message
                // part "M".
                String encKey = data.substring(0, data.indexOf("*@*"));
                String encMsg = data.substring(data.indexOf("*@*") + "*@*".length());

                RsaKeys k = getChatKey();
                if (k != null) {
                    byte[] kb = com.rensario.crypto.CryptoUtils.rsaCrypt(com.rensario.crypto.CryptoUtils.base64Decode(encKey), k, CryptoDirection.Decrypt);
                    AesKey theKey = new AesKey(kb);
                    ans = decryptWithKey(encMsg, theKey);
                }

                break;

            // MUC payloads are not handled and give "".
            case MUC:
                break;

        }

        return ans;
    }
}
