/*
 * Static helpers used across the SDK: a network check, links to a game page, endpoint choice by
 * environment, app-private file storage, stored promotions, and the update-dialog decision. The
 * promotion and update helpers build on the file read and write helpers and keep their state in
 * private files: promotion.txt holds a JSON list of promotions, and the ignored-update file holds
 * one version code. Endpoint getters read the environment from SelravanSdk on each call, so their
 * values follow any later environment change.
 */
package com.selravan.game.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.customapi.model.CustomPromotion;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class SelravanUtil {
    /**
     * Private file holding the version code the user chose to skip, or "0" once the dialog is
     * switched back on.
     */
    private static final String IGNORED_UPDATE_VERSION_CODE_FILE = "sdk_ignored_update";

    private SelravanUtil() {
        // DO NOTHING
    }

    public static boolean checkNetworkConnect(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Without the connectivity service the device is reported offline.
        if (cm == null) {
            return false;
        }

        // From API 23 the active network's capabilities are read, and only a Wi-Fi, cellular or
        // VPN transport counts as connected; older releases fall back to NetworkInfo.isConnected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkCapabilities nc =
                    cm.getNetworkCapabilities(cm.getActiveNetwork());
            return (nc != null) && (
                    nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        } else {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return (activeNetwork != null) && (activeNetwork.isConnected());
        }
    }

    /**
     * Tries to open the game page in the installed app and reports whether it started, so the
     * caller can fall back to the browser.
     */
    private static boolean crossDeeplinkToNASGamePage(@NonNull Context context,
                                                     @NonNull String titleId) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("com.project.selravan://deeplink.gamedetails/param?titleId=" + titleId));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Both an activity that handles the link and the target package must be present;
        // getApplicationInfo throws NameNotFoundException when the package is missing, which is
        // logged and gives false.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.getPackageManager().getApplicationInfo("com.project.selravan", 0);
                context.startActivity(intent);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("com.project.selravan not installed");
            }
        }
        return false;
    }

    public static void crossDeeplinkToNASOrWebGamePage(@NonNull Context context,
                                                @NonNull String titleId) {
        // The browser page is opened only when the app link could not be started.
        if (!crossDeeplinkToNASGamePage(context, titleId)) {
            crossDeeplinkToWebGamePage(context, titleId);
        }
    }

    private static void crossDeeplinkToWebGamePage(@NonNull Context context,
                                                  @NonNull String titleId) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.selravan.net/games/" + titleId + "/"));
        // NEW_TASK lets this start from any Context, not only from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @NonNull
    public static Bitmap getBitmap(@NonNull String url) throws IOException {
        URL imageURL = new URL(url);
        URLConnection conn = imageURL.openConnection();
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream is = conn.getInputStream()) {
            return BitmapFactory.decodeStream(is);
        }
    }

    @Nullable
    public static List<CustomPromotion> getCustomPromotionList(@NonNull Context context) {
        try {
            String jsonData = readFromFile(context, "promotion.txt");
            if (!SelravanUtil.isEmpty(jsonData)) {
                Type type = new TypeToken<List<CustomPromotion>>() {
                }.getType();
                return new Gson().fromJson(jsonData, type);
            }
        } catch (Exception e) {
            // DO NOTHING
        }

        return null;
    }

    @NonNull
    public static String getFrontendDomain() {
        // Environments "stage" and "sandbox" get their own hosts; any other value gets the live
        // host.
        switch (SelravanSdk.getEnvironment()) {
            case "stage":
                return "stage-newtaku.selravan.net";
            case "sandbox":
                return "sbox-www.selravan.net";
            default:
                return "www.selravan.net";
        }
    }

    @NonNull
    public static String getMobileApiEndpoint() {
        switch (SelravanSdk.getEnvironment()) {
            case "stage":
                return "https://stage-mobileapi.selravan.net/";
            case "sandbox":
                return "https://sbox-mobileapi.selravan.com/";
            default:
                return "https://mobileapi.selravan.com/";
        }
    }

    @NonNull
    public static String getPromotionEndPoint() {
        // Stage and sandbox share one promotions file; every other environment reads the live one.
        switch (SelravanSdk.getEnvironment()) {
            case "stage":
            case "sandbox":
                return "https://cdn-updater.selravan.net/androidsdk/stage/promotions/promotions.json";
            default:
                return "https://cdn-updater.selravan.net/androidsdk/live/promotions/promotions.json";
        }
    }

    @NonNull
    public static String getSocialEndpoint() {
        switch (SelravanSdk.getEnvironment()) {
            case "stage":
                return "https://stage-newtaku-osapi.selravan.com/social_android/rest/";
            case "sandbox":
                return "https://sbox-osapi.selravan.com/social_android/rest/";
            default:
                return "https://osapi.selravan.com/social_android/rest/";
        }
    }

    /**
     * Treats null, the empty string, the literal text null and a pair of double quotes as empty,
     * so a stored or received value of null in text form also counts as missing.
     */
    public static boolean isEmpty(@Nullable String inputStr) {
        return inputStr == null
                || "".equals(inputStr)
                || "null".equals(inputStr)
                || "\"\"".equals(inputStr);
    }

    // Getting the available space and comparing with the input
    public static boolean isEnoughFreeStorageAvailable(@NonNull String storagePath,
                                                       long requestedSizeInBytes) {
        // An empty path reports no space rather than reaching StatFs.
        if (isEmpty(storagePath)) {
            return false;
        }

        StatFs stat = new StatFs(storagePath);
        long availableBytes = stat.getAvailableBytes();
        // Strictly less: requesting 100 bytes with exactly 100 available returns false.
        return requestedSizeInBytes < availableBytes;
    }

    @NonNull
    public static String join(Iterable<?> iterable, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : iterable) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(obj.toString());
        }
        return sb.toString();
    }

    /**
     * Order matters: saved auto-login data is cleared first, all activities of this task are
     * finished, the logout page is opened in a browser with the app id and this package name as
     * scheme, and the process is then ended once the toast has had time to show.
     */
    public static void logoutAndExit(@NonNull final Activity activity) {
        Context context = activity.getBaseContext();
        String url =
                String.format("https://%s/logout/", SelravanUtil.getFrontendDomain())
                        + "?appId=" + SelravanSdk.getAppId()
                        + "&sdkVersion=3.4.0"
                        + "&prompt=consent&scheme=" + context.getPackageName();

        SelravanUserInfo.clearAutoLoginData();

        Toast.makeText(context, "You are now logging out...", Toast.LENGTH_LONG).show();
        activity.finishAffinity();
        Uri uri = Uri.parse(url);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        exitAfterLongToast();
    }

    /**
     * Ends the process once a Toast.LENGTH_LONG notice has been shown (3.5 s).
     */
    public static void exitAfterLongToast() {
        // Posting with a delay on the main looper keeps the long toast visible before the process
        // is killed; System.exit follows killProcess in the same runnable.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        }, 3500);
    }

    @NonNull
    public static String readFromFile(@NonNull Context context, @NonNull String fileName) {
        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(fileName);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                StringBuilder stringBuilder = new StringBuilder();
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append("\n").append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
            // DO NOTHING
        }

        return ret;
    }

    @Nullable
    public static String readFromLocalStoredFile(@NonNull String fileName) {
        try {
            InputStream is = SelravanSdk.getSdkContext().openFileInput(fileName);
            InputStreamReader isReader = new InputStreamReader(is);
            BufferedReader bReader = new BufferedReader(isReader);
            StringBuilder sBuilder = new StringBuilder();
            String str;
            // once suppresses the separator before the first line.
            boolean once = true;
            while ((str = bReader.readLine()) != null) {
                if (once) {
                    once = false;
                } else {
                    sBuilder.append("\n");
                }
                sBuilder.append(str);
            }
            is.close();

            return sBuilder.toString();
        } catch (FileNotFoundException e) {
            // DO NOTHING
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error when reading contents for locally stored file named "
                    + fileName
                    + ". Exception message: "
                    + e.getMessage());
        }

        return null;
    }

    /**
     * Reads, appends and rewrites the whole list; a null promotion rewrites the stored list
     * unchanged, and an unreadable file starts a new list that replaces it.
     */
    public static void saveCustomPromotion(@NonNull Context context,
                                           @Nullable CustomPromotion promotion) {
        try {
            List<CustomPromotion> jsonPromotions = getCustomPromotionList(context);
            if (jsonPromotions == null) {
                jsonPromotions = new ArrayList<>();
            }
            if (promotion != null) {
                jsonPromotions.add(promotion);
            }

            writeToFile(context, "promotion.txt", new Gson().toJson(jsonPromotions));
        } catch (Exception e) {
            // DO NOTHING
        }
    }

    public static void setApkUpdateDialogVisibility(boolean isShow) {
        // Storing "0" lets the dialog show again; storing the configured code hides it until a
        // higher code is configured.
        writeToLocalStoredFile(
                IGNORED_UPDATE_VERSION_CODE_FILE,
                isShow ? "0" : Long.toString(SelravanSdk.getVersionConfig().getCode()));
    }

    public static boolean shouldShowApkUpdateDialog() {
        // Decision order: no dialog when the installed code is already at or above the configured
        // code; always when the update is forced; otherwise shown unless the stored skipped code
        // equals or exceeds the configured one. Example: configured 13 with stored 12 gives true,
        // with stored 13 gives false.
        if (SelravanSdk.getApkVersionCode() >= SelravanSdk.getVersionConfig().getCode()) {
            return false;
        }

        if (SelravanSdk.getVersionConfig().isForceUpdate()) {
            return true;
        }

        try {
            String localStoredValue = readFromLocalStoredFile(IGNORED_UPDATE_VERSION_CODE_FILE);
            if (!isEmpty(localStoredValue)) {
                long ignored_version = Long.parseLong(localStoredValue);
                return ignored_version < SelravanSdk.getVersionConfig().getCode();
            }
        } catch (Exception e) {
            // DO NOTHING
        }

        // A missing, empty or unparsable stored value falls through to showing the dialog.
        return true;
    }

    public static void showErrorDialog(@NonNull final Activity activity,
                                       @NonNull String title,
                                       @NonNull String msg,
                                       boolean forceQuit) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
        alertBox.setTitle(title);
        alertBox.setMessage(msg);
        // With forceQuit the button sends the task to the back and kills the process; otherwise it
        // only dismisses the dialog and finishes the given activity.
        if (forceQuit) {
            alertBox.setPositiveButton("OK (Close App)", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        } else {
            alertBox.setPositiveButton("OK (Close)", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
        }
        alertBox.show();
    }

    public static void writeToFile(@NonNull Context context,
                                   @NonNull String fileName,
                                   @NonNull String data) {
        try {
            // MODE_PRIVATE replaces any earlier contents; write errors are swallowed silently.
            OutputStreamWriter outputStreamWriter =
                    new OutputStreamWriter(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (IOException e) {
            // DO NOTHING
        }
    }

    public static void writeToLocalStoredFile(@NonNull String fileName,
                                              @NonNull String data) {
        try {
            // Same as writeToFile but through the SDK context, and failures are logged instead of
            // ignored.
            OutputStreamWriter osWriter =
                    new OutputStreamWriter(
                            SelravanSdk.getSdkContext().openFileOutput(fileName, Context.MODE_PRIVATE));
            osWriter.write(data);
            osWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Error when writing contents for locally stored file named "
                    + fileName
                    + ". Exception message: "
                    + e.getMessage());
        }
    }
}
