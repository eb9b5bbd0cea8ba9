/*
 * Caches the signed-in user's session id, auto-login token, OAuth token and secret, and user id in
 * static fields. Each private setter writes through to its own local stored file. saveUserInfo
 * fills all five from a parsed LoginResponse, and clearAutoLoginData sets them all to null and
 * reinitializes the API layer. restoreUserInfoFromLocal reloads only the values still null in
 * memory. Both saving and restoring finish by handing the OAuth token pair to the SDK's OAuth
 * consumer so later signed calls use them.
 */
package com.selravan.game.sdk.auth;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanApi;
import com.selravan.game.sdk.util.SelravanUtil;

public final class SelravanUserInfo
{
    private static final String AUTOLOGIN_FILE = "sdk_autologin_token";

    private static final String OAUTH_TOKEN_FILE = "sdk_oauth_token";

    private static final String OAUTH_TOKEN_SECRET_FILE = "sdk_oauth_token_secret";

    private static final String SESSION_ID_FILE = "sdk_session_id";

    private static final String USER_ID_FILE = "sdk_user_id";

    private static String _autoLoginToken;

    private static String _oauthToken;

    private static String _oauthTokenSecret;

    private static String _sessionId;

    private static String _userId;

    /**
     * Private constructor, since all state and behaviour are static.
     */
    private SelravanUserInfo()
    {

    }

    /**
     * Clear AutoLogin data and logout.
     * 
     * @see SelravanApi#initialize()
     */
    public static void clearAutoLoginData()
    {
        setSessionId(null);
        setAutoLoginToken(null);
        setOauthToken(null);
        setOauthTokenSecret(null);
        setUserId(null);

        // Dropping the consumer's token pair makes later requests go out without the old user's
        // OAuth credentials.
        SelravanSdk.getOAuthConsumer().setTokenWithSecret(null, null);

        // Initialize API calling interface.
        SelravanApi.initialize();
    }

    /**
     * Lazily read from disk on first access. restoreUserInfoFromLocal does not load this value.
     */
    public static String getAutoLoginToken()
    {
        if (_autoLoginToken == null)
        {
            _autoLoginToken = SelravanUtil.readFromLocalStoredFile(AUTOLOGIN_FILE);
        }
        return _autoLoginToken;
    }

    public static String getSessionId()
    {
        return _sessionId;
    }

    public static String getUserId()
    {
        return _userId;
    }

    public static void restoreUserInfoFromLocal()
    {
        // Only null fields are read, so values already set in memory win over what is on disk.
        if (_sessionId == null)
        {
            _sessionId = SelravanUtil.readFromLocalStoredFile(SESSION_ID_FILE);
        }
        if (_oauthToken == null)
        {
            _oauthToken = SelravanUtil.readFromLocalStoredFile(OAUTH_TOKEN_FILE);
        }
        if (_oauthTokenSecret == null)
        {
            _oauthTokenSecret = SelravanUtil.readFromLocalStoredFile(OAUTH_TOKEN_SECRET_FILE);
        }
        if (_userId == null)
        {
            _userId = SelravanUtil.readFromLocalStoredFile(USER_ID_FILE);
        }

        SelravanSdk.getOAuthConsumer().setTokenWithSecret(_oauthToken, _oauthTokenSecret);
    }

    /**
     * Expects parseResult to have run on loginResponse already, otherwise every value saved is
     * null.
     */
    public static void saveUserInfo(LoginResponse loginResponse)
    {
        setSessionId(loginResponse.getSessionId());
        setAutoLoginToken(loginResponse.getAutoLoginToken());
        setOauthToken(loginResponse.getOauthToken());
        setOauthTokenSecret(loginResponse.getOauthTokenSecret());
        setUserId(loginResponse.getUserId());

        SelravanSdk.getOAuthConsumer().setTokenWithSecret(_oauthToken, _oauthTokenSecret);
    }

    private static void setAutoLoginToken(String autoLoginToken)
    {
        String result = autoLoginToken;
        // A null or empty token is stored as the literal string "null", both in memory and on
        // disk. Because that cached value is non-null, getAutoLoginToken then returns it without
        // reading the file.
        if (SelravanUtil.isEmpty(autoLoginToken))
        {
            result = "null";
        }
        _autoLoginToken = result;
        SelravanUtil.writeToLocalStoredFile(AUTOLOGIN_FILE, _autoLoginToken);
    }

    private static void setOauthToken(String oauthToken)
    {
        _oauthToken = oauthToken;
        SelravanUtil.writeToLocalStoredFile(OAUTH_TOKEN_FILE, _oauthToken);
    }

    private static void setOauthTokenSecret(String oauthTokenSecret)
    {
        _oauthTokenSecret = oauthTokenSecret;
        SelravanUtil.writeToLocalStoredFile(OAUTH_TOKEN_SECRET_FILE, oauthTokenSecret);
    }

    /**
     * Public, unlike the other setters, because the WebView client updates the session when the
     * server rotates its cookie.
     */
    public static void setSessionId(String sessionId)
    {
        _sessionId = sessionId;
        SelravanUtil.writeToLocalStoredFile(SESSION_ID_FILE, sessionId);
    }

    private static void setUserId(String userId)
    {
        _userId = userId;
        SelravanUtil.writeToLocalStoredFile(USER_ID_FILE, userId);
    }
}
