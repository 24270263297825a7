/*
 * Base for response callbacks: holds the Handler and, by default, reports failure by sending it a
 * message whose arg1 is WebApiClient.ERROR.
 */
package com.zalvanex.lib.connection.response;

import android.os.Handler;
import android.os.Message;

import com.zalvanex.lib.connection.WebApiClient;

public abstract class ResponseListener {

	protected Handler mHandler;

	public ResponseListener(Handler handler) {
		mHandler = handler;
	}

	public void onError() {
		Message msg = Message.obtain();
		msg.arg1 = WebApiClient.ERROR;
		mHandler.sendMessage(msg);
	}
}
