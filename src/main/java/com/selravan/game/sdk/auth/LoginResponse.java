/*
 * Holds a login reply that Gson fills from JSON: code, error fields and a loose result map.
 * parseResult must run after deserialization to copy the session, auto-login, OAuth and user-id
 * values out of that map into typed fields. Until then those getters return null.
 */
package com.selravan.game.sdk.auth;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LoginResponse
{
    @SerializedName("code")
    private String _code;

    @SerializedName("error_no")
    private int _error_no;

    @SerializedName("error_message")
    private String _error_message;

    @SerializedName("result")
    private Map<String, Object> _result;

    /**
     * These fields have no SerializedName, so they are set only by parseResult.
     */
    private String _session_id;
    private String _autologin_token;
    private String _oauth_token;
    private String _oauth_token_secret;
    private String _user_id;

    public String getAutoLoginToken()
    {
        return _autologin_token;
    }

    public String getCode()
    {
        return _code;
    }

    public String getOauthToken()
    {
        return _oauth_token;
    }

    public String getOauthTokenSecret()
    {
        return _oauth_token_secret;
    }

    public Map<String, Object> getResult()
    {
        return _result;
    }

    public String getSessionId()
    {
        return _session_id;
    }

    public String getUserId()
    {
        return _user_id;
    }

    public boolean isSuccess()
    {
        // Success requires exactly "ok", and the comparison is case-sensitive.
        return _code != null && _code.equals("ok");
    }

    public void parseResult()
    {
        if (_result != null)
        {
            _session_id = (String) _result.get("session_id");
            _autologin_token = (String) _result.get("autologin_token");
            _oauth_token = (String) _result.get("oauth_token");
            _oauth_token_secret = (String) _result.get("oauth_token_secret");
            // Gson reads JSON numbers in an Object map as Double, so a numeric user_id makes the
            // String cast throw. In that case, 12345 arrives as 12345.0 and is stored as "12345"
            // through longValue.
            try
            {
                _user_id = (String) _result.get("user_id");
            }
            catch (Exception ex)
            {
                Double userId = (Double) _result.get("user_id");
                _user_id = Long.toString(userId.longValue());
            }
        }
    }
}
