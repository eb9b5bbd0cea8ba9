/*
 * Base for command-style mobile API calls sent as POST to a single endpoint. The body is JSON of
 * the form {"command": name, "params": {...}}. Subclasses set the command name in their
 * constructor and override buildJsonStringForBody, where they put their params into
 * getCommandParams() and then call super to serialize.
 */
package com.selravan.game.sdk.mobileapi;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.osapi.SelravanRequest;
import com.selravan.game.sdk.util.SelravanUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class MobileApiRequest<T extends MobileApiResponse> extends
		SelravanRequest<T>
{
    static class JsonObject
    {
    	@SerializedName("command")
        private String _command;

    	@SerializedName("params")
        private Map<String, Object> _params = new HashMap<String, Object>();

        void setCommand(String command)
        {
            _command = command;
        }

        public Map<String, Object> getParams()
        {
            return _params;
        }

        public void setParams(Map<String, Object> params)
        {
            _params = params;
        }
    }

	/**
	 * The same map lives as long as the request, so entries from earlier calls remain in it.
	 */
	private Map<String, Object> _commandParams = new HashMap<String, Object>();
	private String _commandName = "";

	MobileApiRequest()
	{
		super(false);

		setMethod("POST");
	}

	@Override
	protected void buildEndpoint(Uri.Builder endpointUriBuilder)
	{
		// Endpoint is already included in getBaseUri
	}

	@Override
	protected String buildJsonStringForBody()
	{
		JsonObject jsonObject = new JsonObject();
		jsonObject.setCommand(_commandName);
		// Passes the request's own map rather than a copy, so params that subclasses put before
		// calling super appear in the body.
		jsonObject.setParams(_commandParams);

		return SelravanSdk.GsonHelper.toJson(jsonObject);
	}

	@Override
	protected Uri.Builder getBaseUri()
	{
		// The whole URL comes from this endpoint string, so buildEndpoint can leave the builder
		// unchanged.
		return Uri.parse(SelravanUtil.getMobileApiEndpoint()).buildUpon();
	}

	Map<String, Object> getCommandParams()
	{
		return _commandParams;
	}

	void setCommandName(String commandName)
	{
		_commandName = commandName;
	}
}
