package com.zalvanex.lib.tool;

import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Helper Class to create time string parsed from current time
 * 
 */
public class PromoDateFormat {
	/**
	 * Formats the current time in the format of "yyyyMMddHH"
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyyMMddHH");
	/**
	 * Hour precision: two calls within the same hour return the same string, in the default time
	 * zone.
	 */
	private static PromoDateFormat sInstance;
	
	/**
	 * Created lazily and not synchronized.
	 */
	public static PromoDateFormat getInstance(){
		if(null == sInstance){
			sInstance = new PromoDateFormat();
		}
		return sInstance;
	}
	
	private PromoDateFormat(){
		
	}

	public String getCurrentTimeString() {
		Date currentDate = new java.sql.Date(System.currentTimeMillis());
		return mFormat.format(currentDate);
	}
}
