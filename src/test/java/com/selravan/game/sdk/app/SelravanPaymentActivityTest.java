/*
 * Robolectric tests of the payment screen: the game activity, set up with a NativePlugin before
 * each test, starts it either through NativePlugin.openPayment or through
 * SelravanPayment.openTransactionDialog, and the tests build the activity from that Intent and
 * check its web view through ShadowWebView. They cover the URL loaded, the session cookie, back
 * navigation with its cap on taken-over navigations, and refusal of certificate errors once the
 * SDK is reset. stop destroys any activity built and shuts down the server.
 */
package com.selravan.game.sdk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selravan.game.R;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.osapi.model.SelravanPayment;
import com.selravan.game.sdk.osapi.payment.SelravanPaymentResponse;
import com.selravan.testsupport.GameTestSupport;
import com.selravan.unity.NativePlugin;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SelravanPaymentActivityTest {

	/**
	 * Origin whose cookies carry the session id.
	 */
	private static final String FRONTEND = "https://www.selravan.net/";

	private final MockWebServer server = new MockWebServer();
	private Activity game;
	private NativePlugin plugin;
	private ActivityController<SelravanPaymentActivity> controller;

	@Before
	public void launch() throws Exception {
		GameTestSupport.resetSdk();
		game = GameTestSupport.launchGame();
		plugin = new NativePlugin("GameObject");
		plugin.setUp();
	}

	@After
	public void stop() throws Exception {
		if (controller != null) {
			controller.destroy();
		}
		server.shutdown();
	}

	private ShadowWebView startPaymentActivity() {
		// Uses the Intent the game most recently started; setup drives the activity through
		// create, start and resume.
		controller = Robolectric.buildActivity(SelravanPaymentActivity.class,
				shadowOf(game).getNextStartedActivity()).setup();
		return shadowOf((WebView) controller.get().findViewById(R.id.web_view));
	}

	private ShadowWebView openPayment() {
		plugin.openPayment(server.url("/pay").toString(), "s");
		return startPaymentActivity();
	}

	private static SelravanPayment paymentReply(String transactionUrl) throws Exception {
		// A hand-made 200 reply, so the payment is built without a network call.
		String body = "{\"entry\":{\"paymentId\":\"p1\",\"transactionUrl\":\"" + transactionUrl + "\"}}";
		return new SelravanPaymentResponse(new Response.Builder()
				.request(new Request.Builder().url("http://localhost/payment").build())
				.protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create(body, MediaType.get("application/json"))).build()).getPayment();
	}

	@Test
	public void transactionDialogOpensThePaymentPageOfAReply() throws Exception {
		String url = server.url("/transaction").toString();
		paymentReply(url).openTransactionDialog(game);
		assertEquals(url, startPaymentActivity().getLastLoadedUrl());

		// An empty transactionUrl makes openTransactionDialog throw before any activity is
		// started.
		SelravanPayment empty = paymentReply("");
		assertThrows(RuntimeException.class, () -> empty.openTransactionDialog(game));
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void sessionCookieIsSetBeforeTheLoadAndFollowedAtPageStart() {
		openPayment();
		// With no session id stored, no cookie is set for the frontend.
		assertNull(CookieManager.getInstance().getCookie(FRONTEND));
		controller.destroy();

		// After the load only NUTAKUID=sid-1 is left, so the stale cookie is replaced, not kept
		// beside it.
		CookieManager.getInstance().setCookie(FRONTEND, "STALE=1");
		SelravanUserInfo.setSessionId("sid-1");
		ShadowWebView web = openPayment();
		assertEquals("NUTAKUID=sid-1", CookieManager.getInstance().getCookie(FRONTEND));

		// At page start the client reads NUTAKUID back, so a session id the page changed replaces
		// the stored one.
		CookieManager.getInstance().setCookie(FRONTEND, "NUTAKUID=sid-2");
		web.getWebViewClient().onPageStarted(controller.get().findViewById(R.id.web_view), FRONTEND, null);
		assertEquals("sid-2", SelravanUserInfo.getSessionId());
	}

	@Test
	public void backGoesBackInHistoryAndNavigationsRunOut() {
		ShadowWebView web = openPayment();
		SelravanPaymentActivity payment = controller.get();
		// With history to go back to, back calls goBack once and the activity stays open.
		web.setCanGoBack(true);
		payment.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(payment.isFinishing());

		WebViewClient client = web.getWebViewClient();
		WebView view = payment.findViewById(R.id.web_view);
		String url = server.url("/next").toString();
		// Navigations 1 to 99 are each taken over and reloaded with the NATIVE-APP-TYPE header;
		// the 100th is not loaded, the last URL stays at 99 and the activity finishes.
		for (int i = 1; i < 100; i++) {
			assertTrue(client.shouldOverrideUrlLoading(view, url + i));
			assertEquals(url + i, web.getLastLoadedUrl());
			assertTrue(web.getLastAdditionalHttpHeaders().containsKey("NATIVE-APP-TYPE"));
		}
		assertFalse(payment.isFinishing());
		client.shouldOverrideUrlLoading(view, url + 100);
		assertEquals(url + 99, web.getLastLoadedUrl());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void certificateErrorsAreRefusedBeforeTheSdkIsSetUp() throws Exception {
		ShadowWebView web = openPayment();
		// Reset after the activity opened; the handler records which answer it got, and cancel is
		// expected.
		GameTestSupport.resetSdk();
		final StringBuilder answer = new StringBuilder();
		web.getWebViewClient().onReceivedSslError(controller.get().findViewById(R.id.web_view),
				new SslErrorHandler() {
					public void proceed() {
						answer.append("proceed");
					}

					public void cancel() {
						answer.append("cancel");
					}
				}, null);
		assertEquals("cancel", answer.toString());
	}
}
