package com.zalvanex.lib.connection.response;

import com.zalvanex.lib.connection.ConnectionWrapper.ErrorType;

import java.io.InputStream;

/**
 * Contract between a request and the code that consumes its result.
 */
public interface RequestResultParser {

	/**
	 * Callback after get response.
	 * 
	 * @param inputStream
	 */
	public void parseResult(InputStream inputStream);

	/**
	 * Returns the message text for an error.
	 * 
	 * @param error
	 */
	public String onToastError(ErrorType error);

	/**
	 * Called when errors.
	 */
	public void onError();
}
