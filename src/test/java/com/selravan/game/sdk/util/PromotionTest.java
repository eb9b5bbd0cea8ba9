/*
 * Tests how SelravanUtil stores CustomPromotion objects, how promotions are matched by time
 * window, title and image, and the PromotionDialog that shows one. The dialog loads the image from
 * a MockWebServer, counts down, and reports clicks and dismissals through the shared callback,
 * which records them in calls. Image loading finishes off the main thread. Tests therefore poll,
 * sleeping and idling the main looper, until the image appears or the dialog closes, each under a
 * 10-second deadline.
 */
package com.selravan.game.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selravan.game.R;
import com.selravan.game.sdk.customapi.model.CustomPromotion;
import com.selravan.testsupport.GameTestSupport;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

	private final MockWebServer server = new MockWebServer();
	private Activity activity;
	/**
	 * Each callback appends its name and a space, so both the order and the number of calls can be
	 * compared, as in "clicked dismissed ".
	 */
	private final StringBuilder calls = new StringBuilder();

	private final PromotionDialog.OnCallback callback = new PromotionDialog.OnCallback() {
		public void onPromotionClicked() {
			calls.append("clicked ");
		}

		public void onDismiss() {
			calls.append("dismissed ");
		}
	};

	@Before
	public void setUp() throws Exception {
		GameTestSupport.resetSdk();
		activity = GameTestSupport.launchGame();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	/**
	 * The start and end are offsets in milliseconds from now. For example, -60_000 and 60_000 give
	 * a window from one minute ago to one minute ahead. (0, 0) is used where the window does not
	 * matter.
	 */
	private static CustomPromotion promotion(String title, String image, long fromMs, long toMs) {
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The date strings are written in UTC rather than the default zone.
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis();
		CustomPromotion promotion = new CustomPromotion();
		promotion.setTitle(title);
		promotion.setImageLink(image);
		promotion.setStartDate(utc.format(new Date(now + fromMs)));
		promotion.setEndDate(utc.format(new Date(now + toMs)));
		return promotion;
	}

	@Test
	public void promotionsAreStoredAndMatchedByWindowTitleAndImage() {
		CustomPromotion now = promotion("Sale", "http://h/a.png", -60_000, 60_000);
		CustomPromotion later = promotion("Event", "http://h/b.png", 60_000, 120_000);
		// Before anything is saved the stored list is null, not empty.
		assertNull(SelravanUtil.getCustomPromotionList(activity));
		SelravanUtil.saveCustomPromotion(activity, now);
		SelravanUtil.saveCustomPromotion(activity, later);
		List<CustomPromotion> stored = SelravanUtil.getCustomPromotionList(activity);
		assertEquals(2, stored.size());
		// Promotions come back in the order they were saved.
		assertEquals("Event", stored.get(1).getTitle());

		// "Sale" runs from a minute ago to a minute ahead, "Event" starts in a minute, and "Old"
		// ended a minute ago, so only the first is active.
		assertTrue(stored.get(0).isPromotionActive());
		assertFalse(later.isPromotionActive());
		assertFalse(promotion("Old", "i", -120_000, -60_000).isPromotionActive());

		// A match ignores the case of both the title and the image link.
		assertTrue(promotion("SALE", "HTTP://H/A.PNG", 0, 0).isSame(stored));
		// The same title with a different image does not match.
		assertFalse(promotion("Sale", "http://h/b.png", 0, 0).isSame(stored));
		// A null image gives no match here.
		assertFalse(promotion("Sale", null, 0, 0).isSame(stored));
	}

	/**
	 * Encodes a 40 × 20 bitmap as PNG and serves it with an image content type. The promotion is
	 * active now and shows for the given number of seconds. The helper returns once the ImageView
	 * has a drawable.
	 */
	private PromotionDialog showWithImage(int seconds) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		Buffer png = new Buffer();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png.outputStream());
		server.enqueue(new MockResponse().setBody(png).setHeader("Content-Type", "image/png"));
		CustomPromotion data = promotion("Sale", server.url("/p.png").toString(), -60_000, 60_000);
		data.setTimeToDisplay(seconds);
		PromotionDialog dialog = new PromotionDialog(activity);
		dialog.setupView(data, callback);
		ImageView image = dialog.findViewById(R.id.ivImage);
		long deadline = System.currentTimeMillis() + 10_000;
		while (image.getDrawable() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
			// The decoded image is applied through the main looper, which Robolectric runs only
			// when idled.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(image.getDrawable());
		return dialog;
	}

	@Test
	public void dialogShowsTheImageAndCountsDown() throws Exception {
		PromotionDialog dialog = showWithImage(2);
		ShadowChoreographer.setPaused(true); // else the scroll animation's frames move the clock on
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.containerView).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.continueView).getVisibility());
		TextView text = dialog.findViewById(R.id.tvContinue);
		// The countdown text starts at the given number of seconds.
		assertEquals("Continue to game (2s)", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Continue to game (1s)", text.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// At two seconds the count has reached zero but the dialog is still showing. It closes
		// only on the next one-second tick.
		assertTrue(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
		// The countdown closing the dialog reports a dismiss and no click.
		assertEquals("dismissed ", calls.toString());
	}

	@Test
	public void imageClickIsReportedAndCloseDismisses() throws Exception {
		PromotionDialog dialog = showWithImage(0);
		// A click on the image is reported but leaves the dialog open.
		dialog.findViewById(R.id.ivImage).performClick();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ivClose).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("clicked dismissed ", calls.toString());
	}

	@Test
	public void dialogWithoutALoadableImageDismissesAtOnce() throws Exception {
		// With an empty image link there is nothing to load, and the dialog is never shown.
		PromotionDialog dialog = new PromotionDialog(activity);
		dialog.setupView(promotion("Sale", "", 0, 0), callback);
		assertFalse(dialog.isShowing());

		// A 404 for the image also closes the dialog, once the failed load is handled on the main
		// looper.
		server.enqueue(new MockResponse().setResponseCode(404));
		dialog = new PromotionDialog(activity);
		dialog.setupView(promotion("Sale", server.url("/none.png").toString(), 0, 0), callback);
		long deadline = System.currentTimeMillis() + 10_000;
		while (dialog.isShowing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dialog.isShowing());
		// Each of the two dialogs reports its dismissal exactly once.
		assertEquals("dismissed dismissed ", calls.toString());
	}

	@Test
	public void dialogCancelledWhileLoadingIsReportedOnce() throws Exception {
		// The 404 is held back 200 ms, so the cancel below happens while the image is still
		// loading.
		server.enqueue(new MockResponse().setResponseCode(404).setHeadersDelay(200, TimeUnit.MILLISECONDS));
		PromotionDialog dialog = new PromotionDialog(activity);
		dialog.setupView(promotion("Sale", server.url("/slow.png").toString(), 0, 0), callback);
		// The cancel is reported as a dismiss right away, before the load ends.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("dismissed ", calls.toString());
		long deadline = System.currentTimeMillis() + 10_000;
		// Waits until the failed load posts its result, which shows as pending work on the main
		// looper.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// The late failure does not report a second dismiss for the already cancelled dialog.
		assertEquals("dismissed ", calls.toString());
	}
}
