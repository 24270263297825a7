/*
 * Stores the promo campaigns and reads back the images to show right now. updateItems replaces the
 * entire contents of both tables in one transaction, numbering campaigns by list position and
 * tagging each image with that number; queryItems finds campaigns whose start and end bracket the
 * current hour and collects their images for the current orientation. Both run through BaseDAO, so
 * a failure during the rewrite rolls back to the previous rows.
 */
package com.zalvanex.lib.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalvanex.lib.promo.PromoItem;
import com.zalvanex.lib.tool.ConfigManager;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PromoDAO extends BaseDAO {

	/**
	 * Hour-precision timestamp with fixed-width zero-padded fields, so comparing these strings as
	 * text follows time order; stored start and end values must use the same layout for the query
	 * to match.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHH");

	private ImageResultFactory mFactory = new ImageResultFactory();

	public PromoDAO(Context context) {
		super(context);
	}

	public void updateItems(final PromoItem item) {

		runDBRunableWithTransaction(new DBRunnable() {

			@Override
			public void onDBRunning(SQLiteDatabase db) {
				// delete previous records.
				db.delete(DBSettings.TABLE_CAMPAIGN, null, null);
				db.delete(DBSettings.TABLE_IMAGE, null, null);

				// record new items.
				ContentValues values = new ContentValues();
				ContentValues imageValues = new ContentValues();

				for (int i = 0; i != item.mCampagins.size(); i++) {
					PromoItem.CampaignItem campaign = item.mCampagins.get(i);

					// The list index becomes the campaign _id, so ids restart at 0 on every
					// update; with three campaigns they are 0, 1 and 2, and each image's
					// campaignId repeats its campaign's index.
					values.put(DBSettings.BaseCampaignColumn._ID, i);
					values.put(DBSettings.BaseCampaignColumn.EVENT_START,
							campaign.startTime);
					values.put(DBSettings.BaseCampaignColumn.EVENT_END,
							campaign.endTime);
					values.put(DBSettings.BaseCampaignColumn.IMAGE_DURATION,
							campaign.gameInfo.imageDuration);
					db.insert(DBSettings.TABLE_CAMPAIGN, null, values);
					// The same ContentValues object is reused for every row, so clearing after
					// each insert keeps one row's columns out of the next.
					values.clear();

					for (PromoItem.ImageInfo image : campaign.gameInfo.images) {
						imageValues.put(DBSettings.BaseImageColumn.CAMPAIGN_ID,
								i);

						imageValues.put(DBSettings.BaseImageColumn.WIDTH,
								image.width);
						imageValues.put(DBSettings.BaseImageColumn.HEIGHT,
								image.height);
						imageValues.put(
								DBSettings.BaseImageColumn.ORIENTATION,
								image.orientation);
						imageValues
								.put(DBSettings.BaseImageColumn.IAMGE_PATH,
										image.filePath);
						db.insert(DBSettings.TABLE_IMAGE, null, imageValues);
						imageValues.clear();
					}
				}
			}
		});
	}

	public List<PromoItem.ImageInfo> queryItems() {
		return queryResults(mFactory);
	}

	private class ImageResultFactory implements DBResult<PromoItem.ImageInfo> {

		@Override
		public List<PromoItem.ImageInfo> resultFromQuery(SQLiteDatabase db) {

			Date date = new Date(System.currentTimeMillis());
			String currentDate = mFormat.format(date);
			// Both placeholders get the same current-hour string, selecting campaigns with start
			// <= now and end >= now, inclusive at both ends.
			String[] selectArgs = { currentDate, currentDate };
			Cursor cursor = db.rawQuery("SELECT * FROM " + DBSettings.TABLE_CAMPAIGN
					+ " WHERE " + DBSettings.BaseCampaignColumn.EVENT_START
					+ "<=? AND " + DBSettings.BaseCampaignColumn.EVENT_END
					+ ">=?", selectArgs);

			if (cursor != null) {
				if (cursor.getCount() > 0) {

					int i_id = cursor.getColumnIndex(DBSettings.BaseCampaignColumn._ID);
					int s_duration = cursor.getColumnIndex(DBSettings.BaseCampaignColumn.IMAGE_DURATION);
					List<PromoItem.ImageInfo> images = new ArrayList<PromoItem.ImageInfo>();
					while (cursor.moveToNext()) {
						int campaignId = cursor.getInt(i_id);
						String duration = cursor.getString(s_duration);

						String sql = "SELECT * FROM "
								+ DBSettings.TABLE_IMAGE + " WHERE "
								+ DBSettings.BaseImageColumn.CAMPAIGN_ID
								+ "='%d' AND "+ DBSettings.BaseImageColumn.ORIENTATION
								+ "='%d'";
						// Only images whose stored orientation equals the value from
						// ConfigManager's isOrienVertical are kept.
						String sqlFormated = String
								.format(sql, campaignId, ConfigManager
										.getInstance(mContext).isOrienVertical());

						Cursor imageCursor = db.rawQuery(sqlFormated, null);

						if (imageCursor != null) {
							if (imageCursor.getCount() > 0) {

								int i_width = imageCursor.getColumnIndex(DBSettings.BaseImageColumn.WIDTH);
								int i_height = imageCursor.getColumnIndex(DBSettings.BaseImageColumn.HEIGHT);
								int i_orientation = imageCursor.getColumnIndex(DBSettings.BaseImageColumn.ORIENTATION);
								int s_path = imageCursor.getColumnIndex(DBSettings.BaseImageColumn.IAMGE_PATH);

								while (imageCursor.moveToNext()) {
									PromoItem.ImageInfo image = new PromoItem.ImageInfo();

									// Each image takes its campaign's duration, since the image
									// table has no duration column.
									image.duration = duration;
									image.width = imageCursor.getInt(i_width);
									image.height = imageCursor.getInt(i_height);
									image.orientation = imageCursor.getInt(i_orientation);
									image.filePath = imageCursor.getString(s_path);
									images.add(image);
								}
							}
							imageCursor.close();
						}
					}
					cursor.close();
					// Matching campaigns with no images for this orientation still yield an empty
					// list rather than null.
					return images;
				}
				cursor.close();
			}

			// A null cursor or no campaign active at the current hour returns null, so callers of
			// queryItems must handle null as well as an empty list.
			return null;
		}
	}

}
