package com.selravan.game.sdk.osapi.ignorelist;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanResponse;
import com.selravan.game.sdk.osapi.model.SelravanIgnorelistItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * osapi ignorelist の Response を個別ハンドリングするための API 向けレスポンスオブジェクトです。
 */
public final class SelravanIgnorelistResponse extends SelravanResponse {

    /**
     * Response Body の JSON 配列を parse するためのオブジェクトです。
     */
    private static class JsonListObject extends JsonParserObject {

        /**
         * 取得した Ignorelist entry
         */
        @SerializedName("entry")
        private List<SelravanIgnorelistItem> mEntries;

        /**
         * 取得したエントリを List で返します。
         * @return 取得したエントリの List
         */
        public List<SelravanIgnorelistItem> getEntries() {
            return mEntries;
        }
    }

    /**
     * Response body の JSON オブジェクトを parse するためのオブジェクトです。
     */
    private static class JsonObject extends JsonParserObject {

        /**
         * 取得した Ignorelist entry
         */
        private List<SelravanIgnorelistItem> mEntries;

        /**
         * 取得した entry
         */
        @SerializedName("entry")
        private SelravanIgnorelistItem mEntry;

        /**
         * A single-object "entry" is wrapped in a one-element list so both body shapes give the
         * same list type; with no entry this returns null.
         */
        public List<SelravanIgnorelistItem> getEntries() {
            if (mEntry != null) {
                mEntries = new ArrayList<>();
                mEntries.add(mEntry);
            }
            return mEntries;
        }
    }

    /**
     * 取得した Ignorelist のエントリ
     */
    private List<SelravanIgnorelistItem> _ignoreList;

    /**
     * 1 ページに含むエントリ数
     */
    private int _itemsPerPage;

    /**
     * エントリ総数 (entry を含まない Response では -1)
     */
    private int _totalResults;

    /**
     * @param response Response オブジェクト
     * @throws IOException レスポンスの body の読み込みに失敗する場合にスローされます。
     */
    public SelravanIgnorelistResponse(final Response response) throws IOException {
        super(response);
    }

    /**
     * Ignorelist のエントリを返します。
     * @return Ignorelist のエントリ
     */
    public List<SelravanIgnorelistItem> getIgnorelist() {
        return _ignoreList;
    }

    /**
     * 1 ページに含むエントリ数
     * @return 1 ページに含むエントリ数
     */
    public int getItemsPerPage() {
        return _itemsPerPage;
    }

    /**
     * エントリの総数を返します。
     * @return エントリの総数
     */
    public int getTotalResults() {
        return _totalResults;
    }

    /**
     * This runs from the superclass constructor before this class's field initializers, so the
     * fields it sets have no initializer that would overwrite what it read.
     */
    @Override
    protected void parseJsonBody() {
        // Always a non-null list, left empty on failure or when no entry is present.
        _ignoreList = new ArrayList<>();
        _totalResults = -1;
        if (isSuccess() && hasEntryElement(_body)) {
            // The array form and the object form need different Gson targets, since "entry" is a
            // list in one and a single item in the other.
            if (isEntryList(_body)) {
                JsonListObject jsonParseObject = SelravanSdk.GsonHelper.fromJson(_body, JsonListObject.class);
                _totalResults = jsonParseObject.getTotalResults();
                _itemsPerPage = jsonParseObject.getItemsPerPage();
                if (jsonParseObject.getEntries() != null) {
                    _ignoreList.addAll(jsonParseObject.getEntries());
                }
            } else {
                JsonObject jsonParseObject = SelravanSdk.GsonHelper.fromJson(_body, JsonObject.class);
                _totalResults = jsonParseObject.getTotalResults();
                _itemsPerPage = jsonParseObject.getItemsPerPage();
                if (jsonParseObject.getEntries() != null) {
                    _ignoreList.addAll(jsonParseObject.getEntries());
                }
            }
        }
    }
}
