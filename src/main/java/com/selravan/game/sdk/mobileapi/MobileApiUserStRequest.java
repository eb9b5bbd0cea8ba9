/*
 * Mobile API request that only names the "User.St" command; each reply it gets is wrapped in a
 * MobileApiUserStResponse.
 */
package com.selravan.game.sdk.mobileapi;

import java.io.IOException;

import okhttp3.Response;

public final class MobileApiUserStRequest extends MobileApiRequest<MobileApiUserStResponse>
{
	public MobileApiUserStRequest()
	{
		setCommandName("User.St");
	}

	@Override
	protected final MobileApiUserStResponse getSelravanResponse(Response httpResponse) throws IOException
	{
		return new MobileApiUserStResponse(httpResponse);
	}
}
