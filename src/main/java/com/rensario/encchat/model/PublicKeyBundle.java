/*
 * Carries three public keys as strings, each split into E, P and N parts, plus a version, all
 * mapped to JSON keys through Gson.
 */
package com.rensario.encchat.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user public keys
 */
@SuppressWarnings("UnusedDeclaration")
public class PublicKeyBundle {

    @SerializedName("PUB1_E")
    public String pub1E;

    @SerializedName("PUB1_P")
    public String pub1P;

    @SerializedName("PUB1_N")
    public String pub1N;

    @SerializedName("PUB2_E")
    public String pub2E;

    @SerializedName("PUB2_P")
    public String pub2P;

    @SerializedName("PUB2_N")
    public String pub2N;

    @SerializedName("PUB3_E")
    public String pub3E;

    @SerializedName("PUB3_P")
    public String pub3P;

    @SerializedName("PUB3_N")
    public String pub3N;

    /**
     * Stays "-1" when the JSON has no VERSION key, because Gson keeps the initializer value.
     */
    @SerializedName("VERSION")
    public String version = "-1";

}
