/*
 * Manages the user's own keys: it generates three RSA key pairs, keeps them in app preferences as
 * JSON encrypted with an AES master key, reads them back, and publishes their public parts to a
 * server. The master key comes from the UserPassword object stored as JSON in the same
 * preferences, so getUserPassword and getMasterKey sit underneath encryptString, quickDecrypt and
 * every save. Uploads either go through ServerApi in secure mode or fill URL templates with
 * URL-encoded key parts. After a successful upload, the version returned by the server is written
 * into all three key versions and the encrypted set is saved again. setUserPassword re-wraps the
 * master key under a new password and then triggers the passcode upload and an optional backup.
 */
package com.rensario.crypto.keystore;

import android.content.Context;

import com.google.gson.Gson;
import com.rensario.crypto.AesKey;
import com.rensario.crypto.CryptoDirection;
import com.rensario.crypto.CryptoUtils;
import com.rensario.crypto.RsaKeys;
import com.rensario.encchat.util.AppLogger;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.util.BuildFlags;
import com.rensario.encchat.util.CustomHttpClient;
import com.rensario.encchat.util.Hex;
import com.rensario.encchat.util.JsonResultHandler;
import com.rensario.encchat.util.ServerApi;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.ChatService;
import com.rensario.encchat.app.DbFacade;
import com.rensario.encchat.migration.DataMigrator;
import com.rensario.encchat.model.BackupRestoreTask;
import com.rensario.encchat.model.CryptoPayload;
import com.rensario.encchat.settings.AppSettings;
import com.rensario.encchat.ui.pro.PasscodeManager;

import enc.dallas.krypto.activation.ActivationPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods use the Context given at construction, and static methods take their own
 * Context argument.
 */
public class KeyManager
{
    private static final String TAG = "OwnKeyManager";

    /**
     * Read directly by KeyUploadTask, which is in the same package, to reach preferences and the
     * HTTP client.
     */
    Context context;

    public KeyManager(Context context)
    {
        this.context = context;
    }

    /**
     * Removes the stored own key data.
     */
    public static void lockKeys(Context ctx)
    {
        AppPreferences preferences = AppPreferences.initInstance(ctx);
        preferences.clearOwnKeyData();
    }

    /**
     * Saves the user's password object to local storage as JSON.
     */
    public static void saveUserPassword(Context ctx, UserPassword userPass)
    {
        AppPreferences pfs = AppPreferences.initInstance(ctx);
        pfs.setUserPassObj(userPass.toJson());
    }

    /**
     * Sets user's password, updates the local state and backs up the user info.
     *
     * @param newPassword
     */
    public static void setUserPassword(Context ctx, String newPassword)
    {
        setUserPassword(ctx, newPassword, true);
    }

    /**
     * Sets user's password and updates the local state and server state.
     *
     * @param newPassword
     * @param updateServerInfo
     *         whether to also back up the user info.
     */
    public static void setUserPassword(Context ctx, String newPassword, boolean updateServerInfo)
    {
        // A throwaway instance is created only to reach instance-style calls; the static methods
        // it calls do not depend on it.
        KeyManager keyMgr = new KeyManager(ctx);
        AppPreferences prefs = AppPreferences.initInstance(ctx);

        AppLogger.logInfo(TAG, "setUserPassword");
        UserPassword currentUserPass = keyMgr.loadUserPassword(ctx);

        // changePassword keeps the existing master key and wraps it again under the new password,
        // so key data already encrypted with it stays readable. A new UserPassword generates a
        // fresh random master key, so this branch is used only when nothing was stored yet.
        if (currentUserPass != null)
            currentUserPass.changePassword(newPassword);
        else
            currentUserPass = new UserPassword(newPassword);

        // save it
        keyMgr.saveUserPassword(ctx, currentUserPass);

        // mark the passcode for upload
        prefs.setNeedUploadPasscode(true);

        PasscodeManager.uploadPasscodeIfEnabled(ctx);

        // The one-argument overload passes true, so only callers that pass false skip the
        // user-info backup.
        if (updateServerInfo)
        {
            new BackupRestoreTask(ctx).startBackupUserInfo();
        }
    }

    /**
     * Copies the server's KEY_VERSION into all three key versions and saves the set encrypted. If
     * KEY_VERSION is missing, the JSONException is logged and nothing is saved, but loadDeviceInfo
     * still runs with the in-memory keys.
     */
    private void saveKeyVersion(RsaKeySet keys,JSONObject jsonObject)
    {
        try
        {
            AppLogger.logDebug(TAG, "Class(" + TAG + ") - Method(saveKeyVersion) - Line(284): keyString before update keyversion");
            String keyVersion = jsonObject.getString("KEY_VERSION");
            keys.setVersion1(keyVersion);keys.setVersion2(keyVersion);keys.setVersion3(keyVersion);
            String keyString = keys.toJson();
            AppLogger.logDebug(TAG, "Class(" + TAG + ") - Method(saveKeyVersion) - Line(284): keyString after update keyversion");
            AppPreferences preferences = AppPreferences.initInstance(context);
            preferences.setOwnKeyData(encryptString(keyString));
        } catch (JSONException e)
        {
            AppLogger.logException(TAG, e);
        }
        AppSettings.loadDeviceInfo(keys);
    }

    /**
     * Always returns non-null.
     */
    public static UserPassword getUserPassword(Context ctx)
    {
        // If no JSON is stored, a UserPassword is built from a fixed literal. That gives it a new
        // random salt and master key, and it is persisted at once so later calls reuse the same
        // master key instead of creating a new one each time.
        UserPassword u = loadUserPassword(ctx);

        if (u == null)
        {
            // user data does not exist yet, create a new one
            u = new UserPassword("VIRGIN");
            AppPreferences prefs = AppPreferences.initInstance(ctx);
            prefs.setUserPassObj(u.toJson());
        }

        return u;
    }

    /**
     * Returns the hex form of SHA-256 over the string's default-charset bytes, so every input,
     * including an empty one, yields 64 hex characters.
     */
    public static String shaUserPassword(String userpassword)
    {
        AppLogger.logInfo(TAG, "generateStringforShaUserPass-start");
        byte[] Keys = CryptoUtils.sha256(userpassword.getBytes());
        String Data = new String(Hex.encodeHex(Keys));
        AppLogger.logInfo(TAG, "generateStringforShaUserPass-end");
        return Data;
    }

    /**
     * Stored JSON that still contains the key name ENC_AESMASTERKEY is rewritten by DataMigrator
     * and saved back before parsing, so the migration runs once. Blank storage returns null, which
     * getUserPassword turns into a new object.
     */
    public static UserPassword loadUserPassword(Context ctx)
    {
        AppPreferences prefs = AppPreferences.initInstance(ctx);

        String jsonData = prefs.getUserPassObj();

        if (Validator.isNotBlank(jsonData) && (jsonData.contains("ENC_AESMASTERKEY")))
        {
            jsonData = DataMigrator.getInstance(ctx).migrateKeyNames(jsonData);

            prefs.setUserPassObj(jsonData);
        }

        if (Validator.isNotBlank(jsonData))
        {
            Gson gson = new Gson();
            return gson.fromJson(jsonData, UserPassword.class);
        }
        else
        {
            // user data does not exist
            return null;
        }
    }

    /**
     * Returns the base64 of SHA-256 over the password, always 44 characters. UserPassword stores
     * this in md5UserPass.
     */
    public static String hashPassword(String password)
    {
        return CryptoUtils.base64Encode(CryptoUtils.sha256(password.getBytes()));
    }

    /**
     * Reverses encryptString: it base64-decodes the input and AES-decrypts it with the current
     * master key. When the flag is off, the input is null, or decryption returns null, the input
     * comes back unchanged. With the flag off that input is the plain JSON that encryptString
     * stored.
     */
    private String quickDecrypt(String s)
    {
        if (BuildFlags.USE_MASTER_KEY && s != null)
        {
            byte[] input = CryptoUtils.base64Decode(s);
            AesKey mk = new AesKey(getMasterKey());
            AppLogger.logDebug(TAG, "quickSecureDecryption 2160: " + input.length);
            byte[] output = CryptoUtils.aesCrypt(input, mk, CryptoDirection.Decrypt);

            if (output != null)
                return new String(output);
        }

        AppLogger.logError(TAG, "quickSecureDecryption: error when decrypt");
        return s;
    }

    /**
     * Returns false for every context.
     */
    public static boolean isEncryptionDisabled(Context context)
    {
        return false;
    }

    /**
     * Bundles the decrypted master key, the stored wrapped master key string and the hex password
     * hash. Going through getUserPassword means this call can create and persist a new
     * UserPassword.
     */
    public static CryptoPayload getCipher(Context ctx)
    {
        // load password
        UserPassword up = getUserPassword(ctx);
        AesKey mk = new AesKey();		// make AesKey and set the bytes from master key
        mk.setKey(up.getMasterKeyBytes());
        String shaUserPass = up.getShaUserPass();
        CryptoPayload cipher = new CryptoPayload(mk, up.getMasterKey(), shaUserPass);

        return cipher;
    }

    /**
     * Encrypts a string but still returns the encrypted value as a string using Base64 encoding.
     */
    public String encryptString(String data)
    {
        if (!BuildFlags.USE_MASTER_KEY) return data;

        if (data != null)
        {
            byte[] s = data.getBytes();
            AesKey mk = new AesKey(getMasterKey());
            s = CryptoUtils.aesCrypt(s, mk, CryptoDirection.Encrypt);
            data = CryptoUtils.base64Encode(s);
        }

        return data;
    }

    /**
     * A null set is ignored and nothing is written.
     */
    public void saveRsaKeySet(RsaKeySet keys)
    {
        if (keys != null)
        {
            String keyString = keys.toJson();
            AppPreferences preferences = AppPreferences.initInstance(context);
            preferences.setOwnKeyData(encryptString(keyString));
            AppSettings.loadDeviceInfo(keys);
        }
    }

    /**
     * With USE_MASTER_KEY on, the master key is unwrapped from the stored UserPassword on every
     * call; a key made by encryptMasterKey is 32 bytes. With it off, the key is the SHA-256 of a
     * fixed literal, 32 bytes and identical on every install.
     */
    public byte[] getMasterKey()
    {
        byte[] Data;

        if (BuildFlags.USE_MASTER_KEY)
        {
            // load password
            UserPassword up = getUserPassword(context);
            AesKey mk = new AesKey();		// make AesKey and set the bytes from master key
            mk.setKey(up.getMasterKeyBytes());
            Data = mk.getKey();
        }
        else
        {
            Data = CryptoUtils.sha256("MASTERKEYPASSWORD".getBytes());
        }

        return Data;
    }

    /**
     * Checks only that stored data is non-empty, not that it decrypts or parses; loadKeys can
     * still return null.
     */
    public boolean hasStoredKeys()
    {
        AppPreferences prefs = AppPreferences.initInstance(context);
        return Validator.isNotEmpty(prefs.getOwnKeyData());
    }

    /**
     * Returns false when there is no current JID. Otherwise it returns the result of
     * uploadKeySatay in secure mode, or runs a version check followed by a conditional upload. It
     * also returns true when the server already holds the same version and no upload was needed.
     */
    public boolean uploadToServer(RsaKeySet keys)
    {
        String uid = ChatService.getCurrentJid(context);
        boolean needToUploadKeyToServer = false;

        if (uid == null || uid.length() == 0)
        {
            return false;
        }

        if (AppConfig.IS_SECURE_MODE)
        {
            return uploadKeySatay(keys);
        }
        else
        {
            String Url = AppConfig.OWN_PUBKEY_URL;
            try
            {
                // UTF-8 is a charset every Java platform must support, so this catch does not run
                // in practice. If it did, [JID] would stay in the URL.
                Url = Url.replace("[JID]", URLEncoder.encode(uid, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                AppLogger.logError(TAG, "uploadToServer: " + e);
            }
            CustomHttpClient ht = new CustomHttpClient();

            // postSimple blocks the calling thread, so this method belongs on a background thread
            // on Android.
            String result = ht.postSimple(Url, "[TOKEN]", context);

            AppLogger.logInfo(TAG, "uploadToServer-->" + result);
            try
            {
                JsonResultHandler jsonResultHandler = new JsonResultHandler(result);
                if(!jsonResultHandler.hasError()){
                  // A missing VERSION throws inside this try block and ends in the catch below,
                  // which returns false.
                  String serverVersion = jsonResultHandler.getJson().getString("VERSION");
                    AppLogger.logInfo(TAG, "uploadToServer -->" + serverVersion + ":" + keys.getVersion1());
                    String keyVersion = keys.getVersion1();
                    // An upload is needed when the local version1 is null or differs from the
                    // server's version. For example, a fresh set labelled V1 against a server
                    // value that differs triggers an upload.
                    if(keyVersion==null || !keyVersion.equals(serverVersion)){
                        needToUploadKeyToServer = true;
                    }
                }else if(jsonResultHandler.getStatusCode() == 9100){
                    needToUploadKeyToServer = true;
                }else{
                    return false;
                }

            } catch (Exception e)
            {
                AppLogger.logError(TAG, "uploadToServer: " + e);
                return false;
            }

            if (needToUploadKeyToServer)
            {
                // Each key part is base64 and can contain '+', '/' and '=', so it is URL-encoded
                // before replacing its placeholder.
                String url = AppConfig.KEY_UPLOAD_URL.replace("[JID]", URLEncoder.encode(uid));
                RsaKeys rsaKeys1 = keys.getRsaKey1();
                url = url.replace("[MODULUS1]", URLEncoder.encode(rsaKeys1.getPublicModulusBase64()));
                url = url.replace("[EXPONENT1]", URLEncoder.encode(rsaKeys1.getPublicExponentBase64()));
                RsaKeys rsaKeys2 = keys.getRsaKey2();
                AppLogger.logInfo(TAG, "getPublicModulussssssssssssss2222:" + rsaKeys2.getPublicModulusBase64());
                url = url.replace("[MODULUS2]", URLEncoder.encode(rsaKeys2.getPublicModulusBase64()));
                url = url.replace("[EXPONENT2]", URLEncoder.encode(rsaKeys2.getPublicExponentBase64()));
                RsaKeys rsaKeys3 = keys.getRsaKey3();
                url = url.replace("[MODULUS3]", URLEncoder.encode(rsaKeys3.getPublicModulusBase64()));
                url = url.replace("[EXPONENT3]", URLEncoder.encode(rsaKeys3.getPublicExponentBase64()));

                AppLogger.logInfo(TAG, "uploadToServer:url:" + url);
                // BLOCKING
                CustomHttpClient custom = new CustomHttpClient();
                String messageResponse = custom.postSimple(url, "[TOKEN]", context);
                try
                {
                    // The response must be JSON with a VERSION field; otherwise the catch returns
                    // false and nothing is saved locally.
                    JSONObject mainJson= new JSONObject(messageResponse);
                    String keyVersion = mainJson.getString("VERSION");
                    keys.setVersion1(keyVersion);
                    keys.setVersion2(keyVersion);
                    keys.setVersion3(keyVersion);
                    AppPreferences preferences = AppPreferences.initInstance(context);
                    // The keyring row is looked up and later updated by the country-code
                    // preference value. When no row exists, one is built from key 1's public and
                    // private parts, the public parts of keys 2 and 3, and three empty strings.
                    KeyringObject keyringObject = DbFacade.getKeyring(context, (preferences.getCountryCode()));
                    ActivationPreferences activationPreferences = new ActivationPreferences(context);
                    if(keyringObject==null){
                        String jsonEmptyValue = "";
                         keyringObject = new KeyringObject(uid,AppSettings.getDisplayName(),
                                keys.rsa1PublicExponent,keys.rsa1PublicModulus,keys.rsa1PrivateExponent,keys.rsa1PrivateModulus, keyVersion,
                                keys.rsa2PublicExponent,keys.rsa2PublicModulus,
                                keys.rsa3PublicExponent,keys.rsa3PublicModulus,jsonEmptyValue,jsonEmptyValue,jsonEmptyValue);
                    }

                    // The server's version is set whether the keyring row was found or newly
                    // built.
                    keyringObject.setPubKeyVersion(keyVersion);
                    DbFacade.updateKeyringByJid(context, keyringObject, preferences.getCountryCode());
                    // The set is saved again with the server's version in all three slots, so the
                    // next check compares against the same value.
                    String keyString = keys.toJson();
                    preferences.setOwnKeyData(encryptString(keyString));
                    AppSettings.loadDeviceInfo(keys);
                } catch (Exception e)
                {
                    AppLogger.logError(TAG, "uploadToServer:e:" + e);
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Returns null when nothing is stored or when the decrypted text is empty. Otherwise the
     * decrypted text is parsed by RsaKeySet.fromJson.
     */
    public RsaKeySet loadKeys()
    {
        AppPreferences prefs = AppPreferences.initInstance(context);

        RsaKeySet rsaKeys = null;

        String secRsaKeysJson = prefs.getOwnKeyData();
        if(Validator.isNotEmpty(secRsaKeysJson)){
           String rsaKeysJson = quickDecrypt(secRsaKeysJson);
            if(Validator.isNotEmpty(rsaKeysJson)){
                rsaKeys = RsaKeySet.fromJson(rsaKeysJson);
            }
        }

        return rsaKeys;
    }

    /**
     * Returns true when the response carries no error, even if saveKeyVersion could not find
     * KEY_VERSION. Returns false on an error response or on any exception.
     */
    public boolean uploadKeySatay(RsaKeySet keys)
    {
        String jsonResponse = ServerApi.uploadPublicKeys(keys);
        AppLogger.logDebug(TAG, "Class(" + TAG + ") - Method(uploadKeySatay) - Line(264): result: " + jsonResponse);
        try
        {
            JsonResultHandler jsonResultHandler = new JsonResultHandler(jsonResponse);
            if (!jsonResultHandler.hasError())
            {
                saveKeyVersion(keys,jsonResultHandler.getJson());
                return true;
            }
        } catch (Exception e)
        {
            AppLogger.logError(TAG, "uploadKeySatay:e:" + e);
        }
        return false;
    }

    /**
     * Creates three fresh key pairs labelled V1, V2 and V3 until a server upload replaces those
     * labels. The device fields are a verification hash followed by the current time in
     * milliseconds, so every generation differs. The keys themselves are stored only by
     * saveRsaKeySet or by a successful upload.
     */
    public RsaKeySet generateKeys()
    {
        RsaKeySet keys = new RsaKeySet();

        RsaKeys rsa = CryptoUtils.generateRsaKeyPair();
        keys.setRsaKey1(rsa);
        keys.setVersion1("V1");
        rsa = CryptoUtils.generateRsaKeyPair();
        keys.setRsaKey2(rsa);
        keys.setVersion2("V2");
        rsa = CryptoUtils.generateRsaKeyPair();
        keys.setRsaKey3(rsa);
        keys.setVersion3("V3");
        keys.setDeviceImsi(CryptoUtils.verificationHash(AppUtils.getImsi(context)) + System.currentTimeMillis());
        keys.setDeviceImei(CryptoUtils.verificationHash(AppUtils.getImei(context)) + System.currentTimeMillis());

        AppPreferences prefs = AppPreferences.initInstance(context);
        // The values are copied into preferences right after they are set above, so the
        // preferences and the key set hold the same strings.
        prefs.setImei(keys.getDeviceImei(context));
        prefs.setImsi(keys.getDeviceImsi(context));

        AppSettings.loadDeviceInfo(keys);

        return keys;
    }

    /**
     * Runs the upload on a new thread and does not report the result back to the caller.
     */
    public void startKeyUpload(RsaKeySet keys)
    {
        Thread t = new Thread(new KeyUploadTask(this, keys));
        t.start();
    }
}
