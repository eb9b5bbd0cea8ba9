/*
 * Address of a user as Gson reads it from an API reply: each field is bound to its JSON key by
 * @SerializedName, and a key the reply lacks leaves its getter returning null.
 */
package com.selravan.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ユーザの住所情報を保持するモデルです。
 */
public class SelravanAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("country")
    private String _country;

    @SerializedName("region")
    private String _region;

    @SerializedName("locality")
    private String _locality;

    @SerializedName("postalCode")
    private String _postalCode;

    public String getCountry() {
        return _country;
    }

    public String getLocality() {
        return _locality;
    }

    public String getPostalCode() {
        return _postalCode;
    }

    public String getRegion() {
        return _region;
    }
}
