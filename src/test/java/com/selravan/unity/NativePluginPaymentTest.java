/*
 * Checks under Robolectric that the plug-in's payment flow opens SelravanPaymentActivity around a
 * WebView, sends each way the page can end to Unity as exactly one OnWebViewResult message, and
 * sends nothing after tearDown. Before each test, launch resets the SDK, starts the game and sets
 * up a new plug-in, which openPayment needs. The open helper builds the payment activity, and
 * close plays the page through its JavaScript bridge. Each test checks messages only after the
 * activity is destroyed, so a second message sent during teardown would also fail.
 */
package com.selravan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.selravan.game.R;
import com.selravan.game.sdk.app.SelravanPaymentActivity;
import com.selravan.game.sdk.webkit.SelravanJavascriptInterface;
import com.selravan.testsupport.GameTestSupport;

import java.util.Collections;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NativePluginPaymentTest {

	/**
	 * Only gives the tests a local base URL for the payment page, and is shut down after each
	 * test.
	 */
	private final MockWebServer server = new MockWebServer();
	private Activity game;
	private NativePlugin plugin;

	@Before
	public void launch() throws Exception {
		GameTestSupport.resetSdk();
		game = GameTestSupport.launchGame();
		// Every expected message begins with this game object name, as in
		// "GameObject.OnWebViewResult".
		plugin = new NativePlugin("GameObject");
		plugin.setUp();
	}

	@After
	public void stop() throws Exception {
		server.shutdown();
	}

	/**
	 * Robolectric records the intent that openPayment starts instead of launching it, so the
	 * activity is built from that intent and run through create, start and resume; the controller
	 * is returned so the caller can end the lifecycle.
	 */
	private ActivityController<SelravanPaymentActivity> open(String url, String subjectId) {
		plugin.openPayment(url, subjectId);
		return Robolectric.buildActivity(SelravanPaymentActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
	}

	/**
	 * Calls execute("close", json) on the interface that the WebView registered as "selravan", as
	 * the page would. For code "ng" and result "r-ng" the JSON is
	 * {"response_code":"ng","__RESULT":"r-ng"}. Idling the main looper runs posted work before any
	 * assertion.
	 */
	private static void close(Activity payment, String code, String result) {
		ShadowWebView web = shadowOf((WebView) payment.findViewById(R.id.web_view));
		((SelravanJavascriptInterface) web.getJavascriptInterface("selravan")).execute("close",
				"{\"response_code\":\"" + code + "\",\"__RESULT\":\"" + result + "\"}");
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void eachOutcomeReachesUnityOnceAndEndsThePayment() {
		// Each case appends its name to this URL, such as "/payok", so the loaded-URL check tells
		// the cases apart.
		String url = server.url("/pay").toString();
		// code sent by the page ("back" leaves without one), kind, and the field that carries __RESULT
		String[][] cases = {{"ok", "1", "value"}, {"ng", "2", "message"}, {"error", "2", "message"},
				{"cancel", "3", "value"}, {"back", "3", null}};
		for (String[] c : cases) {
			// Clearing the captured log keeps the one-message check to this case alone.
			ShadowLog.clear();
			ActivityController<SelravanPaymentActivity> controller = open(url + c[0], c[0]);
			SelravanPaymentActivity payment = controller.get();
			ShadowWebView web = shadowOf((WebView) payment.findViewById(R.id.web_view));
			assertEquals(url + c[0], web.getLastLoadedUrl());
			assertTrue(web.getLastAdditionalHttpHeaders().get("NATIVE-APP-TYPE")
					.startsWith("com.selravan.game 3.4.0 Android "));

			// "back" ends through the back button, so no response code or result is sent.
			if (c[0].equals("back")) {
				payment.onBackPressed();
			} else {
				close(payment, c[0], "r-" + c[0]);
			}
			assertTrue(c[0], payment.isFinishing());
			// Only "ok" gives RESULT_OK, and every other outcome gives RESULT_CANCELED.
			assertEquals(c[0], c[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
					shadowOf(payment).getResultCode());
			controller.pause().stop().destroy();

			// For {"ng","2","message"} this gives "kind":2,"message":"r-ng", and for "back" just
			// "kind":3.
			String event = "\"kind\":" + c[1] + (c[2] == null ? "" : ",\"" + c[2] + "\":\"r-" + c[0] + "\"");
			assertEquals(Collections.singletonList("GameObject.OnWebViewResult: {\"subjectId\":\""
					+ c[0] + "\",\"webViewEvent\":{" + event + "}}"), GameTestSupport.unityMessages());
		}
	}

	/**
	 * A null response_code still finishes the payment, giving kind 2 with no value or message
	 * field.
	 */
	@Test
	public void aCloseWithANullResponseCodeReportsAnError() {
		ActivityController<SelravanPaymentActivity> controller = open(server.url("/pay").toString(), "s");
		ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.web_view));
		((SelravanJavascriptInterface) web.getJavascriptInterface("selravan")).execute("close",
				"{\"response_code\":null}");
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		assertEquals(Collections.singletonList("GameObject.OnWebViewResult: {\"subjectId\":\"s\","
				+ "\"webViewEvent\":{\"kind\":2}}"), GameTestSupport.unityMessages());
	}

	/**
	 * The payment still closes after tearDown, but nothing reaches Unity.
	 */
	@Test
	public void tearDownDropsTheListenersOfOpenPayments() {
		ActivityController<SelravanPaymentActivity> controller = open(server.url("/pay").toString(), "s");
		plugin.tearDown();

		close(controller.get(), "ok", "abc");
		controller.pause().stop().destroy();

		assertEquals(Collections.emptyList(), GameTestSupport.unityMessages());
	}
}
