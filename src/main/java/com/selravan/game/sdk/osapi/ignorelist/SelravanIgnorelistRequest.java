package com.selravan.game.sdk.osapi.ignorelist;

import android.net.Uri;

import com.selravan.game.sdk.osapi.SelravanRequest;

import java.io.IOException;

import okhttp3.Response;

/**
 * osapi ignorelist への HTTP リクエストを実行します。
 */
public final class SelravanIgnorelistRequest extends SelravanRequest<SelravanIgnorelistResponse> {

    /**
     * ユーザ ID
     */
    private String _guid;

    /**
     * プロダクト ID
     */
    private String _pid;

    /**
     * selector
     */
    private String _selector = "@all";

    /**
     * @param secure システム全体で SSL 通信をおこなわないならば false, おこなうならば true を指定します。
     */
    public SelravanIgnorelistRequest(boolean secure) {
        super(secure);
    }

    /**
     * ignorelist/{guid}/{selector}[/{pid}] のパスを組み立てます。
     * @param uriBuilder built endpoint
     */
    @Override
    protected void buildEndpoint(Uri.Builder uriBuilder) {
        // The segments are appended already encoded, so guid, selector and pid go into the path
        // exactly as set.
        uriBuilder.appendEncodedPath("ignorelist");
        // setGuid must be called first; nothing here checks _guid for null.
        uriBuilder.appendEncodedPath(_guid);
        uriBuilder.appendEncodedPath(_selector);
        // With no pid the path ends at the selector, as in ignorelist/{guid}/@all.
        if (_pid != null) {
            uriBuilder.appendEncodedPath(_pid);
        }
    }

    @Override
    protected SelravanIgnorelistResponse getSelravanResponse(Response response) {
        try {
            return new SelravanIgnorelistResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 絞込みおこなうエントリ数を設定するメソッドです。
     * @param count エントリ数
     */
    public void setCount(int count) {
        // Paging values travel as query parameters, unlike guid, selector and pid, which go into
        // the path.
        _parameters.put("count", count);
    }

    /**
     * ユーザ ID を設定する
     * @param guid guid
     */
    public void setGuid(String guid) {
        this._guid = guid;
    }

    /**
     * プロダクト ID を設定する
     * @param pid プロダクト ID
     */
    public void setPid(String pid) {
        this._pid = pid;
    }

    /**
     * selector を設定する
     * @param selector selector
     */
    public void setSelector(String selector) {
        this._selector = selector;
    }

    /**
     * 開始 index を設定するメソッドです。
     * @param startIndex 開始 index の設定
     */
    public void setStartIndex(int startIndex) {
        _parameters.put("startIndex", startIndex);
    }
}
