package com.selravan.game.sdk.event;

import java.util.Map;

/**
 * Receives the lifecycle and the outcome of an SDK web view screen.
 */
public abstract class SelravanEventBase
{
	public abstract void onCancel(Map<String, Object> parameters);

	public abstract void onComplete(Map<String, Object> parameters);

	public abstract void onCreate();

	public abstract void onDestroy();

	/**
	 * The two onError overloads split errors into a thrown exception and an error reported with
	 * parameters.
	 */
	public abstract void onError(Exception exception);

	public abstract void onError(Map<String, Object> parameters);
}
