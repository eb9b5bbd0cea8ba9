/*
 * Checks that subclasses written by a caller, supplying only an endpoint and a response wrapper,
 * work through CustomSelravanRequest: a GET that reads a promotions list, a POST that sends its
 * parameters as JSON and reads a config, and a 503 that comes back as an unsuccessful response
 * instead of an exception. The server hands out the enqueued replies in order.
 */
package com.selravan.game.sdk.customapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.customapi.customPromotion.CustomPromotionResponse;
import com.selravan.game.sdk.customapi.promotion.PromotionConfigResponse;
import com.selravan.game.sdk.util.SelravanUtil;
import com.selravan.testsupport.GameTestSupport;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomSelravanRequestTest {

	@Rule
	public final MockWebServer server = new MockWebServer();

	/** The promotions list, as a caller asks for it. */
	static class PromotionsRequest extends CustomSelravanRequest<CustomPromotionResponse> {
		@Override
		protected String getEndPoint() {
			return SelravanUtil.getPromotionEndPoint();
		}

		@Override
		protected CustomPromotionResponse getCustomSelravanResponse(Response response) throws IOException {
			return new CustomPromotionResponse(response);
		}
	}

	/** A promotion config POSTed with the caller's parameters. */
	static class ConfigRequest extends CustomSelravanRequest<PromotionConfigResponse> {
		ConfigRequest() {
			// POST makes the parameters below go out as the JSON body, as the test checks.
			setMethod("POST");
			_parameters.put("app_id", SelravanSdk.getAppId());
		}

		@Override
		protected String getEndPoint() {
			return SelravanUtil.getPromotionEndPoint();
		}

		@Override
		protected PromotionConfigResponse getCustomSelravanResponse(Response response) throws IOException {
			return new PromotionConfigResponse(response);
		}
	}

	@Test
	public void callersSubclassesGetAndPostAndReadTheReplies() throws Exception {
		GameTestSupport.resetSdk();
		SelravanSdk.initialize(RuntimeEnvironment.getApplication(), null);
		// Done after initialize, so the requests below reach this server.
		GameTestSupport.pointSdkAt(server);

		// The reply is a JSON array; order comes back as Integer 2.
		server.enqueue(new MockResponse().setBody("[{\"title\":\"Sale\",\"imageLink\":\"i\",\"order\":2}]"));
		CustomPromotionResponse promotions = new PromotionsRequest().execute();
		assertEquals("Sale", promotions.getData().get(0).getTitle());
		assertEquals(Integer.valueOf(2), promotions.getData().get(0).getOrder());
		// Requests are taken in the order they were sent.
		RecordedRequest get = server.takeRequest();
		assertEquals("GET", get.getMethod());
		assertEquals("/androidsdk/live/promotions/promotions.json", get.getPath());

		server.enqueue(new MockResponse().setBody("{\"useCustomPromotion\":true,\"customPromotionLink\":\"l\"}"));
		PromotionConfigResponse config = new ConfigRequest().execute();
		assertTrue(config.getData().isUseCustomPromotion());
		assertEquals("l", config.getData().getCustomPromotionLink());
		RecordedRequest post = server.takeRequest();
		assertEquals("POST", post.getMethod());
		// The exact body shows the app id, "1001" here, is the only parameter sent.
		assertEquals("{\"app_id\":\"1001\"}", post.getBody().readUtf8());
		assertTrue(post.getHeader("Content-Type").startsWith("application/json"));

		// A 503 does not throw: isSuccess is false, the body text becomes the error message and no
		// data is parsed.
		server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
		promotions = new PromotionsRequest().execute();
		assertFalse(promotions.isSuccess());
		assertEquals("busy", promotions.getErrorMessage());
		assertNull(promotions.getData());
	}
}
