/*
 * Holds one contact's key material as base64 strings: a masking ID, a main public key pair, an
 * identity pair, two more numbered pairs, a version string and three spare text fields. The
 * SerializedName annotations fix the JSON names Gson uses for each field, which toString relies
 * on. Every field starts as null, and null means "not set". merge uses this to overlay only the
 * fields a newer source actually carries, so a partial object built with the short constructor can
 * update a full stored one. KeyringHelper fills these objects from server replies and reads them
 * back to rebuild RSA keys.
 */
package com.rensario.crypto.keystore;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.rensario.encchat.util.AppLogger;

public class KeyringObject {

    /**
     * Contact ID. merge never copies it, so it keeps identifying the record being updated.
     */
    @SerializedName("JID")                  private String jid                  = null;
    @SerializedName("MASKINGID")            private String maskingId            = null;
    /**
     * Exponent and modulus read by KeyringHelper.getEncryptionRsa for a contact.
     */
    @SerializedName("PUBKEY_EXP")           private String pubKeyExp            = null;
    @SerializedName("PUBKEY_MOD")           private String pubKeyMod            = null;
    /**
     * Pair read by KeyringHelper.getIdentityRsa for a contact.
     */
    @SerializedName("IDEN_PUBKEY_EXP")      private String idenPubKeyExp        = null;
    @SerializedName("IDEN_PUBKEY_MOD")      private String idenPubKeyMod        = null;
    /**
     * A null or empty version makes getEncryptionRsa ignore the stored main pair and fetch from
     * the server.
     */
    @SerializedName("PUBKEY_VERSION")       private String pubKeyVersion        = null;
    @SerializedName("PUBKEY2_EXP")          private String pubKey2Exp           = null;
    @SerializedName("PUBKEY2_MOD")          private String pubKey2Mod           = null;
    @SerializedName("PUBKEY3_EXP")          private String pubKey3Exp           = null;
    @SerializedName("PUBKEY3_MOD")          private String pubKey3Mod           = null;
    @SerializedName("OTHER1")               private String other1               = null;
    @SerializedName("OTHER2")               private String other2               = null;
    @SerializedName("OTHER3")               private String other3               = null;

    /**
     * Sets only jid, masking ID, the main pair and the version, leaving every other field null.
     * Merged into another object, it therefore changes just those last four fields.
     */
    public KeyringObject (String p_jid,
                          String p_maskingId,
                          String p_pubKeyExp,
                          String p_pubKeyMod,
                          String p_pubKeyVersion) {
        setJid(p_jid);
        setMaskingId(p_maskingId);

        setPubKeyExp(p_pubKeyExp);
        setPubKeyMod(p_pubKeyMod);
        setPubKeyVersion(p_pubKeyVersion);
    }

    /**
     * All fourteen parameters are Strings, so a swapped argument still compiles. KeyringHelper
     * depends on exactly this order to place each key part in its slot.
     */
    public KeyringObject(String p_jid,
                         String p_maskingId,
                         String p_pubKeyExp,
                         String p_pubKeyMod,
                         String p_idenPubKeyExp,
                         String p_idenPubKeyMod,
                         String p_pubKeyVersion,
                         String p_pubKey2Exp,
                         String p_pubKey2Mod,
                         String p_pubKey3Exp,
                         String p_pubKey3Mod,
                         String p_other1,
                         String p_other2,
                         String p_other3) {
        setAll(p_jid,
                p_maskingId,
                p_pubKeyExp,
                p_pubKeyMod,
                p_idenPubKeyExp,
                p_idenPubKeyMod,
                p_pubKeyVersion,
                p_pubKey2Exp,
                p_pubKey2Mod,
                p_pubKey3Exp,
                p_pubKey3Mod,
                p_other1,
                p_other2,
                p_other3
        );
    }

    /**
     * Parameter order matches the full constructor one for one, and each field is assigned through
     * its setter.
     */
    private void setAll(String p_jid,
                        String p_maskingId,
                        String p_pubKeyExp,
                        String p_pubKeyMod,
                        String p_idenPubKeyExp,
                        String p_idenPubKeyMod,
                        String p_pubKeyVersion,
                        String p_pubKey2Exp,
                        String p_pubKey2Mod,
                        String p_pubKey3Exp,
                        String p_pubKey3Mod,
                        String p_other1,
                        String p_other2,
                        String p_other3
    ) {
        setJid(p_jid);
        setMaskingId(p_maskingId);
        setPubKeyExp(p_pubKeyExp);
        setPubKeyMod(p_pubKeyMod);
        setIdenPubKeyExp(p_idenPubKeyExp);
        setIdenPubKeyMod(p_idenPubKeyMod);
        setPubKeyVersion(p_pubKeyVersion);
        setPubKey2Exp(p_pubKey2Exp);
        setPubKey2Mod(p_pubKey2Mod);
        setPubKey3Exp(p_pubKey3Exp);
        setPubKey3Mod(p_pubKey3Mod);
        setOther1(p_other1);
        setOther2(p_other2);
        setOther3(p_other3);
    }

    public String getJid() {
        return jid;
    }

    /**
     * Copies each non-null field of the source over this object's value and leaves the target's
     * value when the source field is null. A field can therefore be overwritten, even with an
     * empty string, but never cleared. Example: a target with version "2" merged with a source
     * holding only pubKeyExp "X" ends with pubKeyExp "X" and version still "2". jid is not copied,
     * and a null source throws NullPointerException at the first getter.
     */
    public void merge(KeyringObject p_tempSource) {
        String value;
        value = p_tempSource.getMaskingId();
        if(null != value) {
            setMaskingId(value);
        }

        value = p_tempSource.getPubKeyExp();
        if(null != value) {
            setPubKeyExp(value);
        }

        value = p_tempSource.getPubKeyMod();
        if(null != value) {
            setPubKeyMod(value);
        }

        value = p_tempSource.getIdenPubKeyExp();
        if(null != value) {
            setIdenPubKeyExp(value);
        }

        value = p_tempSource.getIdenPubKeyMod();
        if(null != value) {
            setIdenPubKeyMod(value);
        }

        value = p_tempSource.getPubKeyVersion();
        if(null != value) {
            setPubKeyVersion(value);
        }

        value = p_tempSource.getPubKey2Exp();
        if(null != value) {
            setPubKey2Exp(value);
        }

        value = p_tempSource.getPubKey2Mod();
        if(null != value) {
            setPubKey2Mod(value);
        }

        value = p_tempSource.getPubKey3Exp();
        if(null != value) {
            setPubKey3Exp(value);
        }

        value = p_tempSource.getPubKey3Mod();
        if(null != value) {
            setPubKey3Mod(value);
        }

        value = p_tempSource.getOther1();
        if(null != value) {
            setOther1(value);
        }

        value = p_tempSource.getOther2();
        if(null != value) {
            setOther2(value);
        }

        value = p_tempSource.getOther3();
        if(null != value) {
            setOther3(value);
        }
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMaskingId() {
        return maskingId;
    }

    public void setMaskingId(String maskingId) {
        this.maskingId = maskingId;
    }

    public String getPubKeyExp() {
        return pubKeyExp;
    }

    public void setPubKeyExp(String pubKeyExp) {
        this.pubKeyExp = pubKeyExp;
    }

    public String getPubKeyMod() {
        return pubKeyMod;
    }

    public void setPubKeyMod(String pubKeyMod) {
        this.pubKeyMod = pubKeyMod;
    }

    public String getIdenPubKeyExp() {
        return idenPubKeyExp;
    }

    public void setIdenPubKeyExp(String idenPubKeyExp) {
        this.idenPubKeyExp = idenPubKeyExp;
    }

    public String getIdenPubKeyMod() {
        return idenPubKeyMod;
    }

    public void setIdenPubKeyMod(String idenPubKeyMod) {
        this.idenPubKeyMod = idenPubKeyMod;
    }

    public String getOther1() {
        return other1;
    }

    public void setOther1(String other1) {
        this.other1 = other1;
    }

    public String getOther2() {
        return other2;
    }

    public void setOther2(String other2) {
        this.other2 = other2;
    }

    public String getOther3() {
        return other3;
    }

    public void setOther3(String other3) {
        this.other3 = other3;
    }

    public String getPubKeyVersion() {
        return pubKeyVersion;
    }

    public void setPubKeyVersion(String pubKeyVersion) {
        this.pubKeyVersion = pubKeyVersion;
    }

    public String getPubKey2Exp() {
        return pubKey2Exp;
    }

    public void setPubKey2Exp(String pubKey2Exp) {
        this.pubKey2Exp = pubKey2Exp;
    }

    public String getPubKey2Mod() {
        return pubKey2Mod;
    }

    public void setPubKey2Mod(String pubKey2Mod) {
        this.pubKey2Mod = pubKey2Mod;
    }

    public String getPubKey3Exp() {
        return pubKey3Exp;
    }

    public void setPubKey3Exp(String pubKey3Exp) {
        this.pubKey3Exp = pubKey3Exp;
    }

    public String getPubKey3Mod() {
        return pubKey3Mod;
    }

    public void setPubKey3Mod(String pubKey3Mod) {
        this.pubKey3Mod = pubKey3Mod;
    }

    @Override
    public String toString() {
        String krypto;
        try {
            // Serialises all fields under their SerializedName keys. If Gson fails, the failure is
            // logged and Object.toString is used instead.
            krypto = (new Gson()).toJson(this);
        } catch (Exception e) {
            AppLogger.logError("KryptoKeyringObject", "toString:e:" + e);
            krypto = super.toString();
        }
        return krypto;
    }
}
