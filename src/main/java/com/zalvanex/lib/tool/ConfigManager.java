/*
 * Holds the promo library's process-wide settings: screen size and orientation measured once at
 * construction, plus flags and a timestamp kept in a private SharedPreferences file. parseXML or
 * parseJSON stores the resulting PromoItem and runs parse, which reports failure or success to the
 * listener from setParseListener, so the listener must be set before either call. Before reporting
 * success, parse saves the item's rotation and trims each campaign's images to the single best
 * match for this screen.
 */
package com.zalvanex.lib.tool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.zalvanex.lib.promo.PromoItem;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ConfigManager {
	private Context mContext;
	private SharedPreferences mReference;
	private static ConfigManager mConfigManager;
	private int mScreenWidth;
	private int mScreenHeight;
	private boolean mIsVertical;

	private static final String REFERENCE_KEY = "com.zalvanex.lib.reference_file_key";
	private static final String UPDATED_TIME_KEY = "com.zalvanex.lib.update_time_key";
	private static final String UPDATED_ROTATION_KEY = "com.zalvanex.lib.update_rotation_key";
	private static final String UPDATE_DATABASE_KEY = "com.zalvanex.lib.update_database_key";
	private static final String UPDATE_DOWNLOAD_PHOTO_KEY = "com.zalvanex.lib.update_downloadphoto_key";
	
	public static final int TRIGGER_STATE_SEQUENCE = -2;
	public static final int TRIGGER_STATE_NO_SEQUENCE = -1;

	private PromoXMLParser mParser;
	private PromoJSONParser mJsonParser;
	private PromoXMLParser.OnParseListener mListener;
	private PromoItem mItem;
	private String mGameId;

	/**
	 * Lazily creates the single instance; the context from the first call is kept and later
	 * contexts are ignored.
	 */
	public static ConfigManager getInstance(Context context) {
		if (null == mConfigManager) {
			mConfigManager = new ConfigManager(context);
		}
		return mConfigManager;
	}

	private ConfigManager(Context context) {
		mContext = context;
		//获取屏幕尺寸，分横竖屏
		DisplayMetrics dm = new DisplayMetrics();
	    WindowManager wm = (WindowManager) context
	            .getSystemService(Context.WINDOW_SERVICE);
	    
	    
	    Display display = wm.getDefaultDisplay();
	    // API 17 and later read the full display via getRealMetrics; API 13 to 16 read the raw
	    // size by reflection and fall back to getMetrics if that throws; older versions use
	    // getMetrics.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	    	display.getRealMetrics(dm);
	        mScreenWidth = dm.widthPixels;
	        mScreenHeight = dm.heightPixels;
	    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				// getRawHeight/getRawWidth are hidden, so call them via reflection
				Method mGetRawH = Display.class.getMethod("getRawHeight");
				Method mGetRawW = Display.class.getMethod("getRawWidth");
				mScreenWidth = (Integer) mGetRawW.invoke(display);
				mScreenHeight = (Integer) mGetRawH.invoke(display);
				
			} catch (Exception e) {
				e.printStackTrace();
				display.getMetrics(dm);
				mScreenWidth = dm.widthPixels;
				mScreenHeight = dm.heightPixels;
			}
		}else{
			display.getMetrics(dm);
			mScreenWidth = dm.widthPixels;
			mScreenHeight = dm.heightPixels;
		}
	    Log.d("PromoScreen", "Width: "+mScreenWidth+" Height: "+mScreenHeight);
	    // A square screen counts as horizontal, since only a width strictly below the height sets
	    // vertical.
	    mIsVertical = mScreenWidth < mScreenHeight;

	    mJsonParser = new PromoJSONParser();
		mReference = context.getSharedPreferences(REFERENCE_KEY,
				Context.MODE_PRIVATE);
	}

	public void saveUpdatedTime(String timeString) {
		SharedPreferences.Editor editor = mReference.edit();
		editor.putString(UPDATED_TIME_KEY, timeString);
		editor.commit();
	}

	public String getUpdatedTime() {
		// Returns "0" when no time has been saved yet.
		return mReference.getString(UPDATED_TIME_KEY, "0");
	}

	public void saveRotationState(int rotation) {
		SharedPreferences.Editor editor = mReference.edit();
		editor.putInt(UPDATED_ROTATION_KEY, rotation);
		editor.commit();
	}

	public int getRotationState() {
		// Defaults to TRIGGER_STATE_NO_SEQUENCE (-1) when nothing has been saved.
		return mReference.getInt(UPDATED_ROTATION_KEY, TRIGGER_STATE_NO_SEQUENCE);
	}
	
	public void triggerDBUpdate(boolean isStart){
		SharedPreferences.Editor editor = mReference.edit();
		editor.putBoolean(UPDATE_DATABASE_KEY, isStart);
		editor.commit();
	}
	
	/**
	 * 查看数据库升级是否成功
	 * 
	 */
	public boolean isDBUpdateSuccess(){
		// Defaults to true, so an unset flag reads as a successful update.
		return mReference.getBoolean(UPDATE_DATABASE_KEY, true);
	}
	
	/**
	 * 设置图片下载开启\关闭
	 * 
	 */
	public void triggerPhotoDownload(boolean isStart){
		SharedPreferences.Editor editor = mReference.edit();
		editor.putBoolean(UPDATE_DOWNLOAD_PHOTO_KEY, isStart);
		editor.commit();
	}
	
	/**
	 * 查看图片下载标记状态
	 * 
	 */
	public boolean isStartDownload(){
		return mReference.getBoolean(UPDATE_DOWNLOAD_PHOTO_KEY, false);
	}
	
	public int getScreenWidth(){
		return mScreenWidth;
	}
	
	public int getScreenHeight(){
		return mScreenHeight;
	}
	
	/**
	 * Returns 1 for vertical and 0 otherwise.
	 */
	public int isOrienVertical(){
		return mIsVertical ? 1 : 0;
	}

	public void setParseListener(PromoXMLParser.OnParseListener listener) {
		mListener = listener;
	}

	public void parseXML(InputStream is) {
		mItem = PromoXMLParser.doParse(mContext, is, mGameId);
		parse();
		
	}
	
	public void parseJSON(JSONObject jsonObj){
		mItem = PromoJSONParser.doParse(mContext, jsonObj, mGameId);
		parse();
	}
	
	/**
	 * A null item reports failure; an item not marked updated returns with no callback at all,
	 * leaving the stored rotation unchanged.
	 */
	private void parse(){
		if (null == mItem) {
			mListener.onParseFailed();
			return;
		}

		// 根据返回的updated，决定是否更新
		if (!mItem.isUpdated) {
			return;
		}
		
		saveRotationState(mItem.rotation);
		
		filterCampaigns();

		mListener.onParseSuccess(mItem);
	}
	
	/**
	 * Keeps at most one image per campaign. An image whose width/height ratio equals the screen's
	 * exactly and whose width is at least the screen width is preferred, and the lowest score
	 * |screenW + screenH - imageW - imageH| wins. On a 720x1280 screen, a 720x1280 image scores 0
	 * and is preferred. A 480x800 image (ratio 0.6) scores 720 and is taken only while no
	 * matching-ratio image has been seen.
	 */
	private void filterCampaigns(){
		float delValue, minDelValue = 5000,minSuitValue = 5000;
		int choosedIndex = -1;
		boolean findSuit = false;
		float ratio, standardRatio = mScreenWidth*1.0f/mScreenHeight;
		List<PromoItem.ImageInfo> tempImages = new ArrayList<PromoItem.ImageInfo>();
		
		for (PromoItem.CampaignItem campaign : mItem.mCampagins) {
			choosedIndex = -1;
			if (mIsVertical) {
				// images now refers to the orientation list itself, so the clear and addAll below
				// rewrite that list too.
				campaign.gameInfo.images = campaign.gameInfo.vImages;
			}else{
				campaign.gameInfo.images = campaign.gameInfo.hImages;
			}
			// Because the bounds start at 5000, an image scoring 5000 or more is never chosen.
			for (int i = 0; i != campaign.gameInfo.images.size(); i ++) {
				PromoItem.ImageInfo image = campaign.gameInfo.images.get(i);
				ratio = image.width * 1.0f / image.height;
				if (ratio == standardRatio && image.width >= mScreenWidth) {
					findSuit = true;
					delValue = Math.abs(mScreenWidth + mScreenHeight
							- image.width - image.height);
					if (delValue < minSuitValue) {
						minSuitValue = delValue;
						choosedIndex = i;
					}
				} else {
					// 如果发现合适的情况下，不再进行筛选
					if (findSuit) {
						continue;
					}
					delValue = Math.abs(mScreenWidth + mScreenHeight
							- image.width - image.height);
					if (delValue < minDelValue) {
						minDelValue = delValue;
						choosedIndex = i;
					}
				}
			}
			if (-1 != choosedIndex) {
				//保存选中的图片
				tempImages.add(campaign.gameInfo.images.get(choosedIndex));
			}	
			
			//清除原来活动的图片信息（截取普通的，只选一张）
			campaign.gameInfo.images.clear();
			campaign.gameInfo.images.addAll(tempImages);
			// Adds 0 or 1 per campaign, so imageCount counts the kept images over all campaigns.
			mItem.imageCount += tempImages.size();
			
			//重新初始化判断参数
			minDelValue = 5000;
			minSuitValue = 5000;
			findSuit = false;
			tempImages.clear();
		}
	}

	public void setGameId(String gameId) {
		// Null, empty or whitespace-only ids become "Default"; the id goes to the parsers as is,
		// so it must be set before parsing to take effect.
		if (null == gameId || gameId.trim().equals("")) {
			mGameId = "Default";
		} else {
			mGameId = gameId;
		}
	}
}
