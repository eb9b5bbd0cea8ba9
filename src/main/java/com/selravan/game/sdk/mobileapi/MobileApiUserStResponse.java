/*
 * Reads the "st" string from a successful reply's result map.
 */
package com.selravan.game.sdk.mobileapi;

import java.io.IOException;

import okhttp3.Response;

public class MobileApiUserStResponse extends MobileApiResponse
{
	private String _st;

	MobileApiUserStResponse(Response httpResponse) throws IOException
	{
		super(httpResponse);
	}

	public String getSt()
	{
		return _st;
	}

	@Override
	protected void parseJsonBody()
	{
		super.parseJsonBody();

		if (isSuccess())
		{
			// Expects a String under "st", and the value stays null when the key is absent.
			_st = (String) getResult().get("st");
		}
	}
}
