package com.selravan.game.sdk.mobileapi;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.auth.LoginResponse;

import java.io.IOException;

import okhttp3.Response;

public class MobileApiLoginResponse extends MobileApiResponse
{
	/**
	 * Package-private, so only requests in this package create it.
	 */
	MobileApiLoginResponse(Response httpResponse) throws IOException
	{
		super(httpResponse);
	}

	/**
	 * The whole reply as a LoginResponse; its parseResult reads the fields out of "result".
	 */
	public LoginResponse getLoginResponse()
	{
		// The body is parsed again on each call, and each call returns a new object.
		return SelravanSdk.GsonHelper.fromJson(_body, LoginResponse.class);
	}
}
