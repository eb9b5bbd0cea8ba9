package com.selravan.game.sdk.app;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The dialog is static, so every instance of this activity shares it.
 */
public class SelravanSplashActivity extends Activity
{
    /**
     * The progress of the APK update download, set up by DownloadClient.
     */
    public static ProgressDialog apkUpdateDownloadProgressDialog;
}
