/*
 * Tests the SDK's APK update path under Robolectric: whether the update dialog is due for a
 * configured version, and how a download through DownloadClient reports success, errors and a
 * cancel. Each test resets the SDK and launches the game, and a MockWebServer answers the config
 * and download requests. The download helper passes the listener's outcome to the test thread
 * through a result string and a latch. Free storage is faked with ShadowStatFs on the app's
 * external files folder, so the space check can be made to pass or fail.
 */
package com.selravan.game.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.selravan.game.R;
import com.selravan.game.sdk.SelravanSdk;
import com.selravan.game.sdk.app.SelravanSplashActivity;
import com.selravan.game.sdk.util.SelravanUtil;
import com.selravan.testsupport.GameTestSupport;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest {

	/**
	 * Served to by config and download; shut down after each test, and shut down early in one test
	 * to force a connection failure.
	 */
	private final MockWebServer server = new MockWebServer();
	private Activity activity;
	/**
	 * The path where the tests expect the downloaded APK to land, under the updates folder in the
	 * external files directory.
	 */
	private File apk;

	/** What the download reported, and a latch for its thread. */
	private CountDownLatch done;
	/**
	 * Written by the download thread before the latch is counted down, so awaitResult reads it
	 * only after the write.
	 */
	private String result;

	@Before
	public void setUp() throws Exception {
		GameTestSupport.resetSdk();
		activity = GameTestSupport.launchGame();
		SelravanSdk.initialize(activity, null);
		File dir = activity.getExternalFilesDir(null);
		apk = new File(dir, "selravan_apk_updates/tmp.apk");
		// Registers the folder with 1000 blocks for total, free and available, enough for the few
		// bytes served here; one test later shrinks these to force the space error.
		ShadowStatFs.registerStats(dir, 1000, 1000, 1000);
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * The SDK is reset and initialized again before pointSdkAt, which reaches the client builder
	 * through SelravanSdk. One config reply is then queued with the given version code and force
	 * flag, and initializeEndpoints fetches it. For example, config(27, 0) serves version code 27
	 * with is_force_update 0.
	 */
	private void config(int code, int forced) throws Exception {
		GameTestSupport.resetSdk();
		SelravanSdk.initialize(activity, null);
		GameTestSupport.pointSdkAt(server);
		server.enqueue(new MockResponse().setBody("{\"code\":\"ok\",\"result\":{\"maintenance\":"
				+ "{\"is_maintenance\":0},\"version\":{\"code\":" + code + ",\"is_force_update\":"
				+ forced + ",\"update_url\":\"u\"}}}"));
		SelravanSdk.initializeEndpoints();
	}

	@Test
	public void updateDialogFollowsTheConfiguredVersion() throws Exception {
		// The expected answers below follow the served version and force flag: 26 forced gives
		// false, 27 forced gives true, 27 not forced gives false, and 28 not forced gives true.
		config(26, 1);
		assertFalse(SelravanUtil.shouldShowApkUpdateDialog());
		config(27, 1);
		// The visibility flag is cleared before the forced check, so that case is asked with the
		// dialog marked as not shown.
		SelravanUtil.setApkUpdateDialogVisibility(false);
		assertTrue(SelravanUtil.shouldShowApkUpdateDialog());
		config(27, 0);
		assertFalse(SelravanUtil.shouldShowApkUpdateDialog());
		config(28, 0);
		assertTrue(SelravanUtil.shouldShowApkUpdateDialog());
		// Storing a value under the ignored-update key leaves the answer for version 28 unchanged.
		SelravanUtil.writeToLocalStoredFile("sdk_ignored_update", "x");
		assertTrue(SelravanUtil.shouldShowApkUpdateDialog());
	}

	/**
	 * Queues the response unless it is null. Null is used when the server has been shut down, so
	 * the request fails to connect. A new latch is made on each call, so one test can run several
	 * downloads in a row. The returned dialog is the static field on SelravanSplashActivity that
	 * startDownload is expected to have set and shown.
	 */
	private ProgressDialog download(MockResponse response) {
		if (response != null) server.enqueue(response);
		done = new CountDownLatch(1);
		DownloadRequest request = new DownloadRequest();
		request.setUrl(server.url("/old.apk").toString());
		request.setListener(new DownloadRequest.DownloadRequestListener() {
			// Each of the three listener callbacks funnels into end, so a test compares a single
			// string: "success" plus the path, the error title, or "cancel".
			public void onDownloadSuccess(DownloadRequest r) {
				end("success " + r.getFilePath());
			}

			public void onDownloadError(String title, String message) {
				end(title);
			}

			public void onDownloadCancel() {
				end("cancel");
			}
		});
		DownloadClient.getInstance().startDownload(activity, request);
		return SelravanSplashActivity.apkUpdateDownloadProgressDialog;
	}

	private void end(String what) {
		result = what;
		// Counting down after the write lets awaitResult return the value that was just set.
		done.countDown();
	}

	private String awaitResult() throws Exception {
		// Fails the test if no listener callback arrives within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result;
	}

	@Test
	public void downloadFollowsARedirectIntoTheUpdatesFolder() throws Exception {
		// The request to /old.apk gets a 302 redirect to /new.apk. The second queued response, the
		// nine bytes of "APK-BYTES", answers the redirected request.
		server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", "/new.apk"));
		ProgressDialog dialog = download(new MockResponse().setBody("APK-BYTES"));

		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.download_cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Success means the file was written at the expected path in the updates folder, whatever
		// the file name in the URL.
		assertEquals("success " + apk.getPath(), awaitResult());
		// 9 is the length of "APK-BYTES", so the whole body was saved.
		assertEquals(9, apk.length());
		// The first recorded request is the one that got the redirect. It is taken and dropped so
		// the next one can be checked.
		server.takeRequest();
		assertEquals("/new.apk", server.takeRequest().getPath());
	}

	@Test
	public void emptyRefusedOrTooBigDownloadsReportTheirOwnError() throws Exception {
		// An empty body is reported with the title "Server Error".
		download(new MockResponse().setBody(""));
		assertEquals("Server Error", awaitResult());
		// One block with none free or available makes even the three-byte body fail the space
		// check.
		ShadowStatFs.registerStats(apk.getParentFile(), 1, 0, 0);
		download(new MockResponse().setBody("APK"));
		assertEquals("Insufficient space", awaitResult());
		// With the server down and nothing queued, the request cannot connect.
		server.shutdown();
		download(null);
		assertEquals("Connection Error", awaitResult());
	}

	@Test
	public void cancelReportsItAndLeavesNoFile() throws Exception {
		// 64 KiB of zeros sent 4096 bytes per 50 ms takes about 16 × 50 = 800 ms. That leaves time
		// to press cancel while the file is only partly written.
		ProgressDialog dialog = download(new MockResponse().setBody(new Buffer().write(new byte[65536]))
				.throttleBody(4096, 50, TimeUnit.MILLISECONDS));
		// A single deadline bounds both polls: the wait for the file to appear and the wait for it
		// to be removed.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!apk.exists() && System.currentTimeMillis() < deadline) Thread.sleep(5);
		assertTrue(apk.exists());

		// The press has to come after the file exists, so the cancel hits a download already
		// writing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the work the click posted to the main looper, which Robolectric otherwise holds.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cancel", awaitResult());
		while (apk.exists() && System.currentTimeMillis() < deadline) Thread.sleep(5);
		assertFalse(apk.exists());
	}
}
