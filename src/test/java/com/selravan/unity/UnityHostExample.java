package com.selravan.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How the game starts here: Android is Robolectric, and this class plays Unity's part. It launches
 * the app's launcher activity, then calls NativePlugin as the game's C# scripts do.
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	@Test
	@SuppressWarnings("unchecked")
	public void startGame() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The launcher class is read from the manifest's launch intent, so this class names no
		// activity type. With no launcher activity the intent is null and this throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() runs create, start and resume, so NativePlugin below sees a running game
		// activity.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println("Launched " + activity.getClass().getName());

		// Unity messages go to "SelravanGameObject", not "GameObject" as in the tests.
		NativePlugin plugin = new NativePlugin("SelravanGameObject");
		plugin.setUp();
		System.out.println("getSdkSettingsAsJson: " + plugin.getSdkSettingsAsJson());
		System.out.println("getLoginInfoAsJson: " + plugin.getLoginInfoAsJson());
		System.out.println("getMobileApiEndpointAsJson: " + plugin.getMobileApiEndpointAsJson());
		System.out.println("getOsapiEndpointConfigAsJson: " + plugin.getOsapiEndpointConfigAsJson());
	}
}
