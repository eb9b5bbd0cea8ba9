/*
 * Tests the ways NativePlugin and SelravanUtil leave the game: the cross-game deeplink, logout
 * followed by exit, and error dialogs that close the activity or the whole app. setUp launches the
 * game, writes "user-1" to the sdk_user_id file and sets up a plugin for "GameObject". Exits are
 * caught by exitStatusOf, which swaps in a SecurityManager that refuses System.exit and records
 * the status asked for. Robolectric shadows record the started activities, toasts, killed
 * processes and task moves that the tests check.
 */
package com.selravan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.selravan.game.sdk.auth.SelravanUserInfo;
import com.selravan.game.sdk.util.SelravanUtil;
import com.selravan.testsupport.GameTestSupport;

import java.io.FileOutputStream;
import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativePluginDialogsTest {

	private Activity activity;
	private NativePlugin plugin;

	@Before
	public void setUp() throws Exception {
		GameTestSupport.resetSdk();
		activity = GameTestSupport.launchGame();
		// The user id file is written before the plugin is set up, so getUserId returns "user-1"
		// at the start of the logout test.
		try (FileOutputStream out = activity.openFileOutput("sdk_user_id", 0)) {
			out.write("user-1".getBytes());
		}
		plugin = new NativePlugin("GameObject");
		plugin.setUp();
	}

	/** Runs an exit path with System.exit refused; gives the status it asked for, or null. */
	@SuppressWarnings("removal")
	private static Integer exitStatusOf(Runnable exitPath) {
		// A one-element array lets the anonymous SecurityManager record the status.
		final Integer[] status = {null};
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other permission means only the exit is refused, so the old manager
			// can still be restored.
			public void checkPermission(Permission permission) {
			}

			public void checkPermission(Permission permission, Object context) {
			}

			public void checkExit(int code) {
				status[0] = code;
				// The status is recorded before throwing. Throwing keeps the JVM running and
				// unwinds the exit path.
				throw new SecurityException("exit " + code);
			}
		});
		try {
			exitPath.run();
		} catch (RuntimeException e) {
			// An exception that did not come from a refused exit is a real failure and is thrown
			// again.
			if (status[0] == null) throw e;
		} finally {
			// The previous manager is restored even when the exit path fails.
			System.setSecurityManager(old);
		}
		return status[0];
	}

	/** The exit waits until the logout notice, a long toast, has been shown. */
	private static void waitOutTheNotice() {
		// 3500 ms is the time Android gives a long toast, so the wait covers the whole notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
	}

	private String nextStartedPage() {
		// getNextStartedActivity removes the intent it returns, so each call checks the next
		// activity started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void crossDeeplinkOpensThePlatformAppOnlyWhereItIsInstalledAndAnswers() {
		String deeplink = "com.project.selravan://deeplink.gamedetails/param?titleId=my-game";
		plugin.crossDeeplinkToGame("my-game");
		// With nothing to answer the deeplink, the game page opens in the browser.
		assertEquals("https://www.selravan.net/games/my-game/", nextStartedPage());

		ResolveInfo answer = new ResolveInfo();
		answer.activityInfo = new ActivityInfo();
		answer.activityInfo.packageName = "com.project.selravan";
		answer.activityInfo.name = "com.project.selravan.DeeplinkActivity";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink)), answer);
		plugin.crossDeeplinkToGame("my-game");
		// An activity that resolves the link is not enough while the platform package is not
		// installed, so the web page is still used.
		assertEquals("https://www.selravan.net/games/my-game/", nextStartedPage());

		PackageInfo app = new PackageInfo();
		app.packageName = "com.project.selravan";
		shadowOf(activity.getPackageManager()).installPackage(app);
		plugin.crossDeeplinkToGame("my-game");
		// Once the package is installed, the deeplink itself is started.
		assertEquals(deeplink, nextStartedPage());
	}

	@Test
	public void logoutClearsTheUserOpensTheLogoutPageAndExits() throws Exception {
		assertEquals("user-1", SelravanUserInfo.getUserId());
		// The call runs on its own thread, as it does when the game makes it. Its work on the main
		// looper runs only when the looper is idled.
		Thread unity = new Thread(plugin::logoutAndExit); // the game calls it from its own thread
		unity.start();
		unity.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The process is not killed yet, because the exit waits until the notice has been shown.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertEquals(Integer.valueOf(0), exitStatusOf(NativePluginDialogsTest::waitOutTheNotice));
		assertNull(SelravanUserInfo.getUserId());
		// The stored user id is left empty, not removed.
		assertEquals("", SelravanUtil.readFromLocalStoredFile("sdk_user_id"));
		assertEquals("You are now logging out...", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals("https://www.selravan.net/logout/", nextStartedPage());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// setUp writes the user file again and makes a new plugin before the second logout, which
		// calls SelravanUtil directly on the main thread.
		setUp();
		SelravanUtil.logoutAndExit(activity);
		assertEquals(Integer.valueOf(0), exitStatusOf(NativePluginDialogsTest::waitOutTheNotice));
		assertNull(SelravanUserInfo.getUserId());
		// Two toasts in all, one for each logout.
		assertEquals(2, ShadowToast.shownToastCount());
		// The URL is compared exactly, and unlike the first logout it carries query parameters.
		assertEquals("https://www.selravan.net/logout/?appId=1001&sdkVersion=3.4.0"
				+ "&prompt=consent&scheme=com.calvalio.sultrystories", nextStartedPage());
	}

	private AlertDialog clickOkOfLatestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the handlers the click posted, so the dialog's effects are visible to the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void errorDialogsCloseTheActivityOrTheApp() throws Exception {
		// The set-up error dialog cannot be cancelled, and its OK exits with status 0, finishes
		// the activity and kills the process.
		plugin.showUnitySetUpError("no data");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle());
		assertEquals("The game could not start: no data", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(Integer.valueOf(0), exitStatusOf(this::clickOkOfLatestDialog));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// The kill record is cleared and a new activity launched, so each of the next cases starts
		// fresh.
		ShadowProcess.clearKilledProcesses();
		activity = GameTestSupport.launchGame();
		// With false, OK closes the dialog and finishes the activity but does not kill the
		// process.
		SelravanUtil.showErrorDialog(activity, "T", "M", false);
		assertFalse(clickOkOfLatestDialog().isShowing());
		assertTrue(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		activity = GameTestSupport.launchGame();
		// With true, OK moves the task to the back and kills the process.
		SelravanUtil.showErrorDialog(activity, "T", "M", true);
		clickOkOfLatestDialog();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
