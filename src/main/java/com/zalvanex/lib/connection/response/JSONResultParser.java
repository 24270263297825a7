/*
 * Turns a response stream into a JSON callback: parseResult converts the stream to text with
 * WebApiClient.convertStreamToString, parses it as a JSON object, reads the value under the
 * configured key as an object, array or string according to the configured type, and passes it to
 * the listener's matching onResponse. A JSONException from malformed text, a missing key or a
 * value that can't be read as the requested kind ends in the listener's onError instead. The
 * listener given to the constructor must be the response-listener subclass that matches the type,
 * because each branch casts it to that class.
 */
package com.zalvanex.lib.connection.response;

import com.zalvanex.lib.connection.ConnectionWrapper.ErrorType;
import com.zalvanex.lib.connection.WebApiClient;
import com.zalvanex.lib.connection.response.json.JSONArrayResponseListener;
import com.zalvanex.lib.connection.response.json.JSONObjectResponseListener;
import com.zalvanex.lib.connection.response.json.JSONStringResponseListener;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONResultParser implements RequestResultParser {

	public enum ResponseJsonType {
		JSON_OBJECT, JSON_ARRAY, JSON_STRING
	}

	private String mJsonHeadKey;
	private ResponseJsonType mType;
	private ResponseListener mListener;

	public JSONResultParser(String jsonHeadKey, ResponseJsonType type,
			ResponseListener listener) {
		mJsonHeadKey = jsonHeadKey;
		mType = type;
		mListener = listener;
	}

	@Override
	public void parseResult(InputStream inputStream) {
		String response = WebApiClient.convertStreamToString(inputStream);
		try {
			JSONObject object = new JSONObject(response);
			switch (mType) {
			case JSON_OBJECT:
				JSONObject retObj = object.getJSONObject(mJsonHeadKey);
				JSONObjectResponseListener objResponseListener = (JSONObjectResponseListener) mListener;
				objResponseListener.onResponse(retObj);
				break;
			case JSON_ARRAY:
				// With key "data" and JSON_ARRAY, a body of {"data":[1,2]} delivers [1,2], while
				// {"data":{}} throws JSONException and takes the error path.
				JSONArray retArry = object.getJSONArray(mJsonHeadKey);
				JSONArrayResponseListener arrayResponseListener = (JSONArrayResponseListener) mListener;
				arrayResponseListener.onResponse(retArry);
				break;
			case JSON_STRING:
				String retString = object.getString(mJsonHeadKey);
				JSONStringResponseListener responseListener = (JSONStringResponseListener) mListener;
				responseListener.onResponse(retString);
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onToastError(ErrorType.SERVER);
			onError();
		}
	}

	@Override
	public String onToastError(ErrorType error) {
		String message = "";
		if (ErrorType.NETWORK == error) {
			message = "Network is not available!";
		} else if (ErrorType.SERVER == error) {
			message = "Server is busy now!";
		} else if (ErrorType.TIMEOUT == error) {
			message = "Connection time out!";
		}
		return message;
	}

	@Override
	public void onError() {
		mListener.onError();
	}

}
