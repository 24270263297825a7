/*
 * Table and column names used by PromoDAO's queries; they must match the literal names in
 * DBManager's CREATE TABLE statements.
 */
package com.zalvanex.lib.dao;

import android.provider.BaseColumns;

public class DBSettings {

	public static final String TABLE_CAMPAIGN = "libcampaign";
	public static final String TABLE_IMAGE = "libimage";

	/**
	 * BaseColumns supplies _ID, which maps to the campaign table's _id primary key.
	 */
	public static class BaseCampaignColumn implements BaseColumns {
		public static final String EVENT_START = "eventStart";
		public static final String EVENT_END = "eventEnd";
		public static final String IMAGE_DURATION = "imageDuration";
	}

	public static class BaseImageColumn {
		public static final String WIDTH = "width";
		public static final String HEIGHT = "height";
		public static final String ORIENTATION = "orientation";
		public static final String CAMPAIGN_ID = "campaignId";
		public static final String IAMGE_PATH = "imagePath";
		public static final String IAMGE_URL = "imageUrl";
	}

}
