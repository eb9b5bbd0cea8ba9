/*
 * Computes OAuth 1.0 HMAC-SHA1 signatures for OkHttp requests. Set the consumer and token secrets
 * before calling sign. The key is the percent-encoded consumer secret and percent-encoded token
 * secret joined by '&'. It signs the base string that SignatureBaseString builds from the request
 * and its params, and returns the MAC in Base64.
 */
package com.selravan.game.sdk.oauth;

import android.util.Base64;

import com.selravan.game.sdk.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import oauth.signpost.OAuth;
import oauth.signpost.http.HttpParameters;
import okhttp3.Request;

public class OAuthMessageSigner implements Serializable {

  private static final long serialVersionUID = 1L;

  private String _consumerSecret;
  private String _tokenSecret;

  private String getConsumerSecret() {
    return _consumerSecret;
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
    stream.defaultReadObject();
  }

  public String getSignatureMethod() {
    return "HMAC-SHA1";
  }

  public String getTokenSecret() {
    return _tokenSecret;
  }

  public void setConsumerSecret(String consumerSecret)
  {
	  _consumerSecret = consumerSecret;
  }

  public void setTokenSecret(String tokenSecret)
  {
	  _tokenSecret = tokenSecret;
  }

  public String sign(Request request, HttpParameters requestParams)
  {
    // Both halves are percent-encoded before joining, so an '&' inside a secret cannot shift the
    // split between them.
    String keyString = OAuth.percentEncode(getConsumerSecret()) + '&' + OAuth.percentEncode(getTokenSecret());

    try
    {
        byte[] keyBytes = keyString.getBytes("UTF-8");

        SecretKeySpec signingKey = new SecretKeySpec(keyBytes, "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(signingKey);

        SignatureBaseString baseString = new SignatureBaseString(request, requestParams);
        String baseStringStr = baseString.generate();

        Log.d("OAuth base string: " + baseStringStr);

        byte[] text = baseStringStr.getBytes(Charset.forName("UTF-8"));

        // Base64.DEFAULT adds a trailing newline. A 20-byte SHA-1 MAC encodes to 28 characters, so
        // trim() leaves just those 28.
        return new String(Base64.encode(mac.doFinal(text), Base64.DEFAULT)).trim();
      }
      catch (UnsupportedEncodingException | NoSuchAlgorithmException | InvalidKeyException e)
      {
        // These checked exceptions occur only if UTF-8 or HmacSHA1 is unavailable or the key is
        // rejected, and they surface unchecked to the caller.
        throw new RuntimeException(e);
      }
  }
}
