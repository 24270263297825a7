/*
 * Process-wide owner of the promo SQLite database: getInstance builds the single SQLiteOpenHelper
 * on first use, and that helper creates the campaign and image tables, with each image row
 * pointing at a campaign through campaignId.
 */
package com.zalvanex.lib.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvanex.lib.promo.PromoItem;

import java.util.List;

public class DBManager {

	private static DBManager sInstance;
	private static final String DB_NAME = "sesame_promo_lib.db";

	public static DBManager getInstance(Context context) {
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		if (sInstance == null)
			sInstance = new DBManager(context);
		return sInstance;
	}

	private SQLHelper mdbHelper;

	public SQLHelper getSQLHelper() {
		return mdbHelper;
	}

	private DBManager(Context context) {
		mdbHelper = new SQLHelper(context);
	}

	public interface OnSearchListener {
		void onSearchFinished(List<PromoItem.ImageInfo> images);
	}

	public class SQLHelper extends SQLiteOpenHelper {

		public SQLHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE libcampaign (_id INTEGER PRIMARY KEY,"
					+ "eventStart TEXT," + "eventEnd TEXT,"
					+ "imageDuration TEXT);");
			db.execSQL("CREATE TABLE libimage (width INTEGER,"
					+ "height INTEGER," + "orientation INTEGER,"
					+ "campaignId INTEGER," + "imagePath TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops both tables and recreates them, so stored campaigns and
			// images are discarded rather than migrated.
			db.execSQL("DROP TABLE IF EXISTS libcampaign");
			db.execSQL("DROP TABLE IF EXISTS libimage");
			onCreate(db);
		}

	}
}
