/*
 * Exercises the extension the way the AIR runtime does: each test resets the library, builds an
 * activity, calls initialize and then createContext, and calls registered functions by name with
 * string arguments. The context prints each status event as "StatusEvent: code level", so
 * dispatched captures standard output to observe clicks. The game id is read back by handing
 * ConfigManager a minimal config and recording the id its parse listener receives.
 */
package net.melneria.zalvanex.elmo123.androidextensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.zalvanex.lib.PromoTestSupport;
import com.zalvanex.lib.promo.PromoItem;
import com.zalvanex.lib.promo.PromoWebVisiter;
import com.zalvanex.lib.tool.ConfigManager;
import com.zalvanex.lib.tool.PromoXMLParser;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The extension loaded and called the way the AIR runtime does. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	private Activity activity;
	private FREContext context;
	private Map<String, FREFunction> functions;

	@Before
	public void load() {
		// Runs before anything else so state such as the promo address cannot carry over from an
		// earlier test.
		PromoTestSupport.resetLibrary();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Extension extension = new Extension();
		extension.initialize();
		context = extension.createContext("");
		// The test supplies the activity the runtime would hand over on creation; the context
		// keeps it for getActivity.
		context.setActivity(activity);
		functions = context.getFunctions();
	}

	private FREObject call(String name, String... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		// Each string becomes one FREObject in the same order, so call("ShowAlert", "T", "M",
		// "OK") passes three objects.
		for (int i = 0; i != args.length; i++) objects[i] = FREObject.newObject(args[i]);
		// An unregistered name gives a null from the map and so a NullPointerException here.
		return functions.get(name).call(context, objects);
	}

	/** The status events dispatched while the dialog's button or cancel runs. */
	private String dispatched(Runnable action) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush makes each printed event reach the buffer before the original stream is
		// restored.
		System.setOut(new PrintStream(bytes, true));
		try {
			action.run();
			// Runs tasks the action posted to the main looper, so events dispatched after the
			// click are captured too.
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.setOut(out);
		}
		// Trimming drops the trailing newline, so a single event compares equal to "StatusEvent:
		// CLICK 0".
		return bytes.toString().trim();
	}

	@Test
	public void showAlertShowsTextsAndDispatchesClicksAndCancel() throws Exception {
		call("ShowAlert", "Title", "Message", "OK");
		AlertDialog single = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OK", single.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		// With one button label the dialog uses the neutral button, and its click reports index 0.
		assertEquals("StatusEvent: CLICK 0", dispatched(() -> single.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()));

		call("ShowAlert", "Title", "Message", "OK", "Later");
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The second label goes on the positive button, which reports index 1.
		assertEquals("StatusEvent: CLICK 1", dispatched(() -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

		call("ShowAlert", "Title", "Message", "OK", "Later");
		final AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling reports the same index as the first button.
		assertEquals("StatusEvent: CLICK 0", dispatched(() -> cancelled.cancel()));
	}

	@Test
	public void showAlertWithoutThreeArgumentsShowsNoDialog() throws Exception {
		call("ShowAlert", "Title", "Message");
		// Two arguments are too few, so the latest dialog stays null.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void getDeviceInfoStringGivesSixFieldsEndingInSdk() throws Exception {
		// The limit of -1 keeps trailing empty fields, so a blank last field still counts toward
		// the six.
		String[] fields = call("GetDeviceInfoString").getAsString().split("\\|", -1);
		assertEquals(6, fields.length);
		assertEquals(Build.MANUFACTURER, fields[0]);
		assertEquals(String.valueOf(Build.VERSION.SDK_INT), fields[5]);
	}

	/** The game id the library then parses configs for. */
	private String gameId() throws Exception {
		final String[] gameId = new String[1];
		ConfigManager config = ConfigManager.getInstance(activity);
		config.setParseListener(new PromoXMLParser.OnParseListener() {
			@Override
			public void onParseSuccess(PromoItem item) {
				// The one-slot array lets the anonymous listener hand back a value; it stays null
				// if the listener is not called before parseJSON returns.
				gameId[0] = item.gameId;
			}

			@Override
			public void onParseFailed() {
			}
		});
		config.parseJSON(new JSONObject("{\"updatedTime\":\"1\",\"promo\":[]}"));
		return gameId[0];
	}

	@Test
	public void initPromoFunctionSetsGameIdAndPromoUrl() throws Exception {
		call("InitPromoFunction", "game7", "http://127.0.0.1:8000/promoConfig.json");
		assertEquals("http://127.0.0.1:8000/promoConfig.json", PromoWebVisiter.API_ADDRESS);
		assertEquals("game7", gameId());

		// Without a URL argument the earlier address is kept and only the game id changes.
		call("InitPromoFunction", "game8");
		assertEquals("http://127.0.0.1:8000/promoConfig.json", PromoWebVisiter.API_ADDRESS);
		assertEquals("game8", gameId());
		call("InitPromoFunction");
		// With no arguments the game id falls back to "Default".
		assertEquals("Default", gameId());
	}
}
