/*
 * Checks recovery from an update that stopped partway. After a real update stores red.png, the
 * test backs up the resources, calls triggerDBUpdate(false) and writes campaign B directly through
 * PromoDAO, much as an interrupted update would. Reading the stored campaigns is then expected to
 * return the backed-up red.png campaign, with only red.png on disk and an updated time of "0".
 */
package com.zalvanex.lib;

import static org.junit.Assert.assertEquals;

import com.zalvanex.lib.dao.PromoDAO;
import com.zalvanex.lib.promo.PromoItem;
import com.zalvanex.lib.tool.ConfigManager;
import com.zalvanex.lib.tool.PromoBackupTool;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoBackupToolTest {

	@Test
	public void unfinishedUpdateIsRevertedToTheBackedUpCampaignsAndPictures() throws Exception {
		PromoTestSupport app = new PromoTestSupport("game1");
		app.serve("2026121700", "1", "game1", "red");
		app.update("2026121700");

		// An update that backed up, wrote campaigns B and stopped before setting its flag.
		PromoBackupTool.getInstance(app.activity).backupPromoResources();
		ConfigManager.getInstance(app.activity).triggerDBUpdate(false);
		PromoItem itemB = new PromoItem("game1");
		PromoTestSupport.addCampaign(itemB, PromoTestSupport.ACTIVE_START, PromoTestSupport.ACTIVE_END,
				PromoTestSupport.imageInfo(1, 0, 0, new File(app.activity.getFilesDir(), "pic_origin/blue.png").getPath()));
		// B's blue.png is never downloaded and only its row is written, so the expected revert
		// must drop that row while pic_origin still holds only red.png.
		new PromoDAO(app.activity).updateItems(itemB);

		List<PromoItem.ImageInfo> images = app.stored();
		assertEquals(1, images.size());
		assertEquals(new File(app.activity.getFilesDir(), "pic_origin/red.png").getPath(), images.get(0).filePath);
		assertEquals(Arrays.asList("red.png"), app.files("pic_origin"));
		assertEquals("0", ConfigManager.getInstance(app.activity).getUpdatedTime());
		app.close();
	}
}
