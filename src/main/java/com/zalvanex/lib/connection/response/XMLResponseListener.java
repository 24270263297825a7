/*
 * Handles the XML configuration response: onResponse posts MESSAGE_XML_RESULT to the handler and
 * then has the ConfigManager instance from getInstance parse the stream, while onError posts
 * MESSAGE_XML_FAILED in place of the base class's generic error code.
 */
package com.zalvanex.lib.connection.response;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvanex.lib.promo.PromoAPImplementor;
import com.zalvanex.lib.tool.ConfigManager;

import java.io.InputStream;

public class XMLResponseListener extends ResponseListener {

	private Context mContext;

	public XMLResponseListener(Context context, Handler handler) {
		super(handler);
		mContext = context;
	}

	public void onResponse(InputStream inputStream) {

		// MESSAGE_XML_RESULT is sent before parsing starts, so the handler must not rely on parsed
		// values being ready.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = PromoAPImplementor.MESSAGE_XML_RESULT;
		mHandler.sendMessage(msg);
		ConfigManager.getInstance(mContext).parseXML(inputStream);
	}

	@Override
	public void onError() {
		Message msg = Message.obtain();
		msg.arg1 = PromoAPImplementor.MESSAGE_XML_FAILED;
		mHandler.sendMessage(msg);
	}
}
