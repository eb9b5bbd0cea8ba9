package com.selravan.testsupport;

import android.app.Activity;
import android.content.Intent;

import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockWebServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared steps of the tests: a fresh SDK, the platform's servers played by MockWebServer, and the
 * game launched as Android launches it.
 */
public final class GameTestSupport {

	private GameTestSupport() {
	}

	/** Robolectric keeps one sandbox across tests, so the SDK's static state is set back here. */
	public static void resetSdk() throws Exception {
		// Final fields are skipped because Field.set refuses static finals even after
		// setAccessible.
		for (Class<?> type : new Class<?>[] {SelravanSdk.class, SelravanUserInfo.class}) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
					field.setAccessible(true);
					Class<?> t = field.getType();
					Object none = null;
					// Primitive fields cannot be set to null, so they get false or zero instead.
					if (t == boolean.class) none = false;
					else if (t == long.class) none = 0L;
					else if (t.isPrimitive()) none = 0;
					field.set(null, none);
				}
			}
		}
		// Also static, and left set by a previously launched game.
		UnityPlayer.currentActivity = null;
		// Clears the log so that unityMessages only sees this test's messages.
		ShadowLog.clear();
	}

	/** Sends every request made through the SDK's shared OkHttp builder to the server. */
	public static void pointSdkAt(final MockWebServer server) {
		// Only the scheme, host and port are rewritten; the path and query reach the server
		// unchanged.
		SelravanSdk.getDefaultOkHttpClient().addInterceptor(chain -> {
			HttpUrl url = chain.request().url().newBuilder()
					.scheme("http").host(server.getHostName()).port(server.getPort()).build();
			return chain.proceed(chain.request().newBuilder().url(url).build());
		});
	}

	/** Launches the app's launcher activity, as Android does when the game is started. */
	@SuppressWarnings("unchecked")
	public static Activity launchGame() throws Exception {
		// The launcher is looked up from the manifest rather than named here.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, as a real launch does.
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/** What Unity's scripts received through UnityPlayer.UnitySendMessage. */
	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
