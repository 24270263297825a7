/*
 * Checks the rules the promo screen rests on, each under Robolectric with fresh library singletons
 * and a new activity from setUp. The tests cover which stored campaigns count as active, how
 * PromoAdapterView chooses to crop or stretch a page against Robolectric's default 320 by 470
 * screen, whether failed database work leaves a transaction open, and whether stream decoding
 * keeps full size. Campaign hours use the yyyyMMddHH form, and crop decisions are read from each
 * page's private mIsNeedCrop field.
 */
package com.zalvanex.lib;

import static com.zalvanex.lib.PromoTestSupport.addCampaign;
import static com.zalvanex.lib.PromoTestSupport.imageInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.zalvanex.lib.dao.BaseDAO;
import com.zalvanex.lib.dao.DBManager;
import com.zalvanex.lib.dao.PromoDAO;
import com.zalvanex.lib.promo.PromoItem;
import com.zalvanex.lib.promo.PromoItem.ImageInfo;
import com.zalvanex.lib.tool.BitmapDecodeFactory;
import com.zalvanex.lib.views.PromoAdapterView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The rules the promo screen rests on: active campaigns, the crop of a page and decoding. */
@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest {
	private Activity activity;

	@Before
	public void setUp() {
		// The reset comes before the activity is built, so the singletons bind to this test's
		// context and not to one left over from a previous test.
		PromoTestSupport.resetLibrary();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void onlyCampaignsWithinTheirHoursGiveImagesOfTheScreenOrientation() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
		long now = System.currentTimeMillis();
		// A campaign whose start and end are both the current hour counts as active, while
		// campaigns lying wholly an hour before or an hour after do not.
		String hour = format.format(now), before = format.format(now - 3600000), after = format.format(now + 3600000);
		PromoItem item = new PromoItem("game1");
		// On the default portrait screen only the two orientation-1 images of the active campaign
		// are expected back, in insertion order; the orientation-0 image and the two inactive
		// campaigns are dropped.
		addCampaign(item, hour, hour, imageInfo(0, 470, 320, "landscape"), imageInfo(1, 320, 470, "portrait"),
				imageInfo(1, 640, 940, "portrait2"));
		addCampaign(item, before, before, imageInfo(1, 320, 470, "ended"));
		addCampaign(item, after, after, imageInfo(1, 320, 470, "future"));
		PromoDAO dao = new PromoDAO(activity);
		dao.updateItems(item);

		List<ImageInfo> images = dao.queryItems();
		assertEquals(2, images.size());
		assertEquals("portrait", images.get(0).filePath);
		assertEquals("portrait2", images.get(1).filePath);
		// The duration is the campaign's imageDuration of "1000", which addCampaign sets.
		assertEquals("1000", images.get(0).duration);
	}

	@Test
	public void failedDatabaseWorkEndsItsTransaction() {
		BaseDAO dao = new BaseDAO(activity);
		SQLiteDatabase db = DBManager.getInstance(activity).getSQLHelper().getWritableDatabase();
		// The table "nothing" does not exist, so both calls throw SQLiteException; the checks
		// after each call expect no transaction to be left open on the database.
		assertThrows(SQLiteException.class, () -> dao.runDBRunableWithTransaction(d -> d.execSQL("INSERT INTO nothing VALUES (1)")));
		assertFalse(db.inTransaction());
		assertThrows(SQLiteException.class, () -> dao.queryResults(d -> { d.rawQuery("SELECT nothing FROM nothing", null); return null; }));
		assertFalse(db.inTransaction());
	}

	private static boolean needsCrop(View page) {
		// The private field is read by reflection, and getField's generic return unboxes to
		// boolean.
		return ReflectionHelpers.getField(page, "mIsNeedCrop");
	}

	@Test
	public void portraitPageIsCroppedOnlyBeyondTolerance() {
		PromoAdapterView adapter = new PromoAdapterView(activity, Arrays.asList(
				imageInfo(1, 340, 470, "narrow"), imageInfo(1, 1000, 470, "wide"), imageInfo(1, 100, 470, "slim")));
		assertFalse(needsCrop(adapter.getView(0)));
		ViewGroup wide = (ViewGroup) adapter.getView(1);
		assertTrue(needsCrop(wide));
		View slim = adapter.getView(2);
		assertFalse(needsCrop(slim));
		assertEquals(320, ((ViewGroup) slim).getChildAt(0).getLayoutParams().width);

		// The second page of the pager, in a wrapper shorter than the picture: centred vertically.
		wide.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		wide.layout(320, 0, 640, 400);
		View picture = wide.getChildAt(0);
		// The 1000 by 470 picture keeps its size, and (400 - 470) / 2 = -35 gives its top; its
		// left is 0 relative to the wrapper.
		assertEquals(Arrays.asList(0, -35, 1000, 470),
				Arrays.asList(picture.getLeft(), picture.getTop(), picture.getWidth(), picture.getHeight()));
	}

	@Test
	public void pictureDecodedFromAStreamIsWhole() throws Exception {
		// red.png from the server's image folder is expected to decode 320 wide, that is, not
		// scaled down.
		try (InputStream in = new FileInputStream("stubs/promo-server/img/red.png")) {
			Bitmap bitmap = BitmapDecodeFactory.getDecodedBitmap(activity, in);
			assertEquals(320, bitmap.getWidth());
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapePageShorterThanScreenIsStretchedNotCropped() {
		PromoAdapterView adapter = new PromoAdapterView(activity, Arrays.asList(imageInfo(0, 470, 200, "short")));
		View page = adapter.getView(0);
		assertFalse(needsCrop(page));
		assertEquals(320, ((ViewGroup) page).getChildAt(0).getLayoutParams().height);
	}
}
