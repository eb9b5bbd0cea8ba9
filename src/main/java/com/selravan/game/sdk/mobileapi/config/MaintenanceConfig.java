/*
 * Maintenance flag and message parsed by Gson from the config reply.
 */
package com.selravan.game.sdk.mobileapi.config;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class MaintenanceConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	@SerializedName("is_maintenance")
	private int _is_maintenance;

	@SerializedName("message")
	private String _message;

	public String getMessage()
	{
		return _message;
	}

	public boolean isMaintenance()
	{
		// Any non-zero value means maintenance, and an absent field stays 0, which reads as false.
		return (_is_maintenance != 0);
	}
}
