/*
 * Drives the extension and the library end to end under Robolectric, printing each result instead
 * of asserting it. run first acts as the AIR runtime: it creates the extension's context, gives it
 * the activity, and calls InitPromoFunction, GetDeviceInfoString and ShowAlert by name through
 * getFunctions, then clicks the dialog's positive button. It then acts as a Java app: init with
 * its own listener, updateCampaigns with a bounded poll for the stored updated time, and
 * showPromo. After showPromo it steps the main looper and reports each new page the promo window
 * shows until the listener records an exit. The notices list is the only state the listener and
 * the polling loops share.
 */
package com.zalvanex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvanex.lib.PromoScreenAPIWrapper;
import com.zalvanex.lib.tool.ConfigManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.melneria.zalvanex.elmo123.androidextensions.Extension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Example run under Robolectric: plays the AIR runtime's part for the extension, then calls the
 * library as a Java app does. Arguments come from -Dpromo.game, -Dpromo.url, -Dalert.title,
 * -Dalert.message, -Dalert.button and -Dalert.button2.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoExample {
	/**
	 * Appended to by the app listener below; the final loop stops once it holds "exit", and the
	 * last check looks for "show".
	 */
	private final List<String> notices = new ArrayList<String>();

	@Test
	public void run() throws Exception {
		// The defaults let the example run with no properties, against a config server on loopback
		// port 8000.
		String game = System.getProperty("promo.game", "game1");
		String url = System.getProperty("promo.url", "http://127.0.0.1:8000/promoConfig.json");
		// setup() takes the activity through its lifecycle to resumed, so dialogs and windows can
		// be added to it.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The runtime's part: load the extension, hand the context its activity, call by name.
		Extension extension = new Extension();
		extension.initialize();
		// createContext does not use the type string and also stores the new context in
		// Extension.context.
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();
		// InitPromoFunction takes the game id and then the config URL, each wrapped as an
		// FREObject by call.
		call(functions, context, "InitPromoFunction", game, url);
		System.out.println("InitPromoFunction(" + game + ", " + url + ")");
		System.out.println("GetDeviceInfoString: " + call(functions, context, "GetDeviceInfoString").getAsString());
		call(functions, context, "ShowAlert", System.getProperty("alert.title", "Hello"),
				System.getProperty("alert.message", "New levels are out"), System.getProperty("alert.button", "OK"),
				System.getProperty("alert.button2", "Later"));
		// This is the dialog ShowAlert just opened; if ShowAlert showed none, this is null and the
		// prints below throw.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("ShowAlert: title=" + shadowOf(dialog).getTitle() + " message=" + shadowOf(dialog).getMessage()
				+ " neutral=" + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText()
				+ " positive=" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		System.out.println("clicking " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs whatever the click posted to the main looper, such as the dialog's dismissal,
		// before the example moves on.
		shadowOf(Looper.getMainLooper()).idle();

		// A Java app's part: its own listener, the address set above kept (null url).
		PromoScreenAPIWrapper.init(activity, game, null, new PromoScreenAPIWrapper.OnPromoStatusListener() {
			@Override
			public void onPromoShowNotify() {
				notices.add("show");
				System.out.println("promo: show");
			}

			@Override
			public void onPromoExitNotify() {
				notices.add("exit");
				System.out.println("promo: exit");
			}
		});
		// updateCampaigns returns before the update ends, so the loop below polls the stored
		// updated time while it is still "0", giving up after 100 tries of 50 ms, about five
		// seconds.
		PromoScreenAPIWrapper.updateCampaigns();
		ConfigManager config = ConfigManager.getInstance(activity);
		for (int i = 0; i < 100 && "0".equals(config.getUpdatedTime()); i++) Thread.sleep(50);
		// The pictures are listed from pic_origin under the files directory; list gives null when
		// that directory does not exist, which is printed as [].
		String[] files = new File(activity.getFilesDir(), "pic_origin").list();
		System.out.println("updateCampaigns: updated time " + config.getUpdatedTime() + ", files stored "
				+ (files == null ? "[]" : Arrays.toString(files)));

		PromoScreenAPIWrapper.showPromo();
		// The promo window is added through the activity's window manager, so this shadow's view
		// list is where its pages are read.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		String shown = null;
		// Each step advances the main looper's clock by 50 ms and sleeps 2 ms of real time so
		// worker threads can progress; 1200 steps cap the run at one minute of looper time.
		for (int i = 0; i < 1200 && !notices.contains("exit"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(2);
			for (View view : windows.getViews()) {
				// Only a RelativeLayout is read as the promo window, and a page is printed only
				// when it differs from the last one seen, so each change prints once.
				String page = view instanceof RelativeLayout ? currentPage((ViewGroup) view) : null;
				if (page != null && !page.equals(shown)) System.out.println("page shown: " + page);
				if (page != null) shown = page;
			}
		}
		// Without a "show" notice the promo closed without showing a page, or the loop ran out of
		// steps first.
		if (!notices.contains("show")) System.out.println("promo closed with nothing to show");
	}

	/**
	 * Wraps every string argument with FREObject.newObject and calls the named function. A name
	 * that is not in the map makes get return null and the call throw a NullPointerException.
	 */
	private static FREObject call(Map<String, FREFunction> functions, FREContext context, String name, String... args)
			throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i != args.length; i++) objects[i] = FREObject.newObject(args[i]);
		return functions.get(name).call(context, objects);
	}

	/** The picture on the page the promo pager shows, or null while only the logo shows. */
	private static String currentPage(ViewGroup window) {
		// The window's second child is the pager and the pager's first child is the row of pages,
		// the same layout PromoTestSupport reads.
		ViewGroup pager = (ViewGroup) window.getChildAt(1);
		ViewGroup pages = (ViewGroup) pager.getChildAt(0);
		// A hidden pager, an empty row, or a zero width before layout gives null; the width check
		// also keeps the division below from dividing by zero.
		if (pager.getVisibility() != View.VISIBLE || pages.getChildCount() == 0 || pager.getWidth() == 0) return null;
		// The index is the scroll offset in page widths, rounded and capped at the last page. For
		// example, width 320 and scrollX 500 give 1.56, which rounds to 2 and is capped to 1 when
		// there are two pages.
		int index = Math.min(pages.getChildCount() - 1, Math.round(pager.getScrollX() * 1f / pager.getWidth()));
		// Each page holds a wrapper, and the wrapper's first child carries the picture as its
		// background.
		ViewGroup wrapper = (ViewGroup) ((ViewGroup) pages.getChildAt(index)).getChildAt(0);
		BitmapDrawable picture = (BitmapDrawable) wrapper.getChildAt(0).getBackground();
		// A page without a bitmap background is named by its index. Otherwise the bitmap's
		// createdFromPath gives the decoded file's name, such as red.png.
		return picture == null ? "page " + index : new File(shadowOf(picture.getBitmap()).getCreatedFromPath()).getName();
	}
}
