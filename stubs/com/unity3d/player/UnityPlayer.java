/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which no package registry serves.
 * It is not the Unity engine: it is a plain view with the members that the plug-in calls, and
 * UnitySendMessage writes what the game's scripts would receive to the log under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public static final String LOG_TAG = "Unity";

	/** The activity that hosts the player, as Unity's player sets it. */
	public static Activity currentActivity;

	private final Bundle _settings = new Bundle();

	public UnityPlayer(Context context) {
		super(context);
		if (context instanceof Activity) {
			currentActivity = (Activity) context;
		}
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i(LOG_TAG, gameObject + "." + method + ": " + message);
	}

	public void configurationChanged(Configuration newConfig) {
	}

	public Bundle getSettings() {
		return _settings;
	}

	public View getView() {
		return this;
	}

	public void init(int glesMode, boolean trueColor8888) {
	}

	public boolean injectEvent(InputEvent event) {
		return true;
	}

	/**
	 * Empty in this stub, whereas Unity's player pauses the running engine.
	 */
	public void pause() {
	}

	public void quit() {
	}

	public void resume() {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}
