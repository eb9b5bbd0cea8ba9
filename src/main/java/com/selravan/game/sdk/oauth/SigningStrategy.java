package com.selravan.game.sdk.oauth;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import okhttp3.Request;

/**
 * Writes the signature, with the request's OAuth parameters, into its Authorization header.
 */
public class SigningStrategy {

  /**
   * @param signature the signature, not yet percent-encoded
   * @param request the request that was signed
   * @param requestParameters the parameters that were signed, already percent-encoded
   * @return the request with its Authorization header set
   */
  public Request writeSignature(String signature, Request request, HttpParameters requestParameters) {
    StringBuilder header = new StringBuilder("OAuth ");
    for (String name : requestParameters.keySet()) {
      // Only oauth_ parameters go in the header. Query parameters are signed but stay in the URL.
      if (name.startsWith("oauth_")) {
        // Values are written as stored because they are already encoded, and only the first value
        // of each name is used.
        header.append(name).append("=\"").append(requestParameters.getFirst(name)).append("\", ");
      }
    }
    // The signature comes last with no trailing comma, which closes the list built with ", ".
    header.append(OAuth.OAUTH_SIGNATURE).append("=\"").append(OAuth.percentEncode(signature)).append('"');
    // header() replaces any Authorization header already on the request.
    return request.newBuilder().header(OAuth.HTTP_AUTHORIZATION_HEADER, header.toString()).build();
  }
}
