/*
 * Splits the social endpoint from SelravanUtil into scheme, host and path once, when constructed;
 * SelravanRequest.getBaseUri joins the three back together for each request's URL.
 */
package com.selravan.game.sdk.mobileapi.config;

import android.net.Uri;

import com.selravan.game.sdk.util.SelravanUtil;

import java.io.Serializable;

/**
 * Scheme, host and endpoint path of the social API for the SDK's environment.
 */
public final class OsapiEndpointConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String _scheme;
	private final String _host;
	private final String _endpoint;

	public OsapiEndpointConfig()
	{
		// Read only here: the fields are final, so a later change of the endpoint needs a new
		// instance.
		Uri uri = Uri.parse(SelravanUtil.getSocialEndpoint());
		_scheme = uri.getScheme();
		_host = uri.getHost();
		_endpoint = uri.getPath();
	}

	public String getEndpoint()
	{
		return _endpoint;
	}

	public String getHost()
	{
		return _host;
	}

	public String getScheme()
	{
		return _scheme;
	}
}
