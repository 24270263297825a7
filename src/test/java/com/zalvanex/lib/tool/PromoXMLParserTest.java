/*
 * Serves XML configs from the test server, fetches them with PromoWebVisiter.getXmlStream, and
 * collects what the ConfigManager parse listener receives: a PromoItem on success or null on
 * failure. CONFIG holds one campaign with a Default game and game1, each with its own duration and
 * images. The tests expect game1 to keep only the image whose shape matches the screen, an unknown
 * game id to fall back to Default, and text that is not XML to fail.
 */
package com.zalvanex.lib.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;

import com.zalvanex.lib.PromoTestSupport;
import com.zalvanex.lib.promo.PromoItem;
import com.zalvanex.lib.promo.PromoWebVisiter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The XML config fetched by PromoWebVisiter.getXmlStream and parsed for ConfigManager's listener. */
@RunWith(RobolectricTestRunner.class)
public class PromoXMLParserTest implements PromoXMLParser.OnParseListener {
	private PromoTestSupport app;
	private final List<PromoItem> results = new ArrayList<PromoItem>();

	private static final String CONFIG = "<promo><updatedTime>2026121700</updatedTime><rotation>1</rotation>"
			+ "<campaign><name>spring</name><eventStart>2020010100</eventStart><eventEnd>2099123123</eventEnd><games>"
			+ "<game Id=\"Default\"><imageMinimumDuration>2000</imageMinimumDuration><images>"
			+ image("Vertical", 320, 470, "default") + "</images></game>"
			+ "<game Id=\"game1\"><imageMinimumDuration>1000</imageMinimumDuration><images>"
			+ image("Vertical", 330, 480, "near") + image("Vertical", 640, 940, "exact")
			+ image("Horizontal", 320, 470, "landscape") + "</images></game>"
			+ "</games></campaign></promo>";

	private static String image(String orientation, int width, int height, String name) {
		return "<image orientation=\"" + orientation + "\"><width>" + width + "</width><height>" + height
				+ "</height><url>http://127.0.0.1/img/" + name + ".png</url></image>";
	}

	@Before
	public void setUp() throws Exception {
		app = new PromoTestSupport("game1");
		// Set after the support constructor's init, so this test receives the parse outcomes.
		ConfigManager.getInstance(app.activity).setParseListener(this);
	}

	@After
	public void tearDown() {
		app.close();
	}

	private PromoItem fetch(String body) throws InterruptedException {
		app.config = body;
		// The Handler is bound to the main looper, which fetch idles until a result arrives; if
		// none arrives, results.get(0) throws.
		new PromoWebVisiter(app.activity).getXmlStream(new Handler());
		for (int i = 0; i < 200 && results.isEmpty(); i++) app.idle(50);
		return results.get(0);
	}

	@Override
	public void onParseSuccess(PromoItem item) {
		results.add(item);
	}

	@Override
	public void onParseFailed() {
		results.add(null);
	}

	@Test
	public void matchingGameGivesOneImageChosenForTheScreen() throws Exception {
		PromoItem item = fetch(CONFIG);
		assertEquals(1, item.mCampagins.size());
		PromoItem.GameInfo game = item.mCampagins.get(0).gameInfo;
		assertEquals("1000", game.imageDuration);
		assertEquals(1, game.images.size());
		// 330 by 480 is near the 320 by 470 screen, but 640 by 940 has exactly its shape, and that
		// one is the expected image, with imageCount 1.
		assertEquals("http://127.0.0.1/img/exact.png", game.images.get(0).url);
		assertEquals(1, item.imageCount);
	}

	@Test
	public void unknownGameFallsBackToDefaultGame() throws Exception {
		// game9 is not in the config, so the Default game's 2000 ms duration and its image are
		// expected.
		ConfigManager.getInstance(app.activity).setGameId("game9");
		PromoItem.GameInfo game = fetch(CONFIG).mCampagins.get(0).gameInfo;
		assertEquals("2000", game.imageDuration);
		assertEquals("http://127.0.0.1/img/default.png", game.images.get(0).url);
	}

	@Test
	public void textThatIsNotXmlFails() throws Exception {
		// Text that is not XML makes the parse fail, and onParseFailed stores null as the result.
		assertNull(fetch("this is not xml"));
	}
}
