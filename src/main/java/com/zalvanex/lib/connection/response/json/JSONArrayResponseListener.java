/*
 * Array-typed listener for JSONResultParser; onResponse has an empty body, so the array is dropped
 * unless a subclass overrides it.
 */
package com.zalvanex.lib.connection.response.json;

import android.os.Handler;

import com.zalvanex.lib.connection.response.ResponseListener;

import org.json.JSONArray;

public class JSONArrayResponseListener extends ResponseListener {

	public JSONArrayResponseListener(Handler handler) {
		super(handler);
	}

	public void onResponse(JSONArray array) {
	}
}
