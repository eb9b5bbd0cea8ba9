package com.selravan.game.sdk.osapi.thumbnail;

import android.net.Uri;

import com.selravan.game.sdk.osapi.SelravanRequest;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.List;

import okhttp3.Response;

/**
 * An object representing a Selravan thumbnail request.
 */
public final class SelravanThumbnailRequest extends SelravanRequest<SelravanThumbnailResponse> {
    public static final String SIZE_SMALL = "small";
    public static final String SIZE_NORMAL = "normal";
    public static final String SIZE_LARGE = "large";
    public static final String SIZE_HUGE = "huge";

    private String _appId = "@app";
    /**
     * Must be set through setPid before the endpoint is built; join would fail on null.
     */
    private List<String> _pid;

    public SelravanThumbnailRequest(boolean secure) {
        super(secure);
    }

    /**
     * Gets the size of the thumbnail.
     *
     * @return size of the thumbnail
     * @see SelravanThumbnailRequest#SIZE_SMALL
     * @see SelravanThumbnailRequest#SIZE_NORMAL
     * @see SelravanThumbnailRequest#SIZE_LARGE
     * @see SelravanThumbnailRequest#SIZE_HUGE
     */
    public String getSize() {
        return (String) _parameters.get("size");
    }

    /**
     * Sets the appId.
     *
     * @param appId appId
     */
    public void setAppId(String appId) {
        _appId = appId;
    }

    /**
     * Sets the ids of the requested thumbnails.
     *
     * @param pid list of ids, must not be null
     */
    public void setPid(List<String> pid) {
        if (null == pid) {
            // Null is rejected here because buildEndpoint joins the list unconditionally.
            throw new InvalidParameterException();
        }
        _pid = pid;
    }

    /**
     * Sets the size of the thumbnail.
     *
     * @param size size of the thumbnail
     * @see SelravanThumbnailRequest#SIZE_SMALL
     * @see SelravanThumbnailRequest#SIZE_NORMAL
     * @see SelravanThumbnailRequest#SIZE_LARGE
     * @see SelravanThumbnailRequest#SIZE_HUGE
     */
    public void setSize(String size) {
        _parameters.put("size", size);
    }

    /**
     * Builds thumbnail/{appId}/{id1,id2,...}; e.g. ids ["a","b"] give the segment "a,b".
     */
    @Override
    protected void buildEndpoint(Uri.Builder b) {
        b.appendPath("thumbnail");
        b.appendEncodedPath(_appId);
        // Ids are joined unescaped, so they must already be URL-safe.
        b.appendEncodedPath(SelravanUtil.join(_pid, ","));
    }

    @Override
    protected SelravanThumbnailResponse getSelravanResponse(Response response) {
        try {
            return new SelravanThumbnailResponse(response);
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
