/*
 * Checks OAuthMessageSigner against the signed-request example of RFC 5849 section 1.2. The
 * request URL, consumer and token secrets, and every protocol and query parameter are taken from
 * that example, and the resulting HMAC-SHA1 signature is compared with the expected string.
 */
package com.selravan.game.sdk.oauth;

import static org.junit.Assert.assertEquals;

import oauth.signpost.http.HttpParameters;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthMessageSignerTest {

	/** RFC 5849, section 1.2: the signed request for the photo, realm "Photos". */
	@Test
	public void signsTheRfc5849Example() {
		Request request = new Request.Builder()
				.url("http://photos.example.net/photos?file=vacation.jpg&size=original").build();
		HttpParameters params = new HttpParameters();
		// Includes realm and a stale oauth_signature value. OAuth 1.0 leaves both out of the
		// signature base string, so the expected result holds only if the signer skips them.
		String[] pairs = {"realm", "Photos", "oauth_consumer_key", "dpf43f3p2l4k3l03",
				"oauth_token", "nnpp935s01sl7vtp", "oauth_signature_method", "HMAC-SHA1",
				"oauth_timestamp", "137131202", "oauth_nonce", "chapoH",
				"oauth_signature", "stale", "file", "vacation.jpg", "size", "original"};
		for (int i = 0; i < pairs.length; i += 2) {
			// The third argument asks HttpParameters to percent-encode the key and value as they
			// are stored.
			params.put(pairs[i], pairs[i + 1], true);
		}
		OAuthMessageSigner signer = new OAuthMessageSigner();
		signer.setConsumerSecret("kd24iq12o263ja94");
		signer.setTokenSecret("pfsferu6ol9j7j98");

		// The query parameters are in both the URL and params. Matching the expected signature
		// means each is counted only once in the base string.
		assertEquals("MdpQcU8iPSUjWoN/UDMsK2sui9I=", signer.sign(request, params));
	}
}
