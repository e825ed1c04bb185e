/*
 * Keeps account and device values in static fields that act as a process-wide cache over
 * persistent storage. Each getter loads its value on first use when the field is null, or also
 * when empty for displayName and deviceId. The JID and passphrase come from AppPreferences, the
 * activation values from the stored AccountStatus, the device values from the RSA key set and the
 * display name from a stored SyncState. Setters change only the cache, while saveJid and
 * savePassphrase also persist. clearAll empties the cache and the token holder, so later reads
 * reload from storage.
 */
package com.rensario.encchat.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.rensario.crypto.keystore.KeyManager;
import com.rensario.crypto.keystore.RsaKeySet;
import com.rensario.encchat.app.AppConfig;
import com.rensario.encchat.app.AppPreferences;
import com.rensario.encchat.app.AppUtils;
import com.rensario.encchat.app.Validator;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.chat.SyncState;

import auth.token.TokenHolder;
import enc.dallas.krypto.activation.AccountStatus;

public class AppSettings {

    private static String jid = null;
    private static String passphrase = null;
    private static String activationKey = null;
    private static String activationSecret = null;
    private static String serverUrl = null;
    private static String deviceUuid = null;
    private static boolean initialized = true;// default init is on
    private static String displayName = null;
    /**
     * Read once at class initialization, so KryptoApplication must already have an instance before
     * AppSettings is first used.
     */
    private static Context context = KryptoApplication.getInstance().getApplicationContext();
    private static String deviceId = null; // computed device name


    /**
     * Sets deviceUuid and serverUrl together from the key set, so loading either one fills both.
     */
    public static void loadDeviceInfo(RsaKeySet rsaKeySet) {
        deviceUuid = rsaKeySet.getDeviceImei(context);
        serverUrl = rsaKeySet.getDeviceImsi(context);
    }

    public static void loadActivation(AccountStatus accountStatus) {
        // A null status leaves both activation fields unchanged.
        if (accountStatus != null) {
            activationKey = accountStatus.getMaskingId();
            activationSecret = accountStatus.getAccountIdAlt();
        }
    }

    public static void setJid(String jid) {
        AppSettings.jid = jid;
    }

    public static void clearAll() {
        jid = null;
        passphrase = null;
        activationKey = null;
        activationSecret = null;
        TokenHolder.getInstance().clear();
        serverUrl = null;
        deviceUuid = null;

        displayName = null;
        deviceId = null; // computed device name

        // initialized stays false after this until setInitialized turns it back on.
        initialized = false;
    }

    public static void setInitialized(boolean value) {
        initialized = value;
    }

    /**
     * Stores the JID as the owner name first, then caches it.
     */
    public static void saveJid(String jid) {
        AppPreferences.initInstance(context).setOwnerName(jid);
        setJid(jid);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static String getJid() {
        // If the stored owner name is null, jid stays null and the lookup repeats on every call.
        if (jid == null) {
            jid = AppPreferences.initInstance(context).getOwnerName();
        }
        return jid;
    }

    public static void setPassphrase(String passphrase) {
        AppSettings.passphrase = passphrase;
    }

    public static String getPassphrase() {
        // The passphrase is kept Base64-encoded in the status-message preference.
        if (passphrase == null) {
            String status = AppPreferences.initInstance(context).getStatusMsg();
            if (Validator.isBlank(status)) {
                // A blank stored value yields AppConfig.OK_AVAILABLE_TEXT, which is cached but not
                // written back.
                passphrase = AppConfig.OK_AVAILABLE_TEXT;
                return passphrase;
            }

            try {
                passphrase = new String(Base64.decode(status.getBytes(), Base64.NO_WRAP));
            } catch (Exception e) {
                // stored value was not Base64 yet: keep it as is and store it encoded
                passphrase = status;
                AppPreferences.initInstance(context).setStatusMsg(Base64.encodeToString(status.getBytes(), Base64.NO_WRAP));
            }
        }
        return passphrase;
    }

    public static void savePassphrase(String passphrase) {
        // A null argument is both stored, encoded, and cached as an empty string.
        if (passphrase == null) {
            passphrase = "";
        }
        AppPreferences.initInstance(context).setStatusMsg(Base64.encodeToString(passphrase.getBytes(), Base64.NO_WRAP));
        setPassphrase(passphrase);
    }

    public static String getActivationSecret() {
        // Both activation fields load together from the stored AccountStatus; when none is stored
        // they stay null, and each call tries again.
        if (activationSecret == null) {

            AccountStatus accountStatus = AccountStatus.loadFromPreferences(context);
            if (accountStatus != null) {

                loadActivation(accountStatus);
            }
        }
        return activationSecret;
    }

    public static void setServerUrl(String serverUrl) {
        AppSettings.serverUrl = serverUrl;
    }

    public static String getActivationKey() {
        if (activationKey == null) {

            AccountStatus accountStatus = AccountStatus.loadFromPreferences(context);
            if (accountStatus != null) {

                loadActivation(accountStatus);
            }
        }
        return activationKey;
    }

    public static void setDeviceUuid(String deviceUuid) {
        AppSettings.deviceUuid = deviceUuid;
    }

    public static String getDeviceUuid() {
        if (deviceUuid == null) {
            // Builds a KeyManager and reloads the keys on every call for as long as deviceUuid
            // stays null.
            KeyManager keyManager = new KeyManager(context);
            RsaKeySet rsaKeySet = keyManager.loadKeys();
            loadDeviceInfo(rsaKeySet);

        }

        return deviceUuid;
    }

    public static String getServerUrl() {
        if (serverUrl == null) {
            KeyManager keyManager = new KeyManager(context);
            RsaKeySet rsaKeySet = keyManager.loadKeys();
            loadDeviceInfo(rsaKeySet);

        }
        return serverUrl;
    }

    public static String getDisplayName() {
        // An empty cached name counts as missing. The MSISDN preference holds SyncState JSON, and
        // that state's msisdn becomes the display name.
        if (TextUtils.isEmpty(displayName)) {
            String saved = AppPreferences.initInstance(context).getMsisdn();
            if (saved != null) {
                SyncState syncState = SyncState.fromJson(saved);
                if (syncState != null) {
                    displayName = syncState.getMsisdn();
                }
            }
        }
        return displayName;
    }

    public static String getDeviceId() {
        // Computed from AppUtils.getDeviceName on first use and cached until clearAll resets it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = AppUtils.getDeviceName();
        }
        return deviceId;
    }

}
