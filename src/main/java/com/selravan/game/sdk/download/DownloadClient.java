/*
 * Downloads a single file over HTTP on a background thread and shows a horizontal progress dialog,
 * stored in SelravanSplashActivity.apkUpdateDownloadProgressDialog. startDownload resets the
 * per-download state, shows the dialog with a Cancel button and starts the thread. The thread
 * follows redirects, checks size and free space, writes into the app's external files directory,
 * then calls submitDownloadResult to notify the listener at most once. The UI thread and the
 * download thread share the fields, with _isNotCancelled as the cancellation signal; one shared
 * instance comes from getInstance.
 */
package com.selravan.game.sdk.download;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.selravan.game.R;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.app.SelravanSplashActivity;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadClient {
    private static DownloadClient _instance;
    private String _errorTitle;
    private String _errorMessage;
    /**
     * Volatile because the Cancel button writes it on the UI thread while the download thread
     * reads it once per chunk; true means keep going.
     */
    private volatile boolean _isNotCancelled;
    /**
     * Guards submitDownloadResult so a download reports to its listener at most once.
     */
    private boolean _isResultAlreadySubmitted;
    private boolean _isDownloadSuccess;
    private DownloadRequest _downloadRequest;

    /**
     * Success wins. Otherwise an error is reported only when the user did not cancel, because a
     * cancel was already announced through onDownloadCancel by the dialog button. Nothing happens
     * without a listener.
     */
    private void submitDownloadResult() {
        if (_isResultAlreadySubmitted) {
            return;
        }

        _isResultAlreadySubmitted = true;

        if (_downloadRequest.getListener() != null) {
            if (_isDownloadSuccess) {
                _downloadRequest.getListener().onDownloadSuccess(_downloadRequest);
            } else if (_isNotCancelled) {
                if (_errorMessage != null) {
                    _downloadRequest.getListener().onDownloadError(_errorTitle, _errorMessage);
                } else {
                    _downloadRequest.getListener().onDownloadError("Unexpected error", "An unexpected error occurred while trying to download the updated APK. If the problem persists, you could also download the new APK manually from the Selravan site.");
                }
            }
        }
    }

    /**
     * Creates and shows a dialog, so this must be called on the UI thread; it returns at once and
     * the outcome arrives later through the request's listener.
     */
    public void startDownload(Activity activity, DownloadRequest downloadRequest) {
        // Every flag is reset because the single instance is reused, so results from an earlier
        // download cannot leak into this one.
        _downloadRequest = downloadRequest;
        _isNotCancelled = true;
        _isResultAlreadySubmitted = false;
        _isDownloadSuccess = false;
        _errorTitle = null;
        _errorMessage = null;

        SelravanSplashActivity.apkUpdateDownloadProgressDialog = new ProgressDialog(activity);

        SelravanSplashActivity.apkUpdateDownloadProgressDialog.setIndeterminate(false);
        SelravanSplashActivity.apkUpdateDownloadProgressDialog.setMax(100);
        // Back presses cannot dismiss the dialog; only the Cancel button stops the download.
        SelravanSplashActivity.apkUpdateDownloadProgressDialog.setCancelable(false);
        SelravanSplashActivity.apkUpdateDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Clearing the flag makes the read loop stop at its next chunk and delete the partial
        // file; onDownloadCancel is called right away, before the thread has actually stopped.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _isNotCancelled = false;
                if (_downloadRequest.getListener() != null) {
                    _downloadRequest.getListener().onDownloadCancel();
                }
            }
        };

        SelravanSplashActivity.apkUpdateDownloadProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.download_cancel), dialogClickListener);
        SelravanSplashActivity.apkUpdateDownloadProgressDialog.show();

        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath;
                File mediaFile;
                File mediaStorageDir;
                HttpURLConnection httpUrlConnection = null;
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    // Each break download leaves the block with _errorTitle and _errorMessage
                    // already set, so the finally section still runs and submitDownloadResult
                    // reports that error.
                    download:
                    {
                        URL url = new URL(_downloadRequest.getUrl());

                        // Redirects are followed by hand, at most five times
                        int httpRequestRetry = 5;
                        httpRequestRetryLoop:
                        while (httpRequestRetry > 0) {
                            httpUrlConnection = (HttpURLConnection) url.openConnection();

                            httpUrlConnection.setRequestMethod("GET");
                            httpUrlConnection.setUseCaches(false);
                            httpUrlConnection.connect();

                            int responseCodeCheck = httpUrlConnection.getResponseCode();

                            // A 200 or any non-redirect status ends the loop; 301, 302 and 303 use
                            // up one attempt and retry at the Location header. Example: five
                            // redirects in a row take the counter from 5 to 0.
                            switch (responseCodeCheck) {
                                case HttpURLConnection.HTTP_OK:
                                    break httpRequestRetryLoop;

                                case HttpURLConnection.HTTP_MOVED_TEMP:
                                case HttpURLConnection.HTTP_MOVED_PERM:
                                case HttpURLConnection.HTTP_SEE_OTHER:
                                    httpRequestRetry--;

                                    // A relative Location cannot become a URL on its own, so it
                                    // throws MalformedURLException, which the IOException handler
                                    // reports as a connection error.
                                    url = new URL(httpUrlConnection.getHeaderField("Location"));
                                    httpUrlConnection.disconnect();

                                    break;

                                default:
                                    break httpRequestRetryLoop;
                            }
                        }
                        if (httpRequestRetry == 0) {
                            throw new IOException("Too many redirects");
                        }

                        // getContentLength gives -1 when the server sends no length, so such
                        // responses stop here like empty ones; the positive size is also needed as
                        // the divisor for progress.
                        int fileSize = httpUrlConnection.getContentLength();
                        if (fileSize <= 0) {
                            _errorTitle = "Server Error";
                            _errorMessage = "The updated APK seems to be empty. If the problem persists, you could also download the new APK manually from the Selravan site.";
                            break download;
                        }

                        // getExternalFilesDir returns null when external storage is not available,
                        // which is reported as a storage error.
                        File directory = SelravanSdk.getSdkContext().getExternalFilesDir(null);
                        if (directory != null) {
                            filePath = directory.getPath() + "/selravan_apk_updates/";
                        } else {
                            _errorTitle = "Storage Error";
                            _errorMessage = "An error occurred while preparing to write to the external storage. Please make sure you have an SD card inserted. If the problem persists, you could also download the new APK manually from the Selravan site.";
                            break download;
                        }

                        mediaStorageDir = new File(filePath);
                        if (!mediaStorageDir.exists()) {
                            if (!mediaStorageDir.mkdirs()) {
                                _errorTitle = "Storage Error";
                                _errorMessage = "An error occurred while writing to the external storage. Please make sure you have an SD card inserted. If the problem persists, you could also download the new APK manually from the Selravan site.";
                                break download;
                            }
                        }

                        if (!SelravanUtil.isEnoughFreeStorageAvailable(filePath, fileSize)) {
                            _errorTitle = "Insufficient space";
                            _errorMessage = "It appears your SD card does not have enough free space available to download the game update. Please free some space before trying again. You could also download the new APK manually from the Selravan site.";
                            break download;
                        }

                        // The full path is stored on the request before writing so the success
                        // listener can find the file with getFilePath(); the name is always
                        // tmp.apk from setUrl, so a new download overwrites the last one.
                        _downloadRequest.setFilePath(filePath + _downloadRequest.getFileName());
                        mediaFile = new File(mediaStorageDir, _downloadRequest.getFileName());

                        outputStream = new FileOutputStream(mediaFile);

                        inputStream = httpUrlConnection.getInputStream();

                        byte[] chunk = new byte[1024 * 4];
                        long totalBytesRead = 0;
                        int bytesRead;
                        // Cancellation is checked after every read of up to 4 KiB.
                        while ((bytesRead = inputStream.read(chunk)) != -1) {
                            if (_isNotCancelled) {
                                totalBytesRead += bytesRead;
                                // totalBytesRead is a long, so multiplying by 100 cannot overflow
                                // for large files; example: 500,000 of 2,000,000 bytes gives
                                // 50,000,000 / 2,000,000 = 25 percent.
                                SelravanSplashActivity.apkUpdateDownloadProgressDialog.setProgress((int) (totalBytesRead * 100 / fileSize));

                                outputStream.write(chunk, 0, bytesRead);
                            } else {
                                break;
                            }
                        }

                        // Reaching here without cancellation means the stream ended normally;
                        // after a cancel the partial file is deleted and no result is reported.
                        if (_isNotCancelled) {
                            _isDownloadSuccess = true;
                        } else {
                            if (!mediaFile.delete()) {
                                Log.d("Cleanup of temporary file not successful or it didn't exist anyway");
                            }
                        }
                    }

                } catch (IOException ioException) {
                    ioException.printStackTrace();
                    _errorTitle = "Connection Error";
                    _errorMessage = "An error occurred while connecting to the APK download site. If the problem persists, you could also download the new APK manually from the Selravan site.";
                } catch (Exception exception) {
                    exception.printStackTrace();
                    _errorTitle = "System Error";
                    _errorMessage = "An system error occurred while trying to download the updated APK. If the problem persists, you could also download the new APK manually from the Selravan site.";
                } finally {
                    // Each resource is closed in its own try so a failing close does not skip the
                    // rest.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    if (httpUrlConnection != null) {
                        try {
                            httpUrlConnection.disconnect();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }

                // Runs on the download thread, so onDownloadSuccess and onDownloadError arrive off
                // the UI thread.
                submitDownloadResult();
            }
        });

        downloadThread.start();
    }

    private DownloadClient() {
    }

    public static DownloadClient getInstance() {
        if (null == _instance) {
            _instance = new DownloadClient();
        }
        return _instance;
    }
}
