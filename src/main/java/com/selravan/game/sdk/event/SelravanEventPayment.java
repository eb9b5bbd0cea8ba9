/*
 * Singleton that passes payment lifecycle callbacks on to every listener registered through the
 * static methods, and tracks whether the current payment has reached an outcome. onCreate arms a
 * flag, and each outcome callback (complete, cancel, error) clears it. onDestroy first sends a
 * cancel with null parameters while the flag is still armed, then notifies destroy. Listeners
 * therefore receive a cancel before the destroy whenever a payment closes without a reported
 * outcome.
 */
package com.selravan.game.sdk.event;

import java.util.EventListener;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelravanEventPayment extends SelravanEventBase
{
	// Properties
	private static SelravanEventPayment _self = new SelravanEventPayment();
	/**
	 * Static and shared by all callers. Copy-on-write, so a listener may add or remove itself
	 * inside a callback; each loop runs over the listeners registered when it began.
	 */
	private static CopyOnWriteArrayList<PaymentEventListener> _listeners = new CopyOnWriteArrayList<PaymentEventListener>();
	/**
	 * Starts true, so an onDestroy with no outcome reported, even one before any onCreate, is
	 * turned into a cancel.
	 */
	private boolean _triggerCancelOnDestroy = true;

	// Constructor
	private SelravanEventPayment()
	{
	}

	// Methods
	public static void addEventListener(PaymentEventListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Returns the one instance created at class load, because the constructor is private.
	 */
	public static SelravanEventBase getInstance()
	{
		return _self;
	}

	public static void removeEventListener(PaymentEventListener listener)
	{
		_listeners.remove(listener);
	}

	@Override
	public void onCancel(Map<String, Object> parameters) {
		_triggerCancelOnDestroy = false;

		for (PaymentEventListener listener : _listeners) {
			listener.onCancelPayment(parameters);
		}
	}

	@Override
	public void onComplete(Map<String, Object> parameters) {
		_triggerCancelOnDestroy = false;

		for (PaymentEventListener listener : _listeners) {
			listener.onCompletePayment(parameters);
		}
	}

	@Override
	public void onCreate()
	{
		_triggerCancelOnDestroy = true;

		for (PaymentEventListener listener : _listeners)
		{
			listener.onCreatePayment();
		}
	}

	@Override
	public void onDestroy()
	{
		// Trigger cancel event if needed
		if (_triggerCancelOnDestroy)
		{
			// Listeners' onCancelPayment receives a null map here. onCancel also clears the flag,
			// so a repeated onDestroy does not cancel twice.
			onCancel(null);
		}

		for (PaymentEventListener listener : _listeners)
		{
			listener.onDestroyPayment();
		}
	}

	@Override
	public void onError(Exception exception) {
		_triggerCancelOnDestroy = false;

		for (PaymentEventListener listener : _listeners) {
			listener.onErrorPayment(exception);
		}
	}

	@Override
	public void onError(Map<String, Object> parameters) {
		_triggerCancelOnDestroy = false;

		for (PaymentEventListener listener : _listeners) {
			// The value under "__RESULT" is cast to String and becomes the message, and a missing
			// key gives an Exception with a null message.
			listener.onErrorPayment(new Exception((String)parameters.get("__RESULT")));
		}
	}

	// Listener for Payment events
	public interface PaymentEventListener extends EventListener
	{
		void onCancelPayment(Map<String, Object> parameters);
		void onCompletePayment(Map<String, Object> parameters);
		void onCreatePayment();
		void onDestroyPayment();
		void onErrorPayment(Exception exception);
	}
}
