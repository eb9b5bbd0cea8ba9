package com.selravan.game.sdk.util;

/**
 * The SDK's log, written to android.util.Log under one tag.
 */
public final class Log {
    public static final String TAG = "SelravanSdk";

    private Log() {
    }

    public static void d(String message) {
        // String.valueOf writes a null message as the text "null".
        android.util.Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
