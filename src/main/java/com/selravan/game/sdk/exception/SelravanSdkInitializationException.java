package com.selravan.game.sdk.exception;

/**
 * Thrown when the SDK cannot be set up from the application's meta-data.
 */
public class SelravanSdkInitializationException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Messages begin with the meta-data key that failed, and the tests check for this.
	 */
	public SelravanSdkInitializationException(String message)
	{
		super(message);
	}
}
