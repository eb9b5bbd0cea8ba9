/*
 * Base for typed HTTP results: the constructor reads the status and the whole body, keeps the body
 * text as the error message when the status is not 2xx, then calls the subclass's parseJsonBody.
 */
package com.selravan.game.sdk.customapi;

import com.selravan.game.sdk.util.Log;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class CustomSelravanResponse {
    protected int _responseCode;
    protected String _errorMessage;
    protected String _body = "";

    public final String getErrorMessage() {
        return _errorMessage;
    }

    public final int getResponseCode() {
        return _responseCode;
    }

    public final boolean isSuccess() {
        return (_responseCode >= 200 && _responseCode < 300);
    }

    protected abstract void parseJsonBody();

    /**
     * parseJsonBody runs inside this constructor, before subclass field initializers, so a
     * subclass field given an initial value would overwrite what parsing stored.
     */
    public CustomSelravanResponse(Response response) throws IOException {
        _responseCode = response.code();
        Log.d("Response Code: " + _responseCode);

        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            _body = responseBody.string();
        }

        Log.d("json: " + _body);

        if (!isSuccess()) {
            _errorMessage = _body;
        }

        parseJsonBody();
    }
}
