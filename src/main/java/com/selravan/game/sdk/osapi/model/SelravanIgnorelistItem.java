/*
 * One Ignorelist entry read by Gson from an API reply: an id and an ignorelistId, each null where
 * the reply lacks that key.
 */
package com.selravan.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Ignorelist のエントリを保持するモデルです。
 */
public class SelravanIgnorelistItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String _id;

    @SerializedName("ignorelistId")
    private String _ignorelistId;

    public String getId() {
        return _id;
    }

    public String getIgnorelistId() {
        return _ignorelistId;
    }
}
