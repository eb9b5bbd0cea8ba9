/*
 * Holds the application's consumer key and secret and, after setTokenWithSecret, the user's token,
 * and signs OkHttp requests with them. sign gathers the OAuth protocol parameters and every query
 * parameter of the request into one percent-encoded set, hands it with both secrets to an
 * OAuthMessageSigner, and lets the SigningStrategy write the signature onto a rebuilt request. The
 * token is read at each call, so a token set or cleared later applies from the next signed request
 * on.
 */
package com.selravan.game.sdk.oauth;

import com.selravan.game.sdk.util.SelravanUtil;

import java.security.SecureRandom;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The application's consumer key and secret, with the signed-in user's token where there is one.
 */
public class OAuthConsumer {

  private static final SecureRandom RANDOM = new SecureRandom();

  private final String _consumerKey;
  private final String _consumerSecret;
  private String _token;
  private String _tokenSecret;
  private SigningStrategy _signingStrategy = new SigningStrategy();

  public OAuthConsumer(String consumerKey, String consumerSecret) {
    _consumerKey = consumerKey;
    _consumerSecret = consumerSecret;
  }

  public String getConsumerKey() {
    return _consumerKey;
  }

  public String getConsumerSecret() {
    return _consumerSecret;
  }

  public String getToken() {
    return _token;
  }

  public String getTokenSecret() {
    return _tokenSecret;
  }

  public void setSigningStrategy(SigningStrategy signingStrategy) {
    _signingStrategy = signingStrategy;
  }

  public void setTokenWithSecret(String token, String tokenSecret) {
    _token = token;
    _tokenSecret = tokenSecret;
  }

  /**
   * Signs the request with HMAC-SHA1 over its OAuth and query parameters.
   * @return the request carrying its signature
   */
  public Request sign(Request request) {
    HttpParameters parameters = new HttpParameters();
    parameters.put(OAuth.OAUTH_CONSUMER_KEY, _consumerKey, true);
    // 64 random bits in hex without padding: 255 would give "ff", and -1 gives "ffffffffffffffff".
    parameters.put(OAuth.OAUTH_NONCE, Long.toHexString(RANDOM.nextLong()), true);
    OAuthMessageSigner signer = new OAuthMessageSigner();
    parameters.put(OAuth.OAUTH_SIGNATURE_METHOD, signer.getSignatureMethod(), true);
    // Whole seconds, rounded down: 1234567 ms becomes "1234".
    parameters.put(OAuth.OAUTH_TIMESTAMP, Long.toString(System.currentTimeMillis() / 1000L), true);
    // A stored token of "" or "null" means no user is signed in.
    if (!SelravanUtil.isEmpty(_token)) {
      parameters.put(OAuth.OAUTH_TOKEN, _token, true);
    }
    parameters.put(OAuth.OAUTH_VERSION, OAuth.VERSION_1_0, true);
    HttpUrl url = request.url();
    for (String name : url.queryParameterNames()) {
      for (String value : url.queryParameterValues(name)) {
        // A query key with no value, as in "?a", has a null value here and is signed as an empty
        // one.
        parameters.put(name, value == null ? "" : value, true);
      }
    }

    signer.setConsumerSecret(_consumerSecret);
    signer.setTokenSecret(_tokenSecret);
    return _signingStrategy.writeSignature(signer.sign(request, parameters), request, parameters);
  }
}
