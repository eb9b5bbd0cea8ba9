/*
 * Serializable Gson model for one item in a payment, holding its identity, display text, image and
 * price. SelravanPayment keeps it as the only entry of its paymentItems list. The quantity field
 * starts at 1 and has no accessor here, so JSON without "quantity" leaves it at 1.
 */
package com.selravan.game.sdk.osapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ユーザの購入商品情報を保持するモデルです。
 */
public class SelravanPaymentItem implements Serializable {

    /**
     * Java serialization compares this value when reading an object back, so keeping it fixed lets
     * instances written by earlier builds still load if the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * アイテムの説明
     */
    @SerializedName("description")
    private String _description;

    /**
     * アイテムのイメージ URL
     */
    @SerializedName("imageUrl")
    private String _imageUrl;

    /**
     * アイテムの ID
     */
    @SerializedName("itemId")
    private String _itemId;

    @SerializedName("itemName")
    private String _itemName;

    /**
     * アイテムの個数
     */
    @SerializedName("quantity")
    private int _quantity = 1;

    /**
     * アイテムの値段
     */
    @SerializedName("unitPrice")
    private int _unitPrice;

    /**
     * アイテムの説明
     *
     * @return アイテムの説明
     */
    public String getDescription() {
        return _description;
    }

    /**
     * アイテムのイメージ URL
     *
     * @return イメージ URL
     */
    public String getImageUrl() {
        return _imageUrl;
    }

    /**
     * アイテムの ID
     *
     * @return アイテムの Id
     */
    public String getItemId() {
        return _itemId;
    }

    public String getItemName() {
        return _itemName;
    }

    /**
     * アイテムの値段
     *
     * @return アイテムの値段
     */
    public int getUnitPrice() {
        return _unitPrice;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setImageUrl(String imageUrl) {
        this._imageUrl = imageUrl;
    }

    public void setItemId(String itemId) {
        this._itemId = itemId;
    }

    public void setItemName(String itemName) {
        this._itemName = itemName;
    }

    /**
     * アイテム値段
     *
     * @param unitPrice 値段
     */
    public void setUnitPrice(int unitPrice) {
        // The price is stored as given, with no check for zero or negative values.
        _unitPrice = unitPrice;
    }
}
