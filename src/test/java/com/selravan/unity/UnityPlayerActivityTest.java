/*
 * Launching the game opens UnityPlayerActivity, which places a UnityPlayer as the first child of
 * its R.id.player view.
 */
package com.selravan.unity;

import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.ViewGroup;

import com.selravan.testsupport.GameTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	@Test
	public void launchingTheAppShowsThePlayerInItsLayout() throws Exception {
		GameTestSupport.resetSdk();
		Activity activity = GameTestSupport.launchGame();

		assertSame(UnityPlayerActivity.class, activity.getClass());
		// UnityPlayer's constructor stores its context here when that context is an Activity.
		assertSame(activity, UnityPlayer.currentActivity);
		ViewGroup player = activity.findViewById(R.id.player);
		assertSame(UnityPlayer.class, player.getChildAt(0).getClass());
	}
}
