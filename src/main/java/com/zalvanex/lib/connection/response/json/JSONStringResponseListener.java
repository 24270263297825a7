/*
 * String-typed listener for JSONResultParser; its onResponse body is empty, so the string is
 * dropped unless overridden.
 */
package com.zalvanex.lib.connection.response.json;

import android.os.Handler;

import com.zalvanex.lib.connection.response.ResponseListener;

public class JSONStringResponseListener extends ResponseListener {

	public JSONStringResponseListener(Handler handler) {
		super(handler);
	}

	public void onResponse(String string) {
	}
}
