/*
 * Bridge that Unity calls into the Android SDK. The getters copy SDK state into small holder
 * classes and return it to Unity as JSON built with Gson. openPayment registers a payment
 * listener, then starts the payment activity. Each outcome becomes a WebViewResult JSON that is
 * pushed to the Unity GameObject named at construction, through the "OnWebViewResult" message,
 * with the caller's subjectId attached. Listeners that reached onCreatePayment are kept in
 * _webViewEventListeners so that tearDown can unregister any that are still pending.
 */
package com.selravan.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.app.SelravanPaymentActivity;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.event.SelravanEventPayment;
import com.selravan.game.sdk.mobileapi.config.OsapiEndpointConfig;
import com.selravan.game.sdk.oauth.OAuthConsumer;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.Map;

@SuppressWarnings("UnusedDeclaration")
public class NativePlugin {

	/**
	 * Codes written into WebViewEvent.kind. They appear in the JSON as the plain integers 1 to 3.
	 */
	private static class WebViewEventKind {
		public static final int SUCCEEDED = 1;
		public static final int FAILED = 2;
		public static final int CANCELLED = 3;
	}

	/**
	 * basicSecurityToken is never assigned in this class, so Gson, which skips null fields by
	 * default, leaves it out of the login JSON.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static class LoginInfo {
		public String userId;
		public AccessToken accessToken;
		public BasicSecurityToken basicSecurityToken;
	}

	@SuppressWarnings("FieldCanBeLocal")
	private static class BasicSecurityToken {
		public Date expireDate;
		public String token;
	}

	@SuppressWarnings("FieldCanBeLocal")
	private static class AccessToken {
		public String token;
		public String tokenSecret;
	}

	@SuppressWarnings("FieldCanBeLocal")
	private static class ApiInfo {
		public String scheme;
		public String host;
		public String endpoint;
	}

	@SuppressWarnings("FieldCanBeLocal")
	private static class SdkSettings {
		public String appId;
		public boolean isDevelopmentMode;
		public String consumerKey;
		public String consumerSecret;
		public String environment;
		public long versionCode;
	}

	@SuppressWarnings("FieldCanBeLocal")
	private static class WebViewResult {
		public String subjectId;
		public WebViewEvent webViewEvent;
	}

	/**
	 * Gson reads these package-private fields through reflection. At most one of value and values
	 * is set, depending on the type of the "__RESULT" entry.
	 */
	@SuppressWarnings("FieldCanBeLocal")
	private static class WebViewEvent {
		int kind;
		String value;
		List<String> values;
		String message;
	}

	/**
	 * Target of every UnitySendMessage call made by this plugin.
	 */
	private String _unityGameObjectName;
	/**
	 * Filled only from onCreatePayment, so tearDown can unregister only the listeners that got
	 * that far.
	 */
	private List<EventListener> _webViewEventListeners = new ArrayList<EventListener>();

	public NativePlugin(String unityGameObjectName) {
		_unityGameObjectName = unityGameObjectName;
	}

	private void handleWebViewEvent(String subjectId, int webViewEventKind, Map<String, Object> result) {
		handleWebViewEvent(subjectId, webViewEventKind, result, null);
	}

	/**
	 * Builds the event from the "__RESULT" entry of the result map. For example, "abc" becomes
	 * value "abc", and a list [7, "x"] becomes values ["7", "x"] through toString. Any other type,
	 * or a null map, sets neither field. message is non-null only when err is given.
	 */
	private void handleWebViewEvent(
		String subjectId,
		int webViewEventKind,
		Map<String, Object> result,
		Exception err) {
		WebViewEvent webViewEvent = new WebViewEvent();
		webViewEvent.kind = webViewEventKind;
		webViewEvent.message = err != null ? err.getMessage() : null;
		Object resultObj = result != null ? result.get("__RESULT") : null;
		if (resultObj instanceof String) {
			webViewEvent.value = (String)resultObj;
		} else if (resultObj instanceof Collection) {
			//noinspection unchecked
			Collection<Object> rs = (Collection<Object>)resultObj;
			List<String> values = new ArrayList<String>(rs.size());
			for (Object r : rs) {
				values.add(r.toString());
			}
			webViewEvent.values = values;
		}

		WebViewResult webViewResult = new WebViewResult();
		webViewResult.subjectId = subjectId;
		webViewResult.webViewEvent = webViewEvent;
		// The output has the form {"subjectId":..., "webViewEvent":{"kind":2, "message":...}}.
		// Null fields are omitted.
		String json = new Gson().toJson(webViewResult);
		UnityPlayer.UnitySendMessage(_unityGameObjectName, "OnWebViewResult", json);
	}

	private void openWebPage(String uriFormat) {
		String uriString = String.format(uriFormat, SelravanUtil.getFrontendDomain());
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	@SuppressWarnings("unused")
	public void crossDeeplinkToGame(final String featureTitle) {
		SelravanUtil.crossDeeplinkToNASOrWebGamePage(UnityPlayer.currentActivity, featureTitle);
	}

	/**
	 * Reads the user id and the OAuth token pair from the current SDK state at call time, so the
	 * result reflects the login at that moment.
	 */
	public String getLoginInfoAsJson() {
		LoginInfo loginInfo = new LoginInfo();
		loginInfo.userId = SelravanUserInfo.getUserId();
		AccessToken accessToken = new AccessToken();
		OAuthConsumer oAuthConsumer = SelravanSdk.getOAuthConsumer();
		accessToken.token = oAuthConsumer.getToken();
		accessToken.tokenSecret = oAuthConsumer.getTokenSecret();
		loginInfo.accessToken = accessToken;
		return new Gson().toJson(loginInfo);
	}

	/**
	 * Splits the configured endpoint URL with Uri. endpoint gets the path part, including its
	 * leading slash.
	 */
	public String getMobileApiEndpointAsJson() {
		ApiInfo apiInfo = new ApiInfo();
		Uri uri = Uri.parse(SelravanUtil.getMobileApiEndpoint());
		apiInfo.scheme = uri.getScheme();
		apiInfo.host = uri.getHost();
		apiInfo.endpoint = uri.getPath();
		return new Gson().toJson(apiInfo);
	}

	public String getOsapiEndpointConfigAsJson() {
		ApiInfo apiInfo = new ApiInfo();
		OsapiEndpointConfig osapiEndpointConfig = SelravanSdk.getOsapiEndpointConfig();
		apiInfo.scheme = osapiEndpointConfig.getScheme();
		apiInfo.host = osapiEndpointConfig.getHost();
		apiInfo.endpoint = osapiEndpointConfig.getEndpoint();
		return new Gson().toJson(apiInfo);
	}

	/**
	 * The settings JSON includes the OAuth consumer key and secret along with the app and build
	 * information.
	 */
	public String getSdkSettingsAsJson() {
		SdkSettings sdkSettings = new SdkSettings();
		sdkSettings.appId = SelravanSdk.getAppId();
		sdkSettings.environment = SelravanSdk.getEnvironment();
		sdkSettings.isDevelopmentMode = SelravanSdk.isDevelopmentMode();
		sdkSettings.versionCode = SelravanSdk.getApkVersionCode();
		OAuthConsumer oAuthConsumer = SelravanSdk.getOAuthConsumer();
		sdkSettings.consumerKey = oAuthConsumer.getConsumerKey();
		sdkSettings.consumerSecret = oAuthConsumer.getConsumerSecret();
		return new Gson().toJson(sdkSettings);
	}

	@SuppressWarnings("unused")
	public void logoutAndExit() {
		// https://{FRONTEND_DOMAIN}/logout/
		String uriString = String.format("https://%s/logout/", SelravanUtil.getFrontendDomain());

		final Activity activity = UnityPlayer.currentActivity;
		// Auto-login data is cleared before anything is closed, so the next launch does not log in
		// automatically.
		SelravanUserInfo.clearAutoLoginData();
		// The game calls this from its own thread; a toast is made on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "You are now logging out...", Toast.LENGTH_LONG).show();
			}
		});
		// close the app, open the logout page in a browser, then kill the process
		UnityPlayer.currentActivity.finishAffinity();
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		UnityPlayer.currentActivity.startActivity(intent);
		SelravanUtil.exitAfterLongToast();
	}

	/**
	 * The listener is registered before the activity starts, so no payment event can arrive
	 * unobserved. Cancel, complete and error each report exactly once to Unity and then
	 * unregister. subjectId is echoed back so that Unity can match the result to its request.
	 */
	public void openPayment(String uriString, final String subjectId) {
		SelravanEventPayment.addEventListener(new SelravanEventPayment.PaymentEventListener() {

			@Override
			public void onCancelPayment(Map<String, Object> result) {
				handleWebViewEvent(subjectId, WebViewEventKind.CANCELLED, result);
				SelravanEventPayment.removeEventListener(this);
			}

			@Override
			public void onCompletePayment(Map<String, Object> result) {
				handleWebViewEvent(subjectId, WebViewEventKind.SUCCEEDED, result);
				SelravanEventPayment.removeEventListener(this);
			}

			@Override
			public void onCreatePayment() {
				// Only recorded here, and never removed from the list when the payment ends, so
				// tearDown may attempt to remove listeners that are already unregistered.
				_webViewEventListeners.add(this);
			}

			@Override
			public void onDestroyPayment() {
				// Ending without a complete, cancel or error event sends nothing to Unity.
				SelravanEventPayment.removeEventListener(this);
			}

			@Override
			public void onErrorPayment(Exception err) {
				handleWebViewEvent(subjectId, WebViewEventKind.FAILED, null, err);
				SelravanEventPayment.removeEventListener(this);
			}

		});

		Context activity = UnityPlayer.currentActivity;
		Intent intent = new Intent(activity, SelravanPaymentActivity.class);
		// The payment URL travels to the activity in the "URL" extra.
		intent.putExtra("URL", uriString);
		activity.startActivity(intent);
	}

	// ゲーム未起動時のみSDKを初期化する
	public void setUp() {
		if (!SelravanSdk.isGameRunning) {
			SelravanSdk.initialize(UnityPlayer.currentActivity, UnityUtil.UnityPlayerActivityName);
            // The recovery step runs only after initialize, inside the same guard.
            SelravanSdk.initializeEndpointsAndUserForUnityRecovery();
        }
	}

	/**
	 * Builds a non-cancelable error dialog whose message is placed into a format string resource.
	 * If no LayoutInflater is available, it only logs and returns, and the user sees nothing. The
	 * dialog is shown on the UI thread because Unity may call this from another thread.
	 */
	public void showUnitySetUpError(final String message) {
		final Activity activity = UnityPlayer.currentActivity;
		final AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater == null) {
			Log.d("could not obtain LayoutInflater for openUpdateDialog()");
			return;
		}
		@SuppressLint("InflateParams") View view = inflater.inflate(
				R.layout.update_dialog_layout,
				activity.findViewById(R.id.update_dialog_root));
		dialog.setView(view);
		dialog.setTitle(R.string.splash_error_dialog_title);
		dialog.setMessage(String.format(
				activity.getString(R.string.splash_error_dialog_message),
				message));
		dialog.setPositiveButton("OK (close app)", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shutdown is attempted in several ways in turn: finishing the stack, then this
				// activity, then killing the process, then exiting the JVM.
				UnityPlayer.currentActivity.finishAffinity();
				UnityPlayer.currentActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		// Without a cancel option, the OK button is the only way to dismiss the dialog.
		dialog.setCancelable(false);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		});
	}

	/**
	 * Removes every recorded payment listener, then empties the list, so calling this a second
	 * time does nothing.
	 */
	public void tearDown() {
		for (EventListener webViewEventListener : _webViewEventListeners) {
			if (webViewEventListener instanceof SelravanEventPayment.PaymentEventListener) {
				SelravanEventPayment.removeEventListener((SelravanEventPayment.PaymentEventListener)webViewEventListener);
			}
		}
		_webViewEventListeners.clear();
	}

}
