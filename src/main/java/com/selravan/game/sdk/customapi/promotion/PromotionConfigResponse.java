/*
 * Parses a successful response body holding one JSON object into a PromotionConfig, available
 * through getData().
 */
package com.selravan.game.sdk.customapi.promotion;

import com.google.gson.Gson;
import com.selravan.game.sdk.customapi.CustomSelravanResponse;
import com.selravan.game.sdk.customapi.model.PromotionConfig;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;

import okhttp3.Response;

public class PromotionConfigResponse extends CustomSelravanResponse {
    private PromotionConfig mData;

    public PromotionConfig getData() {
        return mData;
    }

    /**
     * mData stays null for a non-2xx status, an empty body or unparsable JSON, since every
     * exception is swallowed here.
     */
    @Override
    protected void parseJsonBody() {
        try {
            if (isSuccess() && !SelravanUtil.isEmpty(_body)) {
                Gson gson = new Gson();
                mData = gson.fromJson(_body, PromotionConfig.class);
            }
        } catch (Exception ignored) {
        }
    }

    public PromotionConfigResponse(Response response) throws IOException {
        super(response);
    }
}
