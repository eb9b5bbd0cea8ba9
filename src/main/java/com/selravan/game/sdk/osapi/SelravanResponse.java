package com.selravan.game.sdk.osapi;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.util.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Selravan 向けの OpenSocial API のレスポンスをハンドリングするための基幹クラスです。
 */
public abstract class SelravanResponse {

    /**
     * JSON 形式の Response の body に対する Parser の抽象クラスです。
     */
    public static abstract class JsonParserObject {

        /**
         * 1 ページに含むエントリ数
         */
        @SerializedName("itemsPerPage")
        private int _itemsPerPage;

        /**
         * 取得を開始したエントリの順番 (0 からカウント)
         */
        @SerializedName("startIndex")
        private int _startIndex;

        /**
         * エントリ総数
         */
        @SerializedName("totalResults")
        private int _totalResults;

        protected JsonParserObject() {
        }

        /**
         * 1 ページに含むエントリ数を返します。
         * @return 1 ページに含むエントリ数
         */
        public int getItemsPerPage() {
            return _itemsPerPage;
        }

        /**
         * 取得を開始したエントリの順番 (0 からカウント) を返します。
         * @return 取得を開始したエントリの順番 (0 からカウント)
         */
        public int getStartIndex() {
            return _startIndex;
        }

        /**
         * エントリの総数を返します。
         * @return エントリの総数
         */
        public int getTotalResults() {
            return _totalResults;
        }
    }

    /**
     * Response の body
     */
    protected String _body = "";

    /**
     * エラーメッセージ
     */
    protected String _errorMessage;

    /**
     * Response の HTTP ステータスコード
     */
    protected int _responseCode;

    /**
     * Response オブジェクトからビルドします。
     * @param response OKhttp3 の Response
     * @throws IOException Response の Body の読み込みに失敗した場合にスローされます。
     */
    public SelravanResponse(final Response response) throws IOException {
        // The status code is stored before anything else because isSuccess, which both the error
        // branch and subclass parsers rely on, reads it.
        _responseCode = response.code();
        Log.d("Response Code: " + _responseCode);

        ResponseBody rBody = response.body();
        if (rBody != null) {
            // string() reads the whole body at once and can only be called once per response; a
            // missing body leaves _body as the empty string, never null.
            _body = rBody.string();
        }
        Log.d("json: " + _body);

        // On a non-2xx status the raw body becomes the error message; on success _errorMessage
        // stays null.
        if (!isSuccess()) {
            _errorMessage = _body;
        }

        // Runs last, so subclass parsers see both _body and _responseCode already set, but
        // subclass field initializers have not run yet.
        parseJsonBody();
    }

    /**
     * Response body の parse 処理を実行します。
     * <p>UI スレッドで処理時間が掛かってしまう場合、子クラスはこのメソッドで処理をせずに
     * コンストラクタメソッド (または setter や getter の呼び出されるタイミング別メソッド) で処理をおこなうのが良いでしょう。</p>
     */
    protected abstract void parseJsonBody();

    public final String getErrorMessage() {
        return _errorMessage;
    }

    /**
     * Response の HTTP ステータスコードを返します。
     * @return HTTP ステータスコード
     */
    public final int getResponseCode() {
        return _responseCode;
    }

    /**
     * Response body に entry エレメントが含まれるかチェックします。
     * @return entry エレメントを含む場合は true、それ以外は false を返します。
     */
    @SuppressWarnings("SameParameterValue")
    protected final boolean hasEntryElement(String body) {
        // A plain substring test on the raw text: it assumes no whitespace after the colon and
        // also matches "entry" nested anywhere in the body.
        return (body.contains("\"entry\":[") || body.contains("\"entry\":{"));
    }

    /**
     * Response body の entry エレメントが配列を含むかチェックします。
     * @return 配列を含む場合は true、そうでなければ false を返します。
     */
    protected final boolean isEntryList(String body) {
        return body.contains("\"entry\":[");
    }

    /**
     * Response のステータスコードが 200 番台の場合、処理は成功しているので true、それ以外は false となります。
     * @return Response のステータスコードが 200 番台の場合は true、それ以外は false
     */
    public boolean isSuccess() {
        // Integer division maps 200..299 to 2, so for example 204 counts as success and 304 does
        // not.
        return (_responseCode / 100) == 2;
    }
}
