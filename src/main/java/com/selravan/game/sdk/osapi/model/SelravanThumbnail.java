/*
 * Thumbnail data read by Gson from an API reply: an id and a thumbnailUrl, each null where the
 * reply lacks that key.
 */
package com.selravan.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * サムネイル画像の情報を保持するモデルです。
 */
public class SelravanThumbnail implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String _id;

    @SerializedName("thumbnailUrl")
    private String _thumbnailUrl;

    public String getId() {
        return _id;
    }

    public String getThumbnailUrl() {
        return _thumbnailUrl;
    }
}
