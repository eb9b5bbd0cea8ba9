package com.selravan.game.sdk.osapi.model;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.app.SelravanPaymentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 決済情報を保持するモデルです。
 */
public class SelravanPayment implements Serializable {

    /**
     * 決済の取り消し
     */
    public static final int STATUS_CANCELED = 3;

    /**
     * 購入完了
     */
    public static final int STATUS_COMPLETED = 2;

    /**
     * 有効期限切れ
     */
    public static final int STATUS_EXPIRED = 4;

    /**
     * 未決済
     */
    public static final int STATUS_PUBLISHED = 1;

    /**
     * Serializable, so this field keeps old serialized forms readable; changing it breaks that.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 決済完了後に Selravan から呼び出されるコールバック URL (Required)
     */
    @SerializedName("callbackUrl")
    private String _callbackUrl;

    /**
     * 決済する商品が含まれるカタログ id (Required)
     */
    @SerializedName("catalogVersion")
    private String _catalogVersion;

    /**
     * 決済が実行された日時
     */
    @SerializedName("executedTime")
    private Date _executedTime;

    /**
     * 決済結果のメッセージ
     */
    @SerializedName("message")
    private String _message;

    /**
     * 決済が登録された日時
     */
    @SerializedName("orderedTime")
    private Date _orderedTime;

    /**
     * 決済登録後に生成された ID (Selravan Payment ID)
     */
    @SerializedName("paymentId")
    private String _paymentId;

    /**
     * 決済を実行するユーザの PlayFab ID (Required)
     */
    @SerializedName("playFabId")
    private String _playFabId;

    /**
     * 決済を実行するセッションのチケット (Required)
     */
    @SerializedName("sessionTicket")
    private String _sessionTicket;

    /**
     * 決済完了ページの URL
     */
    @SerializedName("finishPageUrl")
    private String _finishPageUrl = "";

    /**
     * Holds at most one item through setPaymentItem, which clears before adding; Gson may still
     * fill several from JSON.
     */
    @SerializedName("paymentItems")
    private List<SelravanPaymentItem> _paymentItems = new ArrayList<>(1);

    /**
     * 決済のステータス
     * <table>
     * <thead>
     * <tr>
     * <th>数値</th>
     * <th>意味</th>
     * <th>処理内容</th>
     * </tr>
     * </thead>
     * <tbody>
     * <tr>
     * <th>1</th>
     * <td>PUBLISHED</td>
     * <td>発行状態</td>
     * </tr>
     * <tr>
     * <th>2</th>
     * <td>COMPLETED</td>
     * <td>支払い完了済み: 購入処理を実行</td>
     * </tr>
     * <tr>
     * <th>3</th>
     * <td>CANCELED</td>
     * <td>その他機能で決済キャンセルされた場合のステータス</td>
     * </tr>
     * <tr>
     * <th>4</th>
     * <td>EXPIRED</td>
     * <td>有効期限切れ</td>
     * </tr>
     * </tbody>
     * </table>
     */
    @SerializedName("status")
    private int _status;

    /**
     * ストアで使われるストア id (Required)
     */
    @SerializedName("storeId")
    private String _storeId;

    /**
     * URL opened by openTransactionDialog; no setter exists, so only deserialization sets it.
     */
    @SerializedName("transactionUrl")
    private String _transactionUrl;

    /**
     * 決済したユーザ id
     */
    @SerializedName("userId")
    private String _userId;

    /**
     * カタログ id
     *
     * @return カタログ id
     */
    public String getCatalogVersion() {
        return _catalogVersion;
    }

    /**
     * 決済が実行された日時を返します。
     *
     * @return 日時
     */
    public Date getExecutedTime() {
        return _executedTime;
    }

    public String getMessage() {
        return _message;
    }

    /**
     * 決済が登録された日時を返します。
     *
     * @return 日時
     */
    public Date getOrderedTime() {
        return _orderedTime;
    }

    /**
     * 決済登録後に生成された ID (Selravan Payment ID)
     *
     * @return id
     */
    public String getPaymentId() {
        return _paymentId;
    }

    public SelravanPaymentItem getPaymentItem() {
        // Returns the first item only, or null when the list is empty.
        return (_paymentItems.isEmpty()) ? null : _paymentItems.get(0);
    }

    /**
     * 決済を実行するユーザの PlayFab ID を返します。
     *
     * @return PlayFab ID
     */
    public String getPlayFabId() {
        return _playFabId;
    }

    /**
     * PlayFab セッションのトークンを返します。
     *
     * @return トークン
     */
    public String getSessionTicket() {
        return _sessionTicket;
    }

    /**
     * 決済のステータスを返します。
     *
     * @return ステータス
     */
    public int getStatus() {
        return _status;
    }

    /**
     * ストアで使われるストア id
     *
     * @return ストア id
     */
    public String getStoreId() {
        return _storeId;
    }

    /**
     * 決済したユーザ id を返します。
     *
     * @return id
     */
    public String getUserId() {
        return _userId;
    }

    /**
     * transactionUrl を表示する決済画面を開きます。
     *
     * @param context 起動元の Context
     */
    public void openTransactionDialog(Context context) {

        // A null _transactionUrl throws NullPointerException here, and an empty one throws
        // RuntimeException; only a non-empty value starts the activity.
        if (!_transactionUrl.isEmpty()) {
            Intent intent = new Intent(context, SelravanPaymentActivity.class);
            // The activity reads the URL from the "URL" extra, so the key must match there.
            intent.putExtra("URL", _transactionUrl);
            context.startActivity(intent);
        } else {
            throw new RuntimeException("transactionUrl is empty.");
        }
    }

    /**
     * 決済完了後に Selravan から呼び出されるコールバック URL
     *
     * @param callbackUrl コールバック URL
     */
    public void setCallbackUrl(String callbackUrl) {
        this._callbackUrl = callbackUrl;
    }

    /**
     * 決済する商品が含まれるカタログ id
     *
     * @param catalogVersion カタログ id
     */
    public void setCatalogVersion(String catalogVersion) {
        this._catalogVersion = catalogVersion;
    }

    public void setMessage(String message) {
        this._message = message;
    }


    /**
     * 支払うアイテムを設定します。
     *
     * @param item 支払うアイテム
     */
    public void setPaymentItem(SelravanPaymentItem item) {
        // Replacing rather than appending keeps the list at exactly one item.
        _paymentItems.clear();
        _paymentItems.add(item);
    }

    /**
     * 決済を実行するユーザの PlayFab ID
     *
     * @param playFabId PlayFab ID
     */
    public void setPlayFabId(String playFabId) {
        this._playFabId = playFabId;
    }

    /**
     * PlayFab セッションのトークン
     *
     * @param sessionTicket トークン
     */
    public void setSessionTicket(String sessionTicket) {
        _sessionTicket = sessionTicket;
    }

    /**
     * ストアで使われるストア id
     *
     * @param storeId ストア id
     */
    public void setStoreId(String storeId) {
        this._storeId = storeId;
    }
}
