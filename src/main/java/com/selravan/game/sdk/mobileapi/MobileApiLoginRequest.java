/*
 * Builds the "Login" command, sending the stored auto-login token under "autologin_token" in the
 * params.
 */
package com.selravan.game.sdk.mobileapi;

import java.io.IOException;

import okhttp3.Response;

public final class MobileApiLoginRequest extends
		MobileApiRequest<MobileApiLoginResponse> {
	private String _autoLoginToken;

	public MobileApiLoginRequest(String autoLoginToken)
	{
		_autoLoginToken = autoLoginToken;

		setCommandName("Login");
	}

	@Override
	protected final String buildJsonStringForBody() {
		// The token is added at serialization time, so it always comes from the value passed to
		// the constructor.
		getCommandParams().put("autologin_token", _autoLoginToken);

		return super.buildJsonStringForBody();
	}

	@Override
	protected final MobileApiLoginResponse getSelravanResponse(
			Response httpResponse) throws IOException
	{
		return new MobileApiLoginResponse(httpResponse);
	}
}
