/*
 * Keeps the SDK's process-wide state in static fields and sets it up in stages. initialize reads
 * the app id, environment, main activity name and OAuth consumer credentials from the manifest
 * meta-data. initializeEndpoints then fetches maintenance and version config from the mobile API;
 * the Unity recovery path fills defaults instead. The config getters throw
 * SelravanSdkNotInitializedException until the step that stores their value has run. A basic
 * security token is cached for a day and refreshed when requested, and auto-login runs at most
 * once, guarded by a flag shared with the recovery path.
 */
package com.selravan.game.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selravan.game.sdk.auth.LoginResponse;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.exception.SelravanSdkInitializationException;
import com.selravan.game.sdk.exception.SelravanSdkNotInitializedException;
import com.selravan.game.sdk.mobileapi.MobileApiConfigGetRequest;
import com.selravan.game.sdk.mobileapi.MobileApiConfigGetResponse;
import com.selravan.game.sdk.mobileapi.MobileApiLoginRequest;
import com.selravan.game.sdk.mobileapi.MobileApiLoginResponse;
import com.selravan.game.sdk.mobileapi.MobileApiUserStRequest;
import com.selravan.game.sdk.mobileapi.MobileApiUserStResponse;
import com.selravan.game.sdk.mobileapi.config.MaintenanceConfig;
import com.selravan.game.sdk.mobileapi.config.OsapiEndpointConfig;
import com.selravan.game.sdk.mobileapi.config.VersionConfig;
import com.selravan.game.sdk.oauth.OAuthConsumer;
import com.selravan.game.sdk.oauth.SigningStrategy;
import com.selravan.game.sdk.osapi.SelravanApi;
import com.selravan.game.sdk.util.Log;
import com.selravan.game.sdk.util.SelravanUtil;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class SelravanSdk {

	private static String _appId;
	/**
	 * Set only on the last line of initialize, so an initialize that throws leaves it false and
	 * can be called again.
	 */
	private static boolean _isSdkInitialized = false;
	private static boolean _areEndpointsInitialized = false;
	private static String _gameMainActivityClassName;
	private static long _apkVersionCode;
	private static String _environment;
	private static OAuthConsumer _oAuthConsumer;
	private static Context _applicationContext;
	private static OkHttpClient.Builder _defaultOkHttpClient;
	private static OsapiEndpointConfig _osapiEndpointConfig;
	private static MaintenanceConfig _maintenanceConfig;
	private static VersionConfig _versionConfig;
	private static boolean _isMaintenance;
	/**
	 * Shared by callAutoLoginApiIfNeeded and initializeEndpointsAndUserForUnityRecovery; once
	 * either sets it, neither runs its login step again.
	 */
	private static boolean _autoLoginAlreadyCalled;
	private static LoginResponse _autoLoginResponse;
	public static boolean isGameRunning = false;

	private static String _basicSecurityToken;
	private static Date _basicSecurityTokenExpireDate;

	/**
	 * Writes and reads dates as yyyy-MM-dd and maps a Java field such as errorMessage to the JSON
	 * key error_message.
	 */
	public static final Gson GsonHelper = new GsonBuilder()
			.setDateFormat("yyyy-MM-dd")
			.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
			.create();
	/**
	 * 30000 ms is 30 seconds, applied to connect, write and read alike.
	 */
	public static final int CONNECTION_TIMEOUT_MS = 30000;

	private SelravanSdk() {
	}

	public static void callAutoLoginApiIfNeeded() {
		if(_autoLoginAlreadyCalled) {
			return;
		}
		// Set before the request is made, so an attempt that fails or throws is not retried on a
		// later call.
		_autoLoginAlreadyCalled = true;
		try {
			String token = SelravanUserInfo.getAutoLoginToken();
			if (!SelravanUtil.isEmpty(token)) {
				MobileApiLoginResponse response = new MobileApiLoginRequest(token).execute();
				if (response.isSuccess()) {
					_autoLoginResponse = response.getLoginResponse();
					// parseResult runs before the response becomes visible through
					// getAutoLoginResponse.
					_autoLoginResponse.parseResult();
				} else {
					// A rejected token leaves _autoLoginResponse as it was.
					Log.d("Autologin failed. Server did not accept the token");
				}
			} else {
				_autoLoginResponse = null;
			}
		} catch (Exception e) {
			_autoLoginResponse = null;
			Log.d("Exception while attempting to autologin: " + e.getMessage());
		}
	}

	public static long getApkVersionCode() {
		return _apkVersionCode;
	}

	public static String getAppId() {
		return _appId;
	}

	public static LoginResponse getAutoLoginResponse() {
		return _autoLoginResponse;
	}

	/**
	 * Returns the basic security token for Selravan API calls, requesting a new one when none is
	 * cached or the cached one has expired.
	 * @return	the basic security token, or the previous value if the refresh request did not succeed
	 */
	public static String getBasicSecurityToken() throws IOException {
		// Refreshes when nothing is cached or the current time is past the stored expiry. If the
		// request is not successful, the old value is returned, which may be stale or null.
		// Exceptions thrown by the request are not caught here.
		if(_basicSecurityToken == null || (new Date()).compareTo(_basicSecurityTokenExpireDate) > 0) {
			//we don't have any valid st
			MobileApiUserStResponse response = new MobileApiUserStRequest().execute();
			if(response.isSuccess()) {
				setBasicSecurityToken(response.getSt());
				Log.d("st updated");
			}
		}
		return _basicSecurityToken;
	}

	public static OkHttpClient.Builder getDefaultOkHttpClient() {
		// Created lazily, and the same builder object is handed to every caller, so settings one
		// caller adds are seen by later callers.
		if(_defaultOkHttpClient == null) {
			_defaultOkHttpClient = new OkHttpClient.Builder();
			_defaultOkHttpClient.connectTimeout(SelravanSdk.CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			_defaultOkHttpClient.writeTimeout(SelravanSdk.CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			_defaultOkHttpClient.readTimeout(SelravanSdk.CONNECTION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
			_defaultOkHttpClient.build();
		}

		return _defaultOkHttpClient;
	}

	public static String getEnvironment() {
		// Null until initialize has run, so this and the getters below throw until then.
		if(_environment == null)
			throw new SelravanSdkNotInitializedException();

		return _environment;
	}

	public static String getGameMainActivityClassName() {
		if(_gameMainActivityClassName == null)
			throw new SelravanSdkNotInitializedException();

		return _gameMainActivityClassName;
	}

	public static MaintenanceConfig getMaintenanceConfig() {
		if(_maintenanceConfig == null)
			throw new SelravanSdkNotInitializedException();

		return _maintenanceConfig;
	}

	public static OAuthConsumer getOAuthConsumer() {
		if(_oAuthConsumer == null)
			throw new SelravanSdkNotInitializedException();

		return _oAuthConsumer;
	}

	public static OsapiEndpointConfig getOsapiEndpointConfig() {
		if(_osapiEndpointConfig == null)
			throw new SelravanSdkNotInitializedException();

		return _osapiEndpointConfig;
	}

	public static Context getSdkContext() {
		return _applicationContext;
	}

	public static VersionConfig getVersionConfig() {
		if(_versionConfig == null)
			throw new SelravanSdkNotInitializedException();

		return _versionConfig;
	}

	public static void initialize(Context context, String gameMainActivityClassName) {
		if(_isSdkInitialized)
			return;

		_applicationContext = context;
		setApkVersionCode(context);

		Bundle bundle;
		try {
			bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (Exception e) {
			throw new SelravanSdkInitializationException("could not read application meta-data.");
		}

		// Bundle.getInt returns 0 for a missing key, so 0 is treated as absent. An id of 1234 is
		// stored as the string "1234".
		int appId = bundle.getInt("sdk_ai");
		if (appId == 0)
			throw new SelravanSdkInitializationException("sdk_ai not found.");

		_appId = Integer.toString(appId);

		String environment = bundle.getString("sdk_en");
		// A missing or empty sdk_en means release; any value other than stage, release or sandbox
		// aborts initialization.
		if(SelravanUtil.isEmpty(environment)) {
			_environment = "release";
		} else {
			switch (environment) {
				case "stage":
				case "release":
				case "sandbox":
					_environment = environment;
					break;
				default:
					throw new SelravanSdkInitializationException("sdk_en invalid");
			}
		}

		// An explicit argument takes precedence over the sdk_ma meta-data entry.
		if(SelravanUtil.isEmpty(gameMainActivityClassName)) {
			_gameMainActivityClassName = bundle.getString("sdk_ma");
			if(SelravanUtil.isEmpty(_gameMainActivityClassName))
				throw new SelravanSdkInitializationException("sdk_ma not found");
		} else {
			_gameMainActivityClassName = gameMainActivityClassName;
		}

		String consumerKey = bundle.getString("sdk_ck");
		if (SelravanUtil.isEmpty(consumerKey)) {
			throw new SelravanSdkInitializationException("sdk_ck not found.");
		}
		String consumerSecret = bundle.getString("sdk_cs");
		if (SelravanUtil.isEmpty(consumerSecret)) {
			throw new SelravanSdkInitializationException("sdk_cs not found");
		}

		// Built only after both the key and the secret have passed their checks.
		_oAuthConsumer = new OAuthConsumer(consumerKey, consumerSecret);
		_oAuthConsumer.setSigningStrategy(new SigningStrategy());

		SelravanApi.initialize();

		_isSdkInitialized = true;
	}

	public static void initializeEndpoints() throws IOException {

		if(_areEndpointsInitialized)
			return;

		MobileApiConfigGetResponse response = null;
		// Marks that the first request threw. Only a thrown exception triggers the retry, not an
		// unsuccessful response.
		boolean messedUp = false;
		try {
			response = new MobileApiConfigGetRequest().execute();
		} catch (Exception e) {
			messedUp = true;
		}

		// retry once after a short pause if the first request threw
		if(messedUp) {
			try {
				SystemClock.sleep(1000L);
			} catch (Exception ignore) {
			}

			// Exceptions from this second attempt propagate to the caller.
			response = new MobileApiConfigGetRequest().execute();
		}

		// Throws before any field or the flag is set, so a later call repeats the whole request.
		if (!response.isSuccess())
			throw new SelravanSdkNotInitializedException(response.getErrorMessage());

		_isMaintenance = response.isMaintenance();
		_maintenanceConfig = response.getMaintenanceConfig();
		_versionConfig = response.getVersionConfig();
		// Constructed with no arguments rather than taken from the response.
		_osapiEndpointConfig = new OsapiEndpointConfig();

		_areEndpointsInitialized = true;
	}

	public static void initializeEndpointsAndUserForUnityRecovery() {

		// Fills default-constructed configs so the getters stop throwing. It also sets the flag,
		// which makes a later initializeEndpoints return without fetching.
		if(!_areEndpointsInitialized) {
			_isMaintenance = false;
			_maintenanceConfig = new MaintenanceConfig();
			_versionConfig = new VersionConfig();
			_osapiEndpointConfig = new OsapiEndpointConfig();

			_areEndpointsInitialized = true;
		}

		if(!_autoLoginAlreadyCalled) {
			// Restores user info from local storage instead of calling the login API. Setting the
			// flag afterwards turns callAutoLoginApiIfNeeded into a no-op.
			SelravanUserInfo.restoreUserInfoFromLocal();
			_autoLoginAlreadyCalled = true;
		}
	}

	public static boolean isDevelopmentMode() {
		// True for stage and sandbox, and also while _environment is still null before initialize.
		return !("release").equals(_environment);
	}

	public static boolean isMaintenance() {
		return _isMaintenance;
	}

	public static OAuthConsumer newOAuthConsumerInstance() {
		if(_oAuthConsumer == null)
			throw new SelravanSdkNotInitializedException();

		// Copies the key and secret into a separate consumer with its own SigningStrategy, so
		// callers do not share the signing instance held in _oAuthConsumer.
		OAuthConsumer instance = new OAuthConsumer(_oAuthConsumer.getConsumerKey(), _oAuthConsumer.getConsumerSecret());
		instance.setSigningStrategy(new SigningStrategy());
		return instance;
	}

	private static void setApkVersionCode(Context context) {
		PackageManager pacMan = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pacMan.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo == null) {
			// -1 marks the version as unknown when package info could not be read.
			_apkVersionCode = -1;
			return;
		}

		// From API 28 the long version code is read; older releases only expose the int
		// versionCode field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			_apkVersionCode = packageInfo.getLongVersionCode();
		} else {
			_apkVersionCode = packageInfo.versionCode;
		}
	}

	private static void setBasicSecurityToken(String token) {
		_basicSecurityToken = token;
		// 1000 * 60 * 60 * 24 = 86,400,000 ms, which is 24 hours and fits in an int before being
		// added to the current time.
		_basicSecurityTokenExpireDate = new Date(new Date().getTime() + (1000 * 60 * 60 * 24)); //Set expire date to be the next day
	}
}
