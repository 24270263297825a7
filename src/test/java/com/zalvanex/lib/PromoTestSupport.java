/*
 * Plays an app's side of the library in Robolectric tests. The constructor resets the library
 * singletons, builds a resumed activity, starts an HttpServer on a free loopback port, and calls
 * init with that server's config URL and itself as the listener, so notices records each show and
 * exit. The server answers promoConfig.json with the config and status fields, paths containing
 * "missing" with 404, and every other path with the bytes of red.png, counting those image
 * requests and optionally holding them on a latch. The helpers build JSON configs, wait for
 * updates and stored results by polling, step the main looper, and read the promo window's pager,
 * pages and pictures. close stops the server.
 */
package com.zalvanex.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sun.net.httpserver.HttpServer;
import com.zalvanex.lib.connection.WebApiClient;
import com.zalvanex.lib.dao.DBManager;
import com.zalvanex.lib.promo.PromoAPImplementor;
import com.zalvanex.lib.promo.PromoItem;
import com.zalvanex.lib.promo.PromoItem.ImageInfo;
import com.zalvanex.lib.task.PhotoManager;
import com.zalvanex.lib.tool.ConfigManager;
import com.zalvanex.lib.tool.PromoBackupTool;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * An app's side of the library under Robolectric: a fresh activity and library singletons, a
 * loopback promo server, and views of the promo window.
 */
public class PromoTestSupport implements PromoScreenAPIWrapper.OnPromoStatusListener {
	/**
	 * Hours in yyyyMMddHH form, wide enough that campaigns using them count as active whenever the
	 * tests run.
	 */
	public static final String ACTIVE_START = "2020010100", ACTIVE_END = "2099123123";

	public final Activity activity;
	public final List<String> notices = new ArrayList<String>();
	/**
	 * These fields are volatile because the server's pool threads read config, status and hold
	 * while the test thread changes them.
	 */
	public volatile String config = "";
	public volatile int status = 200;
	/** While set, image requests arrive and wait until it is counted down. */
	public volatile CountDownLatch hold;
	/**
	 * Incremented as each image request arrives and before any hold, so a test can count the
	 * downloads that started.
	 */
	public final AtomicInteger imageRequests = new AtomicInteger();
	private final HttpServer mServer;

	public PromoTestSupport(String gameId) throws Exception {
		resetLibrary();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		final byte[] png = Files.readAllBytes(Paths.get("stubs/promo-server/img/red.png"));
		// Port 0 lets the system choose a free port, and url reads the chosen port back.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", exchange -> {
			byte[] body = png;
			// Config requests get the current body with the current status, so a 500 response
			// still carries the config text.
			if (exchange.getRequestURI().getPath().endsWith("promoConfig.json")) {
				body = config.getBytes("UTF-8");
				exchange.sendResponseHeaders(status, body.length);
			} else if (exchange.getRequestURI().getPath().contains("missing")) {
				// Length -1 sends no body, and the exchange is closed here because nothing is
				// written after the return.
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			} else {
				imageRequests.incrementAndGet();
				try {
					// A held request waits on the latch; an interrupt makes it return without
					// sending any response.
					if (hold != null) hold.await();
				} catch (InterruptedException e) {
					return;
				}
				// Every other path returns the same red.png bytes, so a stored picture's name can
				// only come from its URL.
				exchange.sendResponseHeaders(200, body.length);
			}
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// A cached pool lets held image requests wait without blocking other requests, such as
		// config fetches.
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
		// init comes last because the URL needs the port the server has bound.
		PromoScreenAPIWrapper.init(activity, gameId, url("/promoConfig.json"), this);
	}

	/** The library's singletons keep the first Context they get; each test starts with none. */
	public static void resetLibrary() {
		// Each singleton field is cleared by name through reflection.
		ReflectionHelpers.setStaticField(ConfigManager.class, "mConfigManager", null);
		ReflectionHelpers.setStaticField(PromoAPImplementor.class, "sInstance", null);
		ReflectionHelpers.setStaticField(DBManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(WebApiClient.class, "sInstance", null);
		ReflectionHelpers.setStaticField(PhotoManager.class, "sInstance", null);
		ReflectionHelpers.setStaticField(PromoBackupTool.class, "sInstance", null);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
	}

	public void close() {
		mServer.stop(0);
	}

	/** A stored image, as PromoDAO keeps it. */
	public static ImageInfo imageInfo(int orientation, int width, int height, String path) {
		ImageInfo image = new ImageInfo();
		image.orientation = orientation;
		image.width = width;
		image.height = height;
		image.filePath = path;
		return image;
	}

	public static void addCampaign(PromoItem item, String start, String end, ImageInfo... images) {
		// CampaignItem and GameInfo are inner classes of PromoItem, so they are created through
		// the item. Every campaign built here gets an imageDuration of "1000".
		PromoItem.CampaignItem campaign = item.new CampaignItem();
		campaign.startTime = start;
		campaign.endTime = end;
		campaign.gameInfo = item.new GameInfo();
		campaign.gameInfo.imageDuration = "1000";
		campaign.gameInfo.images.addAll(Arrays.asList(images));
		item.mCampagins.add(campaign);
	}

	public static String image(String orientation, int width, int height, String name) {
		// Width and height are written as JSON strings, and the url keeps the IMG/ prefix that
		// serveList later replaces with the server address.
		return "{\"orientation\":\"" + orientation + "\",\"width\":\"" + width + "\",\"height\":\"" + height
				+ "\",\"url\":\"IMG/" + name + ".png\"}";
	}

	/** A campaign for one game, each page shown for 1000 ms. */
	public static String campaign(String gameId, String start, String end, String... images) {
		// The campaign's game list names one game id, and imageMinimumDuration sets 1000 ms per
		// page.
		return "{\"eventStart\":\"" + start + "\",\"eventEnd\":\"" + end + "\",\"games\":{\"game\":[{\"gameId\":{\"item\":[\""
				+ gameId + "\"]},\"imageMinimumDuration\":\"1000\",\"images\":{\"image\":[" + String.join(",", images) + "]}}]}}";
	}

	public static String promoList(String updatedTime, String rotation, String... campaigns) {
		return "{\"updatedTime\":\"" + updatedTime + "\",\"promo\":[{\"rotation\":\"" + rotation + "\",\"campaign\":["
				+ String.join(",", campaigns) + "]}]}";
	}

	/** Serves a config of active campaigns, one portrait image each, named by the given names. */
	public void serve(String updatedTime, String rotation, String gameId, String... names) {
		String[] campaigns = new String[names.length];
		for (int i = 0; i != names.length; i++) {
			// Every image is Vertical and 320 by 470, the default screen shape, so each name gives
			// one page on a portrait screen.
			campaigns[i] = campaign(gameId, ACTIVE_START, ACTIVE_END, image("Vertical", 320, 470, names[i]));
		}
		serveList(promoList(updatedTime, rotation, campaigns));
	}

	public void serveList(String promoList) {
		config = ("{\"promoList\":" + promoList + "}").replace("IMG/", url("/img/"));
	}

	/** updateCampaigns, then waits until the update has saved the expected updated time. */
	public void update(String expectedTime) throws InterruptedException {
		PromoScreenAPIWrapper.updateCampaigns();
		ConfigManager config = ConfigManager.getInstance(activity);
		// Polls up to 200 times at 25 ms, about five seconds, and returns without error on
		// timeout, leaving the later assertions to fail.
		for (int i = 0; i < 200 && !expectedTime.equals(config.getUpdatedTime()); i++) {
			Thread.sleep(25);
		}
	}

	/** The stored active campaigns' images; queued behind any update still on the worker. */
	public List<ImageInfo> stored() throws InterruptedException {
		final List<List<ImageInfo>> result = new ArrayList<List<ImageInfo>>();
		// The images arrive through a callback, and the loop idles the main looper between sleeps
		// so a callback posted there can run.
		PromoAPImplementor.getInstance(activity).getCurrentCampaigns(new DBManager.OnSearchListener() {
			@Override
			public void onSearchFinished(List<ImageInfo> images) {
				result.add(images);
			}
		});
		for (int i = 0; i < 200 && result.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// If no result arrived within about five seconds, get(0) throws IndexOutOfBoundsException.
		return result.get(0);
	}

	public List<String> files(String dir) {
		String[] names = new File(activity.getFilesDir(), dir).list();
		List<String> list = new ArrayList<String>();
		// A missing directory lists as null and gives an empty list; the names are sorted because
		// File.list returns them in no set order.
		for (int i = 0; names != null && i != names.length; i++) list.add(names[i]);
		java.util.Collections.sort(list);
		return list;
	}

	/** Lets the main looper's clock run, giving the library's worker threads real time too. */
	public void idle(long millis) throws InterruptedException {
		// Time moves in 50 ms steps, so 100 ms is two steps and 120 ms is three; each step also
		// sleeps 2 ms of real time.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(2);
		}
	}

	/** showPromo, then runs the looper until the promo notifies show or exit. */
	public void showPromo() throws InterruptedException {
		PromoScreenAPIWrapper.showPromo();
		waitNotice();
	}

	public void waitNotice() throws InterruptedException {
		// Idles up to 200 times 50 ms, ten seconds of looper time, until the first notice arrives.
		for (int i = 0; i < 200 && notices.isEmpty(); i++) idle(50);
	}

	/** The promo window, or null when none is on the screen. */
	public ViewGroup window() {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			// The first RelativeLayout the window manager holds is taken as the promo window.
			if (view instanceof RelativeLayout) return (RelativeLayout) view;
		}
		return null;
	}

	public ViewGroup page(int index) {
		// Child 1 of the window is the pager and its child 0 is the row of pages; the wrapper
		// returned is the first child of the chosen page.
		ViewGroup pages = (ViewGroup) ((ViewGroup) window().getChildAt(1)).getChildAt(0);
		return (ViewGroup) ((ViewGroup) pages.getChildAt(index)).getChildAt(0);
	}

	/** The picture files shown on the pager's pages, in page order. */
	public List<String> pages() {
		ViewGroup pages = (ViewGroup) ((ViewGroup) window().getChildAt(1)).getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i != pages.getChildCount(); i++) {
			android.graphics.drawable.BitmapDrawable drawable =
					(android.graphics.drawable.BitmapDrawable) page(i).getChildAt(0).getBackground();
			// The bitmap's createdFromPath names the file it was decoded from, such as red.png or
			// green.png.
			names.add(new File(shadowOf(drawable.getBitmap()).getCreatedFromPath()).getName());
		}
		return names;
	}

	/** The page the pager has scrolled to. */
	public int currentPage() {
		View pager = window().getChildAt(1);
		// The scroll offset divided by the pager width, rounded; scrollX 320 at width 320 is page
		// 1.
		return Math.round(pager.getScrollX() * 1f / pager.getWidth());
	}

	@Override
	public void onPromoShowNotify() {
		notices.add("show");
	}

	@Override
	public void onPromoExitNotify() {
		notices.add("exit");
	}
}
