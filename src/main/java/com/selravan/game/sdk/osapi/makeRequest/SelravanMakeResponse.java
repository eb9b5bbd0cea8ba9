/*
 * Takes a successful makeRequest reply, drops any text before its first "{", and parses it with
 * Gson as an object whose values are themselves objects. From the first inner object it keeps the
 * "body" string and the numeric "rc". For a non-2xx reply nothing is parsed, so both getters
 * return null and 0.
 */
package com.selravan.game.sdk.osapi.makeRequest;

import com.google.gson.reflect.TypeToken;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;

/**
 * makeRequest の Response を個別ハンドリングするための API 向けレスポンスオブジェクトです。
 */
public final class SelravanMakeResponse extends SelravanResponse {

    /**
     * リクエスト先からのレスポンス body (makeRequest のあとに取得できる .body)
     */
    private String _destinationResponseBody;

    /**
     * リクエスト先からのレスポンスコード (makeRequest のあとに取得できる .rc)
     */
    private int _destinationResponseCode;

    /**
     * @param response Response オブジェクト
     * @throws IOException レスポンスの body の読み込みに失敗する場合にスローされます。
     */
    public SelravanMakeResponse(final Response response) throws IOException {
        super(response);
    }

    /**
     * makeRequest のあとに取得できる body の JSON 文字列を返します。
     * @return リクエスト先からのレスポンス body
     */
    public final String getDestinationResponseBody() {
        return _destinationResponseBody;
    }

    /**
     * リクエスト先からのレスポンスコードを取得したい場合に JSON の rc エレメント値を返します。
     * @return リクエスト先からのレスポンスコード
     */
    public final int getDestinationResponseCode() {
        return _destinationResponseCode;
    }

    @Override
    protected void parseJsonBody() {
        if (isSuccess()) {
            // Anything before the first "{" is cut off, and the trimmed text replaces _body, so
            // later readers of _body see only the JSON part.
            int index = _body.indexOf("{");
            _body = _body.substring(index);
            Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
            }.getType();
            HashMap<String, HashMap<String, Object>> responseHashMap = SelravanSdk.GsonHelper.fromJson(_body, type);

            Set<Map.Entry<String, HashMap<String, Object>>> entrySet = responseHashMap.entrySet();
            if (entrySet.isEmpty()) {
                return;
            }
            // Only the first entry is used, in HashMap iteration order, which is the sole entry
            // when the reply has one key.
            HashMap<String, Object> firstEntryHash = entrySet.iterator().next().getValue();
            if (firstEntryHash == null) {
                return;
            }

            _destinationResponseBody = (String) firstEntryHash.get("body");

            // Gson turns untyped JSON numbers into Double, so {"k":{"rc":200}} gives 200.0 and
            // then 200. A missing "rc" gives 0.
            Double rc = (Double) firstEntryHash.get("rc");
            _destinationResponseCode = (rc != null) ? rc.intValue() : 0;
        }
    }
}
