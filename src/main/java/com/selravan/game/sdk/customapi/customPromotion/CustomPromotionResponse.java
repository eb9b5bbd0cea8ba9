/*
 * Turns a successful response body holding a JSON array into a list of CustomPromotion objects,
 * read through getData().
 */
package com.selravan.game.sdk.customapi.customPromotion;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selravan.game.sdk.customapi.CustomSelravanResponse;
import com.selravan.game.sdk.customapi.model.CustomPromotion;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;

public class CustomPromotionResponse extends CustomSelravanResponse {
    private List<CustomPromotion> mData;

    public List<CustomPromotion> getData() {
        return mData;
    }

    /**
     * Leaves mData null for a non-2xx status, an empty body or JSON that Gson cannot parse; every
     * exception is swallowed, so callers must check getData() for null.
     */
    @Override
    protected void parseJsonBody() {
        try {
            if (isSuccess() && !SelravanUtil.isEmpty(_body)) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the generic element type so Gson builds
                // CustomPromotion objects.
                Type collectionType = new TypeToken<List<CustomPromotion>>() {
                }.getType();
                mData = gson.fromJson(_body, collectionType);
            }
        } catch (Exception ignored) {
        }
    }

    public CustomPromotionResponse(Response response) throws IOException {
        super(response);
    }
}
