/*
 * Reads the common JSON envelope of mobile API replies: code, error message and a generic result
 * map. Subclasses call super.parseJsonBody, check isSuccess, then take their fields from
 * getResult().
 */
package com.selravan.game.sdk.mobileapi;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanResponse;

import java.io.IOException;
import java.util.Map;

import okhttp3.Response;

public abstract class MobileApiResponse extends SelravanResponse
{

	static class JsonResponse
	{
        @SerializedName("code")
		private String _code;

        @SerializedName("error_no")
		private int _error_no;

        @SerializedName("error_message")
		private String _error_message;

        @SerializedName("result")
		private Map<String, Object> _result;

		public String getCode()
		{
			return _code;
		}

		String getErrorMessage()
		{
			return _error_message;
		}

		public Map<String, Object> getResult()
		{
			return _result;
		}
	}

	private String _code;
	private Map<String, Object> _result;

	MobileApiResponse(Response httpResponse) throws IOException
	{
		super(httpResponse);
	}

	public Map<String, Object> getResult()
	{
		return _result;
	}

	@Override
	public boolean isSuccess()
	{
		// Success needs both the base HTTP-level success and the code "ok". For example, an HTTP
		// 200 reply whose code is "error" or missing counts as a failure.
		return (super.isSuccess() && (_code != null && _code.equals("ok")));
	}

	@Override
	protected void parseJsonBody()
	{
		JsonResponse jsonResponse = SelravanSdk.GsonHelper.fromJson(_body, JsonResponse.class);

		_code = jsonResponse.getCode();
		_result = jsonResponse.getResult();
		// Stores the error message in the base class field, so the server's message is what the
		// base class reports.
		_errorMessage = jsonResponse.getErrorMessage();
	}
}
