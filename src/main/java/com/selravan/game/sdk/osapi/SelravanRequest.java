/*
 * Base of the social API requests: a subclass adds its path to the endpoint URI and wraps the
 * reply, and execute does the rest on the calling thread. execute builds the URI from the endpoint
 * config, puts _parameters into a JSON body for POST and PUT or into the query otherwise, signs
 * the finished request with the SDK's OAuthConsumer and sends it with a client built from the
 * shared builder. Parameters must be set before execute, since the query is part of what gets
 * signed.
 */
package com.selravan.game.sdk.osapi;

import android.net.Uri;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.mobileapi.config.OsapiEndpointConfig;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Selravan 向けの OpenSocial API のリクエストの基幹クラスです。リクエストは OAuth で署名して送ります。
 */
public abstract class SelravanRequest<T extends SelravanResponse> {

    private final boolean _secure;
    private String _method = "GET";

    /**
     * GET と DELETE ではクエリ、POST と PUT ではサブクラスが body に使うパラメータです。
     */
    protected final Map<String, Object> _parameters = new HashMap<>();

    /**
     * @param secure true ならば常に https で送ります。false ならばエンドポイントのスキームのままです。
     */
    public SelravanRequest(boolean secure) {
        _secure = secure;
    }

    public void setMethod(String method) {
        // Upper-cased so that "post" still takes the JSON body branch in execute; a null method
        // throws NullPointerException.
        _method = method.toUpperCase(Locale.ROOT);
    }

    /**
     * ベース URI にこのリクエストのパスを追加します。
     */
    protected abstract void buildEndpoint(Uri.Builder uriBuilder);

    protected String buildJsonStringForBody() {
        return SelravanSdk.GsonHelper.toJson(_parameters);
    }

    protected Uri.Builder getBaseUri() {
        OsapiEndpointConfig config = SelravanSdk.getOsapiEndpointConfig();
        return new Uri.Builder()
                .scheme(config.getScheme())
                .encodedAuthority(config.getHost())
                .encodedPath(config.getEndpoint());
    }

    protected abstract T getSelravanResponse(Response response) throws IOException;

    public T execute() throws IOException {
        Uri.Builder uriBuilder = getBaseUri();
        if (_secure) {
            // Only the scheme changes; host and path stay as configured.
            uriBuilder.scheme("https");
        }
        buildEndpoint(uriBuilder);

        RequestBody body = null;
        if (_method.equals("POST") || _method.equals("PUT")) {
            String json = buildJsonStringForBody();
            Log.d(_method + " json: " + json);
            body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        } else {
            // Null values are left out, and lists are sent as one comma-separated value.
            for (Map.Entry<String, Object> entry : _parameters.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                // For example, a value of List.of(1, 2) is sent as the single text "1,2".
                String text = value instanceof Collection
                        ? SelravanUtil.join((Collection<?>) value, ",") : value.toString();
                uriBuilder.appendQueryParameter(entry.getKey(), text);
            }
        }

        String url = uriBuilder.build().toString();
        Log.d(_method + ":" + url);
        // body stays null for every method but POST and PUT.
        Request request = new Request.Builder().url(url).method(_method, body).build();
        request = SelravanSdk.getOAuthConsumer().sign(request);
        // A new client is built for each call, so settings made on the shared builder before this
        // point apply to it.
        Response response = SelravanApi.getOkHttpClient().build().newCall(request).execute();
        return getSelravanResponse(response);
    }
}
