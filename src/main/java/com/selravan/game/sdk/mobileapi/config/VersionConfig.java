/*
 * Version settings parsed by Gson from the config reply: latest code, description, update URL and
 * force-update flag.
 */
package com.selravan.game.sdk.mobileapi.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VersionConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

    @SerializedName("code")
	private long _code;

    @SerializedName("description")
	private String _description;

    @SerializedName("is_force_update")
	private int _is_force_update;

    @SerializedName("update_url")
	private String _update_url;

	public long getCode()
	{
		return _code;
	}

	public String getDescription()
	{
		return _description;
	}

	public String getUpdateUrl()
	{
		return _update_url;
	}

	public boolean isForceUpdate()
	{
		// Only exactly 1 counts, unlike the non-zero test in MaintenanceConfig. A value of 2, for
		// example, reads as false.
		return (_is_force_update == 1);
	}
}
