/*
 * Runs the SDK's social API requests (people, payment, thumbnail, ignorelist) against a
 * MockWebServer and checks both what each sends and how each reply is parsed. setUp resets and
 * initializes the SDK on the Unity recovery path, then routes its HTTP client to the server. Each
 * test queues replies in the order its requests run. The take helper pulls the next recorded
 * request and checks its method and path. It then recomputes the OAuth signature from the
 * Authorization header and the query, as signed for the production host, and compares it. The last
 * check parses a made-request reply without any network.
 */
package com.selravan.game.sdk.osapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.oauth.OAuthMessageSigner;
import com.selravan.game.sdk.osapi.ignorelist.SelravanIgnorelistRequest;
import com.selravan.game.sdk.osapi.ignorelist.SelravanIgnorelistResponse;
import com.selravan.game.sdk.osapi.makeRequest.SelravanMakeResponse;
import com.selravan.game.sdk.osapi.model.SelravanPayment;
import com.selravan.game.sdk.osapi.model.SelravanPaymentItem;
import com.selravan.game.sdk.osapi.people.SelravanPeopleRequest;
import com.selravan.game.sdk.osapi.people.SelravanPeopleResponse;
import com.selravan.game.sdk.osapi.payment.SelravanPaymentRequest;
import com.selravan.game.sdk.osapi.thumbnail.SelravanThumbnailRequest;
import com.selravan.game.sdk.osapi.thumbnail.SelravanThumbnailResponse;
import com.selravan.testsupport.GameTestSupport;

import java.util.Arrays;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocialApiTest {

	/**
	 * As a JUnit rule, the MockWebServer is started before each test and shut down after it.
	 */
	@Rule
	public final MockWebServer server = new MockWebServer();

	@Before
	public void setUp() throws Exception {
		GameTestSupport.resetSdk();
		SelravanSdk.initialize(RuntimeEnvironment.getApplication(), null);
		SelravanSdk.initializeEndpointsAndUserForUnityRecovery();
		// Comes after initialize, since the interceptor is added to the client builder the SDK
		// holds.
		GameTestSupport.pointSdkAt(server);
	}

	private void reply(String body) {
		server.enqueue(new MockResponse().setBody(body));
	}

	/** Takes the next request, checks its path, and recomputes its OAuth signature. */
	private RecordedRequest take(String method, String path, String token) throws Exception {
		// Blocks until the SDK's next request reaches the server, so each take pairs with the
		// execute just before it.
		RecordedRequest r = server.takeRequest();
		assertEquals(method, r.getMethod());
		HttpUrl url = r.getRequestUrl();
		assertEquals("/social_android/rest/" + path, url.encodedPath());
		HttpParameters params = new HttpParameters();
		String signature = null;
		// Drops the "OAuth " prefix and splits on ", ", which expects the header's fields joined
		// that way and each value in double quotes.
		for (String pair : r.getHeader("Authorization").substring("OAuth ".length()).split(", ")) {
			String[] kv = pair.split("=", 2);
			// Strips the surrounding quotes. Values stay percent-encoded as sent, apart from the
			// signature, which is decoded for the comparison.
			String value = kv[1].substring(1, kv[1].length() - 1);
			if (kv[0].equals("oauth_signature")) signature = OAuth.percentDecode(value);
			else params.put(kv[0], value);
		}
		// These consumer credentials have to match the ones the SDK is configured with for the
		// signature to agree.
		assertEquals("placeholder-consumer-key", params.getFirst("oauth_consumer_key"));
		assertEquals(token, params.getFirst("oauth_token"));
		// queryParameter returns decoded values, so they are encoded again as they are added, to
		// sit beside the header values.
		for (String name : url.queryParameterNames()) params.put(name, url.queryParameter(name), true);
		OAuthMessageSigner signer = new OAuthMessageSigner();
		signer.setConsumerSecret("placeholder-consumer-secret");
		// "sec" is the token secret set in the first test. With no token the signer gets a null
		// token secret.
		signer.setTokenSecret(token == null ? null : "sec");
		// The request is rebuilt on the production HTTPS host because that URL, not the mock one,
		// is the one the SDK signed.
		Request sent = new Request.Builder().url("https://osapi.selravan.com" + r.getPath())
				.method(method, method.equals("GET") ? null : RequestBody.create(new byte[0])).build();
		assertEquals(signature, signer.sign(sent, params));
		return r;
	}

	@Test
	public void signedRequestsOfEachKindAreSentAndRead() throws Exception {
		// Every request in this test then carries oauth_token "tok" and is signed with the secret
		// "sec".
		SelravanSdk.getOAuthConsumer().setTokenWithSecret("tok", "sec");

		// totalResults is 5 while only two entries come back. The response must take the total
		// from the field, not from the list size.
		reply("{\"entry\":[{\"id\":\"1\",\"nickname\":\"ann\"},{\"id\":\"2\"}],\"totalResults\":5}");
		SelravanPeopleRequest people = new SelravanPeopleRequest(false);
		people.setGuid("@me");
		people.setSelector("@friends");
		people.setCount(2);
		people.setStartIndex(1);
		people.setHasApp(true);
		SelravanPeopleResponse persons = people.execute();
		assertEquals(5, persons.getTotalResults());
		assertEquals("ann", persons.getPersons().get(0).getNickname());
		assertEquals(2, persons.getPersons().size());
		HttpUrl q = take("GET", "people/@me/@friends", "tok").getRequestUrl();
		// The fields parameter is sent but empty.
		assertEquals("", q.queryParameter("fields"));
		assertEquals("2", q.queryParameter("count"));
		assertEquals("1", q.queryParameter("startIndex"));
		// The three filter parameters are joined into one string so a single assert checks all of
		// them.
		assertEquals("hasApp,equals,true", q.queryParameter("filterBy") + ","
				+ q.queryParameter("filterOp") + "," + q.queryParameter("filterValue"));

		// A single object as entry, not an array, is still read as the payment.
		reply("{\"entry\":{\"paymentId\":\"p1\",\"status\":1}}");
		SelravanPayment payment = new SelravanPayment();
		payment.setStoreId("store");
		SelravanPaymentItem item = new SelravanPaymentItem();
		item.setItemId("i1");
		payment.setPaymentItem(item);
		SelravanPaymentRequest create = new SelravanPaymentRequest(false);
		create.setGuid("@me");
		create.setPayment(payment);
		// POST makes this a create. The payment is sent as a JSON body, checked below.
		create.setMethod("POST");
		assertEquals("p1", create.execute().getPayment().getPaymentId());
		RecordedRequest posted = take("POST", "payment/@me/@self/@app", "tok");
		assertTrue(posted.getHeader("Content-Type").startsWith("application/json"));
		JsonObject body = JsonParser.parseString(posted.getBody().readUtf8()).getAsJsonObject();
		assertEquals("store", body.get("storeId").getAsString());
		// The single payment item is sent inside an array named paymentItems.
		assertEquals("i1", body.getAsJsonArray("paymentItems").get(0)
				.getAsJsonObject().get("itemId").getAsString());

		// A status of 2 in the reply is expected to come out as STATUS_COMPLETED.
		reply("{\"entry\":[{\"paymentId\":\"p1\",\"status\":2}]}");
		SelravanPaymentRequest read = new SelravanPaymentRequest(false);
		read.setGuid("@me");
		read.setPaymentId("p1");
		assertEquals(SelravanPayment.STATUS_COMPLETED, read.execute().getPayment().getStatus());
		// Setting a payment id adds it to the end of the path.
		take("GET", "payment/@me/@self/@app/p1", "tok");

		reply("{\"entry\":[{\"id\":\"1\",\"thumbnailUrl\":\"u1\"},{\"id\":\"2\",\"thumbnailUrl\":\"u2\"}]}");
		SelravanThumbnailRequest thumbs = new SelravanThumbnailRequest(false);
		// The pids are joined with a comma into the path, giving thumbnail/@app/1,2.
		thumbs.setPid(Arrays.asList("1", "2"));
		thumbs.setSize(SelravanThumbnailRequest.SIZE_LARGE);
		SelravanThumbnailResponse thumbnails = thumbs.execute();
		assertEquals("u2", thumbnails.getThumbnails().get(1).getThumbnailUrl());
		// SIZE_LARGE is sent as the query value "large".
		assertEquals("large", take("GET", "thumbnail/@app/1,2", "tok").getRequestUrl().queryParameter("size"));

		reply("{\"entry\":[{\"id\":\"1\",\"ignorelistId\":\"9\"}],\"totalResults\":7}");
		SelravanIgnorelistRequest ignore = new SelravanIgnorelistRequest(false);
		ignore.setGuid("@me");
		SelravanIgnorelistResponse ignored = ignore.execute();
		assertEquals(7, ignored.getTotalResults());
		assertEquals("9", ignored.getIgnorelist().get(0).getIgnorelistId());
		// With no pid set, the path ends in @all.
		take("GET", "ignorelist/@me/@all", "tok");
	}

	@Test
	public void singleEntryEmptyAndMakeRequestRepliesAreRead() throws Exception {
		// No token is set in this test, so the take calls below expect no oauth_token and sign
		// with a null token secret.
		reply("{\"entry\":{\"id\":\"1\"}}");
		SelravanPeopleRequest people = new SelravanPeopleRequest(false);
		people.setGuid("@me");
		people.setSelector("@self");
		people.setHasApp(true);
		// Setting hasApp to false after true removes the filter, so no filterBy is sent.
		people.setHasApp(false);
		assertEquals("1", people.execute().getPersons().get(0).getId());
		assertNull(take("GET", "people/@me/@self", null).getRequestUrl().queryParameter("filterBy"));

		// Two replies are queued for the two executes of the same request below. The first has a
		// single entry object and the second has no entry.
		reply("{\"entry\":{\"id\":\"1\",\"ignorelistId\":\"9\"},\"totalResults\":1}");
		reply("{\"totalResults\":3}");
		SelravanIgnorelistRequest ignore = new SelravanIgnorelistRequest(false);
		ignore.setGuid("@me");
		ignore.setPid("9");
		SelravanIgnorelistResponse one = ignore.execute();
		assertEquals("9", one.getIgnorelist().get(0).getIgnorelistId());
		assertEquals(1, one.getTotalResults());
		// Only the first execute's request is taken here, and the pid appears at the end of the
		// path.
		take("GET", "ignorelist/@me/@all/9", null);
		SelravanIgnorelistResponse none = ignore.execute();
		// A reply without entry gives a total of -1 and an empty list, even though it carries
		// totalResults 3.
		assertEquals(-1, none.getTotalResults());
		assertTrue(none.getIgnorelist().isEmpty());

		// An empty entry array gives a null payment. The next reply, a single object with paging
		// fields, gives p2.
		reply("{\"entry\":[],\"totalResults\":0}");
		reply("{\"entry\":{\"paymentId\":\"p2\"},\"totalResults\":1,\"itemsPerPage\":1}");
		SelravanPaymentRequest read = new SelravanPaymentRequest(false);
		read.setGuid("@me");
		read.setPaymentId("p2");
		assertNull(read.execute().getPayment());
		assertEquals("p2", read.execute().getPayment().getPaymentId());

		// A Response is built by hand, so SelravanMakeResponse parses this body without a request
		// being made. The body starts with "throw 1; " ahead of the JSON, which is keyed by the
		// destination URL.
		Response made = new Response.Builder().request(new Request.Builder().url(server.url("/")).build())
				.protocol(Protocol.HTTP_1_1).code(200).message("OK")
				.body(ResponseBody.create("throw 1; {\"http://a\":{\"body\":\"hi\",\"rc\":201}}", null)).build();
		SelravanMakeResponse make = new SelravanMakeResponse(made);
		// The destination's body and rc are read from the object under its URL key.
		assertEquals("hi", make.getDestinationResponseBody());
		assertEquals(201, make.getDestinationResponseCode());
	}
}
