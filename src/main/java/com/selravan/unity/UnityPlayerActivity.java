/*
 * Activity that hosts the Unity player. onCreate builds the player through UnityUtil, applies
 * fullscreen and the GLES mode from the player's settings, and places its view in a layout that is
 * looked up by name. The remaining overrides pass lifecycle, focus, configuration and input events
 * directly to the player.
 */
package com.selravan.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity implements IUnityPlayerActivity {

	private UnityPlayer mUnityPlayer;

	/**
	 * Looks up a resource by name at run time rather than through R. getIdentifier returns 0 when
	 * the name is not found.
	 */
	protected int getIdentifier(String resourceType, String resourceName) {
		final Resources resources = getResources();
		return resources.getIdentifier(resourceName, resourceType, getPackageName());
	}

	// Setup activity layout
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		//noinspection ConstantConditions
		mUnityPlayer = UnityUtil.createUnityPlayer(this);
		// Fullscreen is applied only below Android R, and only when the setting is absent or true,
		// since the default passed is true.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// A missing gles_mode setting falls back to 1.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		mUnityPlayer.init(glesMode, false);
		setContentView(getIdentifier("layout", "unity_player"));

		final ViewGroup root = findViewById(getIdentifier("id", "player"));
		@SuppressWarnings("ConstantConditions") final View view = mUnityPlayer.getView();
		// The player's view is added to the "player" container and given focus, so that key input
		// reaches it.
		root.addView(view);
		view.requestFocus();
	}

	@Override protected void onDestroy() {
		// The player quits before the activity's own teardown runs.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	@Override protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key and motion handler returns the player's result, which tells Android whether
		// the event was consumed.
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	@Override public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

}
