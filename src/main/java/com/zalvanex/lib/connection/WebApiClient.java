/*
 * Adapts ConnectionWrapper's callback to a RequestResultParser through one lazily created shared
 * instance, and offers a helper that reads a stream into text.
 */
package com.zalvanex.lib.connection;

import android.content.Context;
import android.util.Log;

import com.zalvanex.lib.connection.ConnectionWrapper.ConnectionCallback;
import com.zalvanex.lib.connection.ConnectionWrapper.ErrorType;
import com.zalvanex.lib.connection.response.RequestResultParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class WebApiClient 
{
	private static WebApiClient sInstance = null;
	private ConnectionWrapper mConnection;
	public static int ERROR = 0;
	public static int SUCCESS = 1;
	
	/**
	 * The context from the first call builds the shared connection and later contexts are ignored;
	 * cancelRequest aborts that connection's latest request for every caller.
	 */
	public static WebApiClient getInstance(Context context) 
	{
		if(sInstance == null) sInstance = new WebApiClient(context);
		return sInstance;
	}
	
	private WebApiClient(Context context) 
	{
		mConnection = new ConnectionWrapper(context);
	}
	
	public boolean requestResponse(String host, final RequestResultParser result) 
	{
		ConnectionCallback callback = new ConnectionCallback() 
		{
			@Override
			public void onError(ErrorType errorType) 
			{
				Log.e("Edward", "Error Type: " + errorType);
				result.onError();
			}
			
			@Override
			public void onResponse(InputStream response) 
			{
				Log.d("Edward", "Get response success");
				result.parseResult(response);
			}
		};
		// Thread.interrupted also clears the flag; a false return means interruption or no
		// network, the latter after onError was already called.
		if (Thread.interrupted()) return false;
		return mConnection.connect(host, callback);
	}
	
	public void cancelRequest() 
	{
		mConnection.disconnect();
	}
	
	/**
	 * Reads line by line and appends a newline after each line, so "a", CRLF, "b" becomes
	 * "a\nb\n". It uses the default charset, closes the stream, and on a read error returns what
	 * was read so far.
	 */
	public static String convertStreamToString(InputStream is)
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	    return sb.toString();
	}
}
