/*
 * Describes one download for DownloadClient: the source URL, a fixed file name, the full path that
 * DownloadClient fills in once it knows the directory, and the listener that receives the outcome.
 */
package com.selravan.game.sdk.download;

public class DownloadRequest {
    private String _url;
    private String _fileName;
    private String _filePath;
    private DownloadRequestListener _listener;

    public String getFileName() {
        return _fileName;
    }

    public String getFilePath() {
        return _filePath;
    }

    public DownloadRequestListener getListener() {
        return _listener;
    }

    public String getUrl() {
        return _url;
    }

    public void setFilePath(String filePath) {
        this._filePath = filePath;
    }

    public void setListener(DownloadRequestListener listener) {
        this._listener = listener;
    }

    /**
     * Setting the URL also fixes the file name to tmp.apk, so setUrl must be called before the
     * request is passed to startDownload.
     */
    public void setUrl(String url) {
        this._url = url;
        this._fileName = "tmp.apk";
    }

    public interface DownloadRequestListener {
        void onDownloadSuccess(DownloadRequest downloadRequest);

        void onDownloadError(String errorTitle, String errorMessage);

        void onDownloadCancel();
    }
}
