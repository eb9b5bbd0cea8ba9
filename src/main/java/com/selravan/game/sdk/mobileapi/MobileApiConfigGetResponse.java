/*
 * Turns a "Config.Get" reply into typed maintenance and version settings. The base class parses
 * the envelope first. Only on success is the generic result map converted to typed objects, so
 * both getters return null after a failed call.
 */
package com.selravan.game.sdk.mobileapi;

import com.google.gson.annotations.SerializedName;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.mobileapi.config.MaintenanceConfig;
import com.selravan.game.sdk.mobileapi.config.VersionConfig;

import java.io.IOException;

import okhttp3.Response;

public class MobileApiConfigGetResponse extends MobileApiResponse
{
	private static class ConfigGetJsonObject
	{
		@SerializedName("maintenance")
		private MaintenanceConfig _maintenance;

		@SerializedName("version")
		private VersionConfig _version;

		MaintenanceConfig getMaintenanceConfig()
		{
			return _maintenance;
		}

		VersionConfig getVersionConfig()
		{
			return _version;
		}
	}

	private MaintenanceConfig _maintenanceConfig;
	private VersionConfig _versionConfig;

	MobileApiConfigGetResponse(Response httpResponse) throws IOException
	{
		super(httpResponse);
	}

	public MaintenanceConfig getMaintenanceConfig()
	{
		return _maintenanceConfig;
	}

	public VersionConfig getVersionConfig()
	{
		return _versionConfig;
	}

	public boolean isMaintenance()
	{
		// A reply without a maintenance block counts as not under maintenance, so callers need no
		// null check.
		return (_maintenanceConfig != null && _maintenanceConfig.isMaintenance());
	}

	@Override
	protected void parseJsonBody()
	{
		super.parseJsonBody();

		if (isSuccess())
		{
			// The base class keeps the result only as a generic map. It is written back to JSON
			// and read again so that Gson can fill the typed classes through their @SerializedName
			// fields.
			String resultJson = SelravanSdk.GsonHelper.toJson(getResult());
			ConfigGetJsonObject jsonObject = SelravanSdk.GsonHelper.fromJson(resultJson, ConfigGetJsonObject.class);
			_maintenanceConfig = jsonObject.getMaintenanceConfig();
			_versionConfig = jsonObject.getVersionConfig();
		}
	}

}
