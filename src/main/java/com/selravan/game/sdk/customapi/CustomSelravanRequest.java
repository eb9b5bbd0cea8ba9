/*
 * Base class for one HTTP call through OkHttp: a subclass supplies the endpoint URL and wraps the
 * raw Response in its own CustomSelravanResponse type, and execute() builds and sends the request
 * in between. The verb defaults to GET and can be changed with setMethod before execute(). For
 * POST and PUT the _parameters map becomes the JSON body. The call is synchronous and blocks the
 * calling thread until the response arrives.
 */
package com.selravan.game.sdk.customapi;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanApi;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class CustomSelravanRequest<T extends CustomSelravanResponse> {
    private String _method = "GET";
    protected final Map<String, Object> _parameters = new HashMap<>();

    /**
     * Matches the verb ignoring case. POST gets an empty body when there is no JSON, since OkHttp
     * rejects a POST without one; the other three verbs get no body in that case. Any other verb,
     * such as PATCH, throws InvalidParameterException.
     */
    private Request newHttpRequest(String method, String endPointUrl, String json) {

        switch (method.toLowerCase(Locale.ROOT)) {
            case "get":
            case "delete":
            case "put":
                return new Request.Builder()
                        .method(method, !SelravanUtil.isEmpty(json)
                                ? RequestBody.create(json, MediaType.get("application/json")) : null)
                        .url(endPointUrl)
                        .build();

            case "post":
                return new Request.Builder()
                        .method(method, !SelravanUtil.isEmpty(json)
                                ? RequestBody.create(json, MediaType.get("application/json"))
                                : RequestBody.create("", null))
                        .url(endPointUrl)
                        .build();

            default:
                throw new InvalidParameterException();
        }
    }

    protected String buildJsonStringForBody() {
        return SelravanSdk.GsonHelper.toJson(_parameters);
    }

    protected abstract String getEndPoint() throws IOException;

    protected abstract T getCustomSelravanResponse(Response response) throws IOException;

    public final T execute() throws IOException {
        String endPointUrl = getEndPoint();
        Log.d(_method + ":" + endPointUrl);

        String json = "";

        // Only POST and PUT serialize _parameters; GET and DELETE keep the empty string, so
        // newHttpRequest attaches no body.
        if (_method.equalsIgnoreCase("POST") || _method.equalsIgnoreCase("PUT")) {
            json = buildJsonStringForBody();
            Log.d(_method + " json: " + json);
        }

        OkHttpClient.Builder httpClient = SelravanApi.getOkHttpClient();
        Request httpRequest = newHttpRequest(_method, endPointUrl, json);
        Response httpResponse = httpClient.build().newCall(httpRequest).execute();
        return getCustomSelravanResponse(httpResponse);
    }

    /**
     * Only emptiness is checked here; an unsupported verb is accepted and fails later in
     * newHttpRequest during execute().
     */
    public final void setMethod(String method) {
        if (SelravanUtil.isEmpty(method)) {
            throw new InvalidParameterException();
        }

        _method = method;
    }
}
