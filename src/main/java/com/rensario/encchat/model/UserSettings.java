package com.rensario.encchat.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.app.KryptoApplication;
import com.rensario.encchat.migration.DataMigrator;

public class UserSettings {

    @SerializedName("MYPK")
    public PublicKeyBundle publicKeys = new PublicKeyBundle();

    @SerializedName("EMAIL_SETTING")
    public EmailSettings emailSetting = new EmailSettings();

    @SerializedName("USER_STATUS")
    public String userStatus;

    /**
     * Parse json
     *
     * @param json the json
     * @return the user settings
     */
    public static UserSettings parse(String json) {
        String jsonHacked = json;
        // The json must be non-null. Legacy key names are renamed before Gson runs, so the current
        // field names bind; the migrator is called only when the legacy marker is present.
        if (jsonHacked.contains("pk1_pri_exp")) {
            jsonHacked = DataMigrator.getInstance(KryptoApplication.getInstance()).migratePublicKeyNames(jsonHacked);
        }

        UserSettings userSettings = new Gson().fromJson(jsonHacked, UserSettings.class);
        // An absent EMAIL_SETTING key keeps the default instance from the field initializer, so
        // the decoding below has an object to work on.
        userSettings.emailSetting.decodeFromStorage();
        return userSettings;
    }

    /**
     * To json
     *
     * @return the string
     */
    public String toJson() {
        // This changes the object itself. Without an address, emailSetting becomes null and Gson
        // leaves it out of the output. Otherwise the cached values are written back into the
        // stored string fields first.
        if (emailSetting == null || TextUtils.isEmpty(emailSetting.address)) emailSetting = null;
        else emailSetting.encodeForStorage();
        return new Gson().toJson(this);
    }

    /**
     * Sets public keys.
     *
     * @param keys the keys
     */
    public void setPublicKeys(PublicKeyBundle keys) {
        this.publicKeys = keys;
    }

    /**
     * Sets keys.
     *
     * @param v  the v
     * @param e1 the e 1
     * @param p1 the p 1
     * @param n1 the n 1
     * @param e2 the e 2
     * @param p2 the p 2
     * @param n2 the n 2
     * @param e3 the e 3
     * @param p3 the p 3
     * @param n3 the n 3
     */
    public void setKeys(String v, String e1, String p1, String n1, String e2, String p2, String n2, String e3,
                        String p3, String n3) {
        // Writes into the bundle currently held, so a bundle passed to setPublicKeys is changed in
        // place.
        publicKeys.version = v;
        publicKeys.pub1E = e1;
        publicKeys.pub1P = p1;
        publicKeys.pub1N = n1;
        publicKeys.pub2E = e2;
        publicKeys.pub2P = p2;
        publicKeys.pub2N = n2;
        publicKeys.pub3E = e3;
        publicKeys.pub3P = p3;
        publicKeys.pub3N = n3;
    }

}
