/*
 * Object-typed listener for JSONResultParser that feeds the extracted JSON object to the
 * ConfigManager instance: onResponse posts MESSAGE_XML_RESULT and then calls parseJSON, and
 * onError posts MESSAGE_XML_FAILED rather than the base WebApiClient.ERROR, so the handler
 * receives the same codes as on the XML path.
 */
package com.zalvanex.lib.connection.response.json;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalvanex.lib.connection.response.ResponseListener;
import com.zalvanex.lib.promo.PromoAPImplementor;
import com.zalvanex.lib.tool.ConfigManager;

import org.json.JSONObject;

public class JSONObjectResponseListener extends ResponseListener {

	private Context mContext;

	public JSONObjectResponseListener(Context context, Handler handler) {
		super(handler);
		mContext = context;
	}

	public void onResponse(JSONObject obj) {

		// MESSAGE_XML_RESULT is sent before parseJSON runs, so the handler must not rely on parsed
		// values being ready.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = PromoAPImplementor.MESSAGE_XML_RESULT;
		mHandler.sendMessage(msg);
		ConfigManager.getInstance(mContext).parseJSON(obj);
	}

	@Override
	public void onError() {
		Message msg = Message.obtain();
		msg.arg1 = PromoAPImplementor.MESSAGE_XML_FAILED;
		mHandler.sendMessage(msg);
	}
}
