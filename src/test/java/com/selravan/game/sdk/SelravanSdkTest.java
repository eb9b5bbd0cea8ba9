/*
 * Robolectric tests of SDK set-up against a MockWebServer: meta-data checks in initialize, loading
 * and retrying of the Config.Get endpoint, auto-login with the user data it stores, and caching of
 * the basic security token. Each test enqueues replies that the server hands out in order, and
 * start() resets and re-initializes the SDK and points it at the server. Calling start() again in
 * the middle of a test acts as an app restart: SDK state goes, but files stored through the app
 * remain.
 */
package com.selravan.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonParser;
import com.selravan.game.sdk.auth.LoginResponse;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.exception.SelravanSdkInitializationException;
import com.selravan.game.sdk.exception.SelravanSdkNotInitializedException;
import com.selravan.game.sdk.util.SelravanUtil;
import com.selravan.testsupport.GameTestSupport;

import java.io.IOException;
import java.io.OutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelravanSdkTest {

	@Rule
	public final MockWebServer server = new MockWebServer();
	private final Application app = RuntimeEnvironment.getApplication();

	private void start() throws Exception {
		GameTestSupport.resetSdk();
		SelravanSdk.initialize(app, null);
		GameTestSupport.pointSdkAt(server);
		// a dropped connection then reaches the SDK instead of being retried inside OkHttp
		SelravanSdk.getDefaultOkHttpClient().retryOnConnectionFailure(false);
	}

	private void reply(String body) {
		server.enqueue(new MockResponse().setBody(body));
	}

	/**
	 * Takes the next request the server received, in arrival order, and compares bodies as parsed
	 * JSON so key order and spacing do not matter.
	 */
	private void assertCommand(String expected) throws Exception {
		RecordedRequest r = server.takeRequest();
		assertEquals("POST", r.getMethod());
		assertEquals(JsonParser.parseString(expected), JsonParser.parseString(r.getBody().readUtf8()));
	}

	@Test
	public void initializeRejectsEachMissingOrInvalidMetaData() throws Exception {
		// The live meta-data of the app's package info; the finally block puts it back so later
		// tests see the original.
		Bundle meta = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		Bundle original = new Bundle(meta);
		// Each case names a key and its replacement: null removes the key, 0 stores an int, a
		// string stores that string; the error message must begin with the key.
		Object[][] cases = {{"sdk_ai", null}, {"sdk_ai", 0}, {"sdk_en", "production"},
				{"sdk_ma", ""}, {"sdk_ck", null}, {"sdk_cs", ""}};
		GameTestSupport.resetSdk();
		try {
			for (Object[] c : cases) {
				// Reset from the copy each time, so exactly one key is wrong per case.
				meta.clear();
				meta.putAll(original);
				meta.remove((String) c[0]);
				if (c[1] instanceof Integer) meta.putInt((String) c[0], (Integer) c[1]);
				else if (c[1] != null) meta.putString((String) c[0], (String) c[1]);
				try {
					SelravanSdk.initialize(app, null);
					fail(c[0] + "=" + c[1] + " accepted");
				} catch (SelravanSdkInitializationException e) {
					assertTrue(e.getMessage(), e.getMessage().startsWith((String) c[0]));
				}
			}
			meta.putAll(original);
			// putAll restores the key the last case removed; "stage" is then accepted as the
			// environment and counts as development mode.
			meta.putString("sdk_en", "stage");
			SelravanSdk.initialize(app, null);
			assertEquals("stage", SelravanSdk.getEnvironment());
			assertTrue(SelravanSdk.isDevelopmentMode());
		} finally {
			meta.clear();
			meta.putAll(original);
		}
	}

	@Test
	public void initializeEndpointsReadsConfigGetAndRetriesOnce() throws Exception {
		start();
		// Two dropped connections: the first try and its one retry both fail, so the IOException
		// escapes after exactly 2 requests.
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
		try {
			SelravanSdk.initializeEndpoints();
			fail("two failures passed");
		} catch (IOException expected) {
		}
		assertEquals(2, server.getRequestCount());

		// An error reply is not retried; its error_message becomes the exception message.
		reply("{\"code\":\"ng\",\"error_message\":\"too old\"}");
		try {
			SelravanSdk.initializeEndpoints();
			fail("error reply passed");
		} catch (SelravanSdkNotInitializedException e) {
			assertEquals("too old", e.getMessage());
		}

		// One drop, then success: 2 + 1 + 2 = 5 requests, so the call after the successful one
		// sends nothing and the loaded config is kept.
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
		reply("{\"code\":\"ok\",\"result\":{\"maintenance\":{\"is_maintenance\":1,\"message\":\"down\"},"
				+ "\"version\":{\"code\":30,\"is_force_update\":1,\"update_url\":\"u\"}}}");
		SelravanSdk.initializeEndpoints();
		SelravanSdk.initializeEndpoints();
		assertEquals(5, server.getRequestCount());
		// Skips the two drops, the error reply and the third drop to check the body of the fifth,
		// successful Config.Get.
		for (int i = 0; i < 4; i++) server.takeRequest();
		assertCommand("{\"command\":\"Config.Get\",\"params\":{\"versionCode\":26,\"sdkVersion\":\"3.4.0\"}}");
		assertTrue(SelravanSdk.isMaintenance());
		assertEquals("down", SelravanSdk.getMaintenanceConfig().getMessage());
		assertEquals(30, SelravanSdk.getVersionConfig().getCode());
		assertTrue(SelravanSdk.getVersionConfig().isForceUpdate());
		assertEquals("osapi.selravan.com", SelravanSdk.getOsapiEndpointConfig().getHost());
	}

	@Test
	public void autoLoginAndUserInfoMoveTheUserAround() throws Exception {
		// Stored before start(), so the stored token has to outlive the SDK reset to be sent.
		try (OutputStream out = app.openFileOutput("sdk_autologin_token", Context.MODE_PRIVATE)) {
			out.write("auto1".getBytes("UTF-8"));
		}
		start();
		reply("{\"code\":\"ok\",\"result\":{\"session_id\":\"s1\",\"autologin_token\":\"auto2\","
				+ "\"oauth_token\":\"t1\",\"oauth_token_secret\":\"ts1\",\"user_id\":\"77\"}}");
		SelravanSdk.callAutoLoginApiIfNeeded();
		// The second call sends nothing; one request in all.
		SelravanSdk.callAutoLoginApiIfNeeded();
		assertEquals(1, server.getRequestCount());
		assertCommand("{\"command\":\"Login\",\"params\":{\"autologin_token\":\"auto1\"}}");
		LoginResponse login = SelravanSdk.getAutoLoginResponse();
		assertEquals("s1", login.getSessionId());
		assertEquals("t1", login.getOauthToken());
		assertEquals("ts1", login.getOauthTokenSecret());
		assertEquals("77", login.getUserId());

		// Saving hands the OAuth token to the consumer and replaces the stored auto-login token
		// with the reply's "auto2".
		SelravanUserInfo.saveUserInfo(login);
		assertEquals("t1", SelravanSdk.getOAuthConsumer().getToken());
		assertEquals("auto2", SelravanUtil.readFromLocalStoredFile("sdk_autologin_token"));

		// After a restart, the saved user id, session id and token secret are read back from local
		// storage.
		start();
		SelravanUserInfo.restoreUserInfoFromLocal();
		assertEquals("77", SelravanUserInfo.getUserId());
		assertEquals("s1", SelravanUserInfo.getSessionId());
		assertEquals("ts1", SelravanSdk.getOAuthConsumer().getTokenSecret());

		// Clearing empties memory and storage: after a restart no token is found, auto-login sends
		// no request (the count stays 1) and leaves no response.
		SelravanUserInfo.clearAutoLoginData();
		assertNull(SelravanUserInfo.getUserId());
		assertNull(SelravanSdk.getOAuthConsumer().getToken());
		start();
		SelravanUserInfo.restoreUserInfoFromLocal();
		assertTrue(SelravanUtil.isEmpty(SelravanSdk.getOAuthConsumer().getToken()));
		SelravanSdk.callAutoLoginApiIfNeeded();
		assertNull(SelravanSdk.getAutoLoginResponse());
		assertEquals(1, server.getRequestCount());

		SelravanUtil.writeToLocalStoredFile("sdk_autologin_token", "auto3");
		start();
		// user_id arrives as a JSON number and is read back as the string "123456789".
		reply("{\"code\":\"ok\",\"result\":{\"user_id\":123456789}}");
		SelravanSdk.callAutoLoginApiIfNeeded();
		assertEquals("123456789", SelravanSdk.getAutoLoginResponse().getUserId());
	}

	@Test
	public void basicSecurityTokenIsFetchedOnceThenCached() throws Exception {
		start();
		// One reply only: the second call is served from the cache, and the request carries an
		// empty params object.
		reply("{\"code\":\"ok\",\"result\":{\"st\":\"st1\"}}");
		assertEquals("st1", SelravanSdk.getBasicSecurityToken());
		assertEquals("st1", SelravanSdk.getBasicSecurityToken());
		assertEquals(1, server.getRequestCount());
		assertCommand("{\"command\":\"User.St\",\"params\":{}}");
	}
}
