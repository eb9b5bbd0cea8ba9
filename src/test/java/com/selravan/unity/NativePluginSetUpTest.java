/*
 * Checks that setUp, run after the game launches, sets up the SDK with release settings and
 * restores a login from app-private files. The files are written before setUp runs. Each getter
 * then returns its settings as JSON, and the test compares the whole string.
 */
package com.selravan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.testsupport.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class NativePluginSetUpTest {

	@Test
	public void setUpInitialisesTheSdkAndRestoresTheStoredUser() throws Exception {
		GameTestSupport.resetSdk();
		// Pairs of file name and content, each written as UTF-8 with MODE_PRIVATE.
		String[][] files = {{"sdk_oauth_token", "tok"}, {"sdk_oauth_token_secret", "sec"},
				{"sdk_user_id", "42"}, {"sdk_session_id", "sess"}};
		for (String[] f : files) {
			try (OutputStream out = RuntimeEnvironment.getApplication().openFileOutput(f[0], Context.MODE_PRIVATE)) {
				out.write(f[1].getBytes("UTF-8"));
			}
		}
		GameTestSupport.launchGame();
		NativePlugin plugin = new NativePlugin("GameObject");
		plugin.setUp();

		// After setUp the SDK is not in maintenance and reports version code 0.
		assertFalse(SelravanSdk.isMaintenance());
		assertFalse(SelravanSdk.getMaintenanceConfig().isMaintenance());
		assertEquals(0, SelravanSdk.getVersionConfig().getCode());
		// Comes from sdk_session_id; the other three files give userId 42 and the token pair
		// tok/sec below.
		assertEquals("sess", SelravanUserInfo.getSessionId());
		assertEquals("{\"appId\":\"1001\",\"isDevelopmentMode\":false,\"consumerKey\":\"placeholder-consumer-key\","
				+ "\"consumerSecret\":\"placeholder-consumer-secret\",\"environment\":\"release\",\"versionCode\":26}",
				plugin.getSdkSettingsAsJson());
		assertEquals("{\"userId\":\"42\",\"accessToken\":{\"token\":\"tok\",\"tokenSecret\":\"sec\"}}",
				plugin.getLoginInfoAsJson());
		// Each endpoint is split into scheme, host and path.
		assertEquals("{\"scheme\":\"https\",\"host\":\"mobileapi.selravan.com\",\"endpoint\":\"/\"}",
				plugin.getMobileApiEndpointAsJson());
		assertEquals("{\"scheme\":\"https\",\"host\":\"osapi.selravan.com\",\"endpoint\":\"/social_android/rest/\"}",
				plugin.getOsapiEndpointConfigAsJson());
	}
}
