package com.selravan.game.sdk.oauth;

import java.util.Locale;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The OAuth 1.0 signature base string of a request: its method, its URL without query and
 * fragment, and its parameters sorted, each part percent-encoded and joined by '&amp;'.
 */
public class SignatureBaseString {

  private final Request _request;
  private final HttpParameters _requestParameters;

  /**
   * @param request the request to sign
   * @param requestParameters the OAuth and query parameters, already percent-encoded
   */
  public SignatureBaseString(Request request, HttpParameters requestParameters) {
    _request = request;
    _requestParameters = requestParameters;
  }

  public String generate() {
    return _request.method().toUpperCase(Locale.ROOT)
        + '&' + OAuth.percentEncode(normalizeRequestUrl())
        + '&' + OAuth.percentEncode(normalizeRequestParameters());
  }

  /**
   * Scheme and host in lower case, the port only where it is not the scheme's default.
   */
  String normalizeRequestUrl() {
    HttpUrl url = _request.url();
    StringBuilder sb = new StringBuilder();
    sb.append(url.scheme().toLowerCase(Locale.ROOT)).append("://").append(url.host().toLowerCase(Locale.ROOT));
    if (url.port() != HttpUrl.defaultPort(url.scheme())) {
      sb.append(':').append(url.port());
    }
    // The path is already encoded, and generate encodes it once more as part of the URL.
    sb.append(url.encodedPath());
    return sb.toString();
  }

  /**
   * Sorted by name, then by value; the signature itself and the realm are left out.
   */
  String normalizeRequestParameters() {
    StringBuilder sb = new StringBuilder();
    for (String name : _requestParameters.keySet()) {
      if (OAuth.OAUTH_SIGNATURE.equals(name) || "realm".equals(name)) {
        continue;
      }
      for (String value : _requestParameters.get(name)) {
        if (sb.length() > 0) {
          sb.append('&');
        }
        // Names and values are joined as stored, because they were percent-encoded when they were
        // put.
        sb.append(name).append('=').append(value == null ? "" : value);
      }
    }
    return sb.toString();
  }
}
