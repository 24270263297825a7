/*
 * Checks that PromoPhotoManager reports exactly one outcome for each batch of downloads. batch
 * builds a PromoItem with one campaign whose images point at the test server, and sets imageCount
 * to the number of names. waitForTasks polls PhotoManager's private mRunningTasks list until it
 * reaches a given size. The test holds image requests, lets the two 404 images fail while red is
 * still held, then releases red, and expects one "failed"; a later one-image batch must give
 * "success", so nothing counted for the failed batch carries over.
 */
package com.zalvanex.lib.promo;

import static org.junit.Assert.assertEquals;

import com.zalvanex.lib.PromoTestSupport;
import com.zalvanex.lib.task.PhotoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** One outcome per batch of image downloads, whatever order its images finish in. */
@RunWith(RobolectricTestRunner.class)
public class PromoPhotoManagerTest {
	private final List<String> outcomes = Collections.synchronizedList(new ArrayList<String>());
	private final PromoPhotoManager.OnTasksListener listener = new PromoPhotoManager.OnTasksListener() {
		@Override
		public void onTasksSuccess() {
			outcomes.add("success");
		}

		@Override
		public void onTasksFailed() {
			outcomes.add("failed");
		}
	};

	private static PromoItem batch(PromoTestSupport app, String... names) {
		PromoItem item = new PromoItem("game1");
		PromoItem.CampaignItem campaign = item.new CampaignItem();
		campaign.gameInfo = item.new GameInfo();
		for (String name : names) {
			PromoItem.ImageInfo image = new PromoItem.ImageInfo();
			image.url = app.url("/img/" + name + ".png");
			campaign.gameInfo.images.add(image);
		}
		item.mCampagins.add(campaign);
		item.imageCount = names.length;
		return item;
	}

	private static void waitForTasks(int left) throws InterruptedException {
		List<?> tasks = ReflectionHelpers.getField(PhotoManager.getInstance(), "mRunningTasks");
		for (int i = 0; i < 200 && tasks.size() != left; i++) Thread.sleep(25);
	}

	@Test
	public void failedImageFailsItsBatchOnceAndTheNextBatchCountsAfresh() throws Exception {
		PromoTestSupport app = new PromoTestSupport("game1");
		new File(app.activity.getFilesDir(), "pic_origin").mkdirs();
		app.hold = new CountDownLatch(1);
		// The missing paths get 404 without waiting, while red waits on the hold, so
		// waitForTasks(1) returns once only red is still running.
		PromoPhotoManager.startDownloadPhotos(batch(app, "missing1", "missing2", "red"), app.activity, listener);
		waitForTasks(1);
		app.hold.countDown();
		waitForTasks(0);
		PromoPhotoManager.startDownloadPhotos(batch(app, "green"), app.activity, listener);
		waitForTasks(0);
		app.close();
		// Each batch is expected to report once, in order: "failed" for the first and "success"
		// for the second.
		assertEquals(Arrays.asList("failed", "success"), outcomes);
	}
}
