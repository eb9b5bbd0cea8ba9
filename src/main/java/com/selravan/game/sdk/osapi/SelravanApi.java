package com.selravan.game.sdk.osapi;

import com.selravan.game.sdk.SelravanSdk;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/**
 * The HTTP client that the SDK's API requests are sent with.
 */
public final class SelravanApi {

    private SelravanApi() {
    }

    /**
     * Starts a new API session: connections kept from an earlier one are not used again. Run at
     * SDK set-up and at logout, after the user's token has been dropped.
     */
    public static void initialize() {
        // The new pool is set on the shared builder. Only clients built after this call use it,
        // and execute builds one per request.
        SelravanSdk.getDefaultOkHttpClient().connectionPool(new ConnectionPool());
    }

    /**
     * @return the SDK's shared builder, so settings made on it apply to every request
     */
    public static OkHttpClient.Builder getOkHttpClient() {
        return SelravanSdk.getDefaultOkHttpClient();
    }
}
