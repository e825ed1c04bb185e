package com.rensario.encchat.model;

import com.google.gson.annotations.SerializedName;

/**
 * A contact's three public keys (exponent and modulus each), as the KEY_JSON of a contact backup.
 */
public class ContactKeys {
    @SerializedName("PK1_EXP")
    public String pk1Exp;
    @SerializedName("PK1_MOD")
    public String pk1Mod;
    @SerializedName("PK2_EXP")
    public String pk2Exp;
    @SerializedName("PK2_MOD")
    public String pk2Mod;
    @SerializedName("PK3_EXP")
    public String pk3Exp;
    @SerializedName("PK3_MOD")
    public String pk3Mod;

    public ContactKeys(String pk1Exp, String pk1Mod, String pk2Exp, String pk2Mod, String pk3Exp, String pk3Mod) {
        this.pk1Exp = pk1Exp;
        this.pk1Mod = pk1Mod;
        this.pk2Exp = pk2Exp;
        this.pk2Mod = pk2Mod;
        this.pk3Exp = pk3Exp;
        this.pk3Mod = pk3Mod;
    }
}
