/*
 * Reads a key from a JSONObject and returns 0, null or false when the key is absent or holds JSON
 * null; otherwise org.json's getter converts the value and throws JSONException if it cannot.
 */
package com.zalvanex.lib.tool;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONHelper {

	public static int getInt(JSONObject jObject, String key)
			throws JSONException {
		if (!jObject.has(key) || jObject.isNull(key)) {
			return 0;
		}
		return jObject.getInt(key);
	}

	public static String getString(JSONObject jObject, String key)
			throws JSONException {
		if (!jObject.has(key) || jObject.isNull(key)) {
			return null;
		}
		return jObject.getString(key);
	}

	public static boolean getBoolean(JSONObject jObject, String key)
			throws JSONException {
		if (!jObject.has(key) || jObject.isNull(key)) {
			return false;
		}
		return jObject.getBoolean(key);
	}
}
