package com.selravan.game.sdk.exception;

/**
 * Thrown when a part of the SDK is used before it has been initialized.
 */
public class SelravanSdkNotInitializedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public SelravanSdkNotInitializedException()
	{
		super("Selravan SDK is not initialized.");
	}

	/**
	 * This form also carries the server's error_message when the endpoint set-up reply is refused.
	 */
	public SelravanSdkNotInitializedException(String message)
	{
		super(message);
	}
}
