/*
 * Posts the three public keys to the key_upload endpoint from a background thread, with TOKEN set
 * to DELETE_OLD_KEYS in the query. Unlike KeyManager.uploadToServer, it does no version check and
 * saves nothing locally. The response is only logged.
 */
package com.rensario.crypto.keystore;

import com.rensario.crypto.RsaKeys;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;

import java.net.URLEncoder;

class KeyUploadTask implements Runnable
{
    final KeyManager mgr;
    final RsaKeySet keys;

    KeyUploadTask(KeyManager mgr, RsaKeySet keys)
    {
        this.mgr = mgr;
        this.keys = keys;
    }

    @Override
    public void run()
    {
        AppPreferences ps = AppPreferences.initInstance(mgr.context);
        // The JID query parameter is filled from the country-code preference, not from
        // ChatService.
        final String uid = ps.getCountryCode();

        String url = AppConfig.BASE_URL;
        url = url + "key_upload.php?JID=[JID]&PUB1N=[MODULUS1]&PUB1E=[EXPONENT1]&PUB2N=[MODULUS2]&PUB2E=[EXPONENT2]&PUB3N=[MODULUS3]&PUB3E=[EXPONENT3]&TOKEN=DELETE_OLD_KEYS";

        // Each value is URL-encoded because base64 key parts can contain '+', '/' and '='
        // characters.
        url = url.replace("[JID]", URLEncoder.encode(uid));
        RsaKeys rsaKeyPair = keys.getRsaKey1();
        AppLogger.logInfo("OwnKeyManager", "getPublicModulussssssssssssss111111:" + rsaKeyPair.getPublicModulusBase64());
        url = url.replace("[MODULUS1]", URLEncoder.encode(rsaKeyPair.getPublicModulusBase64()));
        url = url.replace("[EXPONENT1]", URLEncoder.encode(rsaKeyPair.getPublicExponentBase64()));
        rsaKeyPair = keys.getRsaKey2();
        AppLogger.logInfo("OwnKeyManager", "getPublicModulussssssssssssss2222:" + rsaKeyPair.getPublicModulusBase64());
        url = url.replace("[MODULUS2]", URLEncoder.encode(rsaKeyPair.getPublicModulusBase64()));
        url = url.replace("[EXPONENT2]", URLEncoder.encode(rsaKeyPair.getPublicExponentBase64()));
        rsaKeyPair = keys.getRsaKey3();
        AppLogger.logInfo("OwnKeyManager", "getPublicModulussssssssssssss3333:" + rsaKeyPair.getPublicModulusBase64());
        url = url.replace("[MODULUS3]", URLEncoder.encode(rsaKeyPair.getPublicModulusBase64()));
        url = url.replace("[EXPONENT3]", URLEncoder.encode(rsaKeyPair.getPublicExponentBase64()));

        AppLogger.logInfo("OwnKeymanager", "uploadToServer:url:" + url);
        // BLOCKING
        CustomHttpClient custom = new CustomHttpClient();
        // The blocking call is acceptable here because run executes on the thread started by
        // startKeyUpload.
        String messageResponse = custom.postSimple(url, "[TOKEN]", mgr.context);

        AppLogger.logInfo("KeyringHelper", "getRSAObjFromInternet_andInsertToDB:result:" + messageResponse);
    }
}
