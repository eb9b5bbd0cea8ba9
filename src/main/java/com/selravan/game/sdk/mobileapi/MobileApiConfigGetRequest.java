/*
 * Builds the "Config.Get" command, sending the app's version code and an SDK version string so the
 * response can return maintenance and version settings.
 */
package com.selravan.game.sdk.mobileapi;

import com.selravan.game.sdk.SelravanSdk;

import java.io.IOException;

import okhttp3.Response;

public final class MobileApiConfigGetRequest extends MobileApiRequest<MobileApiConfigGetResponse>
{
	public MobileApiConfigGetRequest()
	{
		setCommandName("Config.Get");
	}

	@Override
	protected final String buildJsonStringForBody()
	{
		// These go into the shared params map just before the base class serializes it, and
		// repeated calls overwrite the same keys.
		getCommandParams().put("versionCode", SelravanSdk.getApkVersionCode());
		getCommandParams().put("sdkVersion", "3.4.0");

		return super.buildJsonStringForBody();
	}

	@Override
	protected final MobileApiConfigGetResponse getSelravanResponse(Response httpResponse) throws IOException
	{
		return new MobileApiConfigGetResponse(httpResponse);
	}
}
