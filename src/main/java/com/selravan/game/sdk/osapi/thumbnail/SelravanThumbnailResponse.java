/*
 * Turns a thumbnail response body into a list of thumbnails by reading its entry array through a
 * private Gson shape; the paging totals held by the base parser shape are not copied out.
 */
package com.selravan.game.sdk.osapi.thumbnail;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanResponse;
import com.selravan.game.sdk.osapi.model.SelravanThumbnail;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

/**
 * An object representing a Selravan thumbnail response.
 */
public final class SelravanThumbnailResponse extends SelravanResponse {

    private List<SelravanThumbnail> _thumbnailList;

    public SelravanThumbnailResponse(Response response) throws IOException {
        super(response);
    }

    /**
     * Gets the Selravan thumbnails.
     *
     * @return list of selravanThumbnails
     */
    public List<SelravanThumbnail> getThumbnails() {
        return _thumbnailList;
    }

    @Override
    protected void parseJsonBody() {
        // Unlike the people response, nothing is set when the request fails or has no entry, so
        // getThumbnails then returns null.
        if (isSuccess() && hasEntryElement(_body)) {
            JsonObject responseObj = SelravanSdk.GsonHelper.fromJson(_body, JsonObject.class);
            _thumbnailList = responseObj.getEntry();
        }
    }

    private static class JsonObject extends SelravanResponse.JsonParserObject {

        @SerializedName("entry")
        private List<SelravanThumbnail> _entry;

        /**
         * Entry is mapped as an array only.
         */
        public List<SelravanThumbnail> getEntry() {
            return _entry;
        }
    }
}
