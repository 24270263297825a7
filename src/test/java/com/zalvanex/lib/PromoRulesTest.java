package com.zalvanex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zalvanex.lib.dao.PromoDAO;
import com.zalvanex.lib.promo.PromoItem;
import com.zalvanex.lib.promo.PromoItem.ImageInfo;
import com.zalvanex.lib.views.PromoAdapterView;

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

/** The rules the promo screen rests on: active campaigns and the crop of a page. */
@RunWith(RobolectricTestRunner.class)
public class PromoRulesTest {
	private Activity activity;

	@Before
	public void setUp() {
		PromoTestSupport.resetLibrary();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ImageInfo image(int orientation, int width, int height, String path) {
		ImageInfo image = new ImageInfo();
		image.orientation = orientation;
		image.width = width;
		image.height = height;
		image.filePath = path;
		return image;
	}

	private static void addCampaign(PromoItem item, String start, String end, ImageInfo... images) {
		PromoItem.CampaignItem campaign = item.new CampaignItem();
		campaign.startTime = start;
		campaign.endTime = end;
		campaign.gameInfo = item.new GameInfo();
		campaign.gameInfo.imageDuration = "1000";
		campaign.gameInfo.images.addAll(Arrays.asList(images));
		item.mCampagins.add(campaign);
	}

	@Test
	public void onlyCampaignsWithinTheirHoursGiveImagesOfTheScreenOrientation() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHH");
		long now = System.currentTimeMillis();
		String hour = format.format(now), before = format.format(now - 3600000), after = format.format(now + 3600000);
		PromoItem item = new PromoItem("game1");
		addCampaign(item, hour, hour, image(0, 470, 320, "landscape"), image(1, 320, 470, "portrait"));
		addCampaign(item, before, before, image(1, 320, 470, "ended"));
		addCampaign(item, after, after, image(1, 320, 470, "future"));
		PromoDAO dao = new PromoDAO(activity);
		dao.updateItems(item);

		List<ImageInfo> images = dao.queryItems();
		assertEquals(1, images.size());
		assertEquals("portrait", images.get(0).filePath);
		assertEquals("1000", images.get(0).duration);
	}

	private static boolean needsCrop(View page) {
		return ReflectionHelpers.getField(page, "mIsNeedCrop");
	}

	@Test
	public void portraitPageIsCroppedOnlyBeyondTolerance() {
		PromoAdapterView adapter = new PromoAdapterView(activity, Arrays.asList(
				image(1, 340, 470, "narrow"), image(1, 1000, 470, "wide")));
		assertFalse(needsCrop(adapter.getView(0)));
		assertTrue(needsCrop(adapter.getView(1)));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapePageShorterThanScreenIsStretchedNotCropped() {
		PromoAdapterView adapter = new PromoAdapterView(activity, Arrays.asList(image(0, 470, 200, "short")));
		View page = adapter.getView(0);
		assertFalse(needsCrop(page));
		assertEquals(320, ((android.view.ViewGroup) page).getChildAt(0).getLayoutParams().height);
	}
}
