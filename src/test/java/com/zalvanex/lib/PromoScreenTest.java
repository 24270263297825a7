/*
 * Drives the public PromoScreenAPIWrapper calls against PromoTestSupport's loopback server, with a
 * fresh server and fresh library state from setUp, and the server stopped in tearDown.
 * storeRedAndGreen serves two active portrait campaigns and waits until they are stored. The tests
 * then check the stored campaigns and files, the timing of the logo and the pages in the promo
 * window, rotation across launches, dismissal by tap, pause and resume, and cancelling downloads.
 * Time moves through app.idle, which advances the main looper's clock in 50 ms steps.
 */
package com.zalvanex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.zalvanex.lib.tool.ConfigManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The library as an app calls it: init, updateCampaigns, showPromo and the calls around it. */
@RunWith(RobolectricTestRunner.class)
public class PromoScreenTest {
	private PromoTestSupport app;

	@Before
	public void setUp() throws Exception {
		app = new PromoTestSupport("game1");
	}

	@After
	public void tearDown() {
		app.close();
	}

	private void storeRedAndGreen(String rotation) throws InterruptedException {
		// Rotation "1" is expected to show every page in one launch, and "0" to show one page per
		// launch in turn.
		app.serve("2026121700", rotation, "game1", "red", "green");
		app.update("2026121700");
	}

	@Test
	public void updateStoresPicturesAndCampaignsAndIgnoresStaleOrFailedConfigs() throws Exception {
		storeRedAndGreen("1");
		assertEquals(Arrays.asList("green.png", "red.png"), app.files("pic_origin"));
		assertEquals(2, app.stored().size());

		// The same updated time as the stored one is expected to be skipped, so two campaigns
		// remain; stored() queues behind the update, so the check sees the update's result.
		app.serve("2026121700", "1", "game1", "blue");
		PromoScreenAPIWrapper.updateCampaigns();
		assertEquals(2, app.stored().size());
		// A newer time with status 500 makes the fetch fail, and the campaigns, the files and the
		// stored time are expected to stay unchanged.
		app.serve("2026121800", "1", "game1", "blue");
		app.status = 500;
		PromoScreenAPIWrapper.updateCampaigns();
		assertEquals(2, app.stored().size());
		assertEquals(Arrays.asList("green.png", "red.png"), app.files("pic_origin"));
		assertEquals("2026121700", ConfigManager.getInstance(app.activity).getUpdatedTime());

		ShadowLog.clear();
		app.status = 200;
		// The body is truncated JSON; stored() waits for the update to finish before the log is
		// searched under the tag PromoAPI.
		app.config = "{\"promoList\":";
		PromoScreenAPIWrapper.updateCampaigns();
		app.stored();
		assertTrue(ShadowLog.getLogsForTag("PromoAPI").stream().anyMatch(log -> log.msg.equals("Parse or Download XML failed!")));
	}

	@Test
	public void showPromoShowsLogoThenEachPageForItsDurationThenExits() throws Exception {
		storeRedAndGreen("1");
		PromoScreenAPIWrapper.showPromo();
		// After 100 ms the logo ImageView has a drawable and the pager, child 1, is still gone.
		app.idle(100);
		assertNotNull(((ImageView) app.window().getChildAt(0)).getDrawable());
		assertEquals(View.GONE, app.window().getChildAt(1).getVisibility());

		app.waitNotice();
		assertEquals(Arrays.asList("show"), app.notices);
		assertEquals(View.VISIBLE, app.window().getChildAt(1).getVisibility());
		assertEquals(Arrays.asList("red.png", "green.png"), app.pages());
		// Counting from the show notice, page 0 still shows at 900 ms and page 1 at 1100 ms; the
		// window remains at 1850 ms and is gone by 2050 ms, two pages of 1000 ms each.
		app.idle(900);
		assertEquals(0, app.currentPage());
		app.idle(200);
		assertEquals(1, app.currentPage());
		app.idle(750);
		assertNotNull(app.window());
		app.idle(200);
		assertNull(app.window());
		assertEquals(Arrays.asList("show", "exit"), app.notices);
	}

	@Test
	public void rotationShowsOneImagePerLaunchInTurn() throws Exception {
		storeRedAndGreen("0");
		// With rotation "0", each launch re-inits, clears the notices and shows a single page, and
		// the order red, green, red cycles through the two stored images.
		for (String expected : new String[] { "red.png", "green.png", "red.png" }) {
			PromoScreenAPIWrapper.init(app.activity, "game1", null, app);
			app.notices.clear();
			app.showPromo();
			assertEquals(Collections.singletonList(expected), app.pages());
			app.idle(1500);
			assertNull(app.window());
			assertEquals(Arrays.asList("show", "exit"), app.notices);
		}
	}

	@Test
	public void nothingActiveClosesWithExitAndNoShow() throws Exception {
		// The campaign runs from 2098 to 2099, so nothing is active yet; only exit is expected,
		// and no window appears.
		app.serveList(PromoTestSupport.promoList("2026121700", "1", PromoTestSupport.campaign("game1",
				"2098010100", "2099010100", PromoTestSupport.image("Vertical", 320, 470, "red"))));
		app.update("2026121700");
		app.showPromo();
		assertEquals(Arrays.asList("exit"), app.notices);
		assertNull(app.window());
	}

	@Test
	public void tapOnPageDismisses() throws Exception {
		storeRedAndGreen("1");
		app.showPromo();
		// page(0) is the first page's wrapper, and clicking it is expected to close the window at
		// once, after show and then exit.
		app.page(0).performClick();
		assertNull(app.window());
		assertEquals(Arrays.asList("show", "exit"), app.notices);
	}

	@Test
	public void pauseHoldsPageTimerAndResumeRestartsIt() throws Exception {
		storeRedAndGreen("1");
		app.showPromo();
		// The pause comes 500 ms into page 0 and page 0 holds through 3000 ms of pause. After
		// resume, page 0 still shows at 900 ms and page 1 appears by 1100 ms, so the full 1000 ms
		// starts again rather than the remaining 500.
		app.idle(500);
		PromoScreenAPIWrapper.appPaused();
		app.idle(3000);
		assertEquals(0, app.currentPage());
		PromoScreenAPIWrapper.appResumed();
		app.idle(900);
		assertEquals(0, app.currentPage());
		app.idle(200);
		assertEquals(1, app.currentPage());
	}

	@Test
	public void cancelAllStopsDownloadsInFlightAndQueued() throws Exception {
		// The latch holds every image request on the server, and the loop waits until four of the
		// six have arrived.
		app.hold = new CountDownLatch(1);
		app.serve("2026121700", "1", "game1", "red1", "red2", "red3", "red4", "red5", "red6");
		PromoScreenAPIWrapper.updateCampaigns();
		for (int i = 0; i < 200 && app.imageRequests.get() < 4; i++) Thread.sleep(25);
		PromoScreenAPIWrapper.cancelAll();
		app.hold.countDown();
		Thread.sleep(500);
		// After release no further image request is expected, meaning the two queued downloads
		// never started; no picture is kept, and the updated time stays "0".
		assertEquals(4, app.imageRequests.get());
		assertTrue(app.files("pic_origin").isEmpty());
		assertEquals("0", ConfigManager.getInstance(app.activity).getUpdatedTime());
	}
}
