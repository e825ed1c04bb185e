/*
 * Serialized with Gson, so each field's SerializedName value is its key in the stored and
 * encrypted JSON. Renaming a Java field leaves the format unchanged, but changing an annotation
 * value stops older stored data from filling that field. Each key pair is kept as four base64
 * strings: setRsaKeyN copies them out of an RsaKeys, and getRsaKeyN rebuilds an RsaKeys from them.
 * The three versions start as V1 to V3 and are later all overwritten with the same server version.
 */
package com.rensario.crypto.keystore;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.crypto.RsaKeys;

/**
 * Holds the user's three RSA key pairs with their versions and the generated device data.
 * Key parts are base64 encoded strings.
 */
public class RsaKeySet
{

    @SerializedName("rsa1_publicModulus")
    public String rsa1PublicModulus = null;
    @SerializedName("rsa1_publicExponent")
    public String rsa1PublicExponent = null;
    @SerializedName("rsa1_privateModulus")
    public String rsa1PrivateModulus = null;
    @SerializedName("rsa1_privateExponent")
    public String rsa1PrivateExponent = null;
    /**
     * KeyManager.uploadToServer compares this value with the server's VERSION to decide whether to
     * upload.
     */
    @SerializedName("version1")
    private String version1 = null;
    @SerializedName("rsa2_publicModulus")
    public String rsa2PublicModulus = null;
    @SerializedName("rsa2_publicExponent")
    public String rsa2PublicExponent = null;
    @SerializedName("rsa2_privateModulus")
    public String rsa2PrivateModulus = null;
    @SerializedName("rsa2_privateExponent")
    public String rsa2PrivateExponent = null;
    @SerializedName("version2")
    private String version2 = null;
    @SerializedName("rsa3_publicModulus")
    public String rsa3PublicModulus = null;
    @SerializedName("rsa3_publicExponent")
    public String rsa3PublicExponent = null;
    @SerializedName("rsa3_privateModulus")
    public String rsa3PrivateModulus = null;
    @SerializedName("rsa3_privateExponent")
    public String rsa3PrivateExponent = null;
    @SerializedName("version3")
    private String version3 = null;
    /**
     * Holds a verification hash with a timestamp appended, as produced by generateKeys.
     */
    @SerializedName("deviceImei_generated")
    private String deviceImei = null;
    @SerializedName("deviceImsi_generated")
    private String deviceImsi = null;
    /**
     * The XMPP fields and maskingId are carried in the JSON but are only read and written through
     * their accessors here.
     */
    @SerializedName("xmppJid")
    private String xmppJid = null;
    @SerializedName("xmppPassword")
    private String xmppPassword = null;
    @SerializedName("maskingId")
    private String maskingId = null;

    /**
     * Keys missing from the JSON leave their fields null. Null or empty input makes Gson return
     * null.
     */
    public static RsaKeySet fromJson(String json)
    {
        Gson gson = new Gson();
        return gson.fromJson(json, RsaKeySet.class);
    }

    public RsaKeys getRsaKey1()
    {
        // Builds a new RsaKeys from the stored parts on each call, so changing the returned object
        // does not change this set.
        return RsaKeys.fromKeyParts(rsa1PublicExponent, rsa1PublicModulus, rsa1PrivateExponent, rsa1PrivateModulus);
    }

    /**
     * The context is not used. String concatenation turns a null field into the text "null",
     * whereas getDeviceImsi() without arguments returns an empty string.
     */
    public String getDeviceImsi(Context context)
    {
        return "" + deviceImsi;
    }

    /**
     * A null argument leaves the current parts untouched rather than clearing them.
     */
    public void setRsaKey1(RsaKeys rsa)
    {
        if (rsa != null)
        {
            this.rsa1PublicExponent = rsa.getPublicExponentBase64();
            this.rsa1PublicModulus = rsa.getPublicModulusBase64();
            this.rsa1PrivateExponent = rsa.getPrivateExponentBase64();
            this.rsa1PrivateModulus = rsa.getPrivateModulusBase64();
        }
    }

    public void setVersion1(String version1) {
        this.version1 = version1;
    }

    public RsaKeys getRsaKey2()
    {
        return RsaKeys.fromKeyParts(rsa2PublicExponent, rsa2PublicModulus, rsa2PrivateExponent, rsa2PrivateModulus);
    }

    public String getDeviceImei(Context context)
    {
        return "" + deviceImei;
    }

    public void setRsaKey2(RsaKeys rsa)
    {
        if (rsa != null)
        {
            this.rsa2PublicExponent = rsa.getPublicExponentBase64();
            this.rsa2PublicModulus = rsa.getPublicModulusBase64();
            this.rsa2PrivateExponent = rsa.getPrivateExponentBase64();
            this.rsa2PrivateModulus = rsa.getPrivateModulusBase64();
        }
    }

    public void setVersion2(String version2) {
        this.version2 = version2;
    }

    public RsaKeys getRsaKey3()
    {
        return RsaKeys.fromKeyParts(rsa3PublicExponent, rsa3PublicModulus, rsa3PrivateExponent, rsa3PrivateModulus);
    }

    public void setRsaKey3(RsaKeys rsa)
    {
        if (rsa != null)
        {
            this.rsa3PublicExponent = rsa.getPublicExponentBase64();
            this.rsa3PublicModulus = rsa.getPublicModulusBase64();
            this.rsa3PrivateExponent = rsa.getPrivateExponentBase64();
            this.rsa3PrivateModulus = rsa.getPrivateModulusBase64();
        }
    }

    public void setVersion3(String version3) {
        this.version3 = version3;
    }

    public String getVersion1() {
        return version1;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getVersion2() {
        return version2;
    }

    public void setDeviceImsi(String deviceImsi) {
        this.deviceImsi = deviceImsi;
    }

    public String getVersion3() {
        return version3;
    }

    /**
     * Gson leaves out null fields by default, so unset values are absent from the output rather
     * than written as null.
     */
    public String toJson()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getDeviceImei()
    {
        return deviceImei == null ? "" : deviceImei;
    }

    public String getDeviceImsi()
    {
        return deviceImsi == null ? "" : deviceImsi;
    }

    public String getXmppJid()
    {
        return xmppJid;
    }

    public void setXmppJid(String xmppJid)
    {
        this.xmppJid = xmppJid;
    }

    public void setXmppPassword(String xmppPassword)
    {
        this.xmppPassword = xmppPassword;
    }

    /**
     * The value is uppercased with the default locale, and a null argument throws
     * NullPointerException.
     */
    public void setMaskingId(String maskingId)
    {
        this.maskingId = maskingId.toUpperCase();
    }

    public String getXmppPassword()
    {
        return xmppPassword;
    }

    public String getMaskingId()
    {
        return maskingId;
    }
}
