/*
 * Does no parsing itself: parseResult hands the raw stream to the XMLResponseListener, whose
 * ConfigManager call consumes it, and onError forwards to that same listener.
 */
package com.zalvanex.lib.connection.response;

import com.zalvanex.lib.connection.ConnectionWrapper.ErrorType;

import java.io.InputStream;

public class XMLResultParser implements RequestResultParser {

	private XMLResponseListener mListener;

	public XMLResultParser(XMLResponseListener listener) {
		mListener = listener;
	}

	@Override
	public void parseResult(InputStream inputStream) {
		mListener.onResponse(inputStream);
	}

	@Override
	public String onToastError(ErrorType errorType) {
		// Any other error value, including null, matches none of the branches and leaves the
		// message empty.
		String message = "";
		if (ErrorType.NETWORK == errorType) {
			message = "Network is not available!";
		} else if (ErrorType.SERVER == errorType) {
			message = "Server is busy now!";
		} else if (ErrorType.TIMEOUT == errorType) {
			message = "Connection time out!";
		}
		return message;
	}

	@Override
	public void onError() {
		mListener.onError();
	}

}
