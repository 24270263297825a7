/*
 * Runs one HTTP GET and reports the outcome through ConnectionCallback: onResponse gets the body
 * stream of a 200 reply, onError a network or server error type. connect checks for an active
 * network first, then either blocks on the calling thread or runs the request on a worker thread.
 * In that case the result is posted back through a Handler on the caller's looper, so callbacks
 * arrive on the caller's thread. The last request is kept in mHttpGet so disconnect can abort it.
 */
package com.zalvanex.lib.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class ConnectionWrapper {

	public interface ConnectionCallback {
		void onResponse(InputStream response);
		void onError(ErrorType errorType);
	}

	public static enum ErrorType {
		NETWORK, SERVER, TIMEOUT
	};

	/**
	 * Tags in Message.arg1 telling the handler whether obj holds the InputStream or an ErrorType.
	 */
	private static final int CONNECTION_RESPONSE = 1;
	private static final int CONNECTION_ERROR = 2;

	private ConnectivityManager mManager;
	private HttpGet mHttpGet;

	public ConnectionWrapper(Context context) {
		mManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean connect(final String url, final ConnectionCallback callback) {
		final NetworkInfo info = mManager.getActiveNetworkInfo();
		// Without a usable network onError runs at once, before connect returns false.
		if (info == null || !info.isAvailable()) {
			Log.d("Edward", "No available network!");
			callback.onError(ErrorType.NETWORK);
			return false;
		}

		// Without a looper the request runs on the calling thread
		if (Looper.myLooper() == null) {
			synchronous(url, callback);
		} else {
			asynchronous(url, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.arg1 == CONNECTION_RESPONSE) {
						callback.onResponse((InputStream) msg.obj);
					} else if (msg.arg1 == CONNECTION_ERROR) {
						callback.onError((ErrorType) msg.obj);
					}
				}
			});
		}
		return true;
	}

	public void disconnect() {
		// Only the most recent request can be aborted, since each execute replaces mHttpGet.
		if (mHttpGet != null) mHttpGet.abort();
	}

	private HttpResponse execute(String url) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		mHttpGet = new HttpGet(url);
		HttpParams httpParameters = httpClient.getParams();
		// Connect and read timeouts are both 10 seconds; a timeout surfaces as an IOException and
		// is reported as NETWORK.
		httpParameters.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		httpParameters.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		return httpClient.execute(mHttpGet);
	}

	private void synchronous(String url, ConnectionCallback callback) {
		try {
			HttpResponse response = execute(url);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The stream is handed over unread; the callback has to consume and close it.
				InputStream inputStream = response.getEntity().getContent();
				callback.onResponse(inputStream);
			} else {
				Log.e("Edward", " getStatusCode Failed");
				callback.onError(ErrorType.SERVER);
			}
		} catch (IOException e) {
			Log.e("Edward", " synchronous Failed");
			e.printStackTrace();
			callback.onError(ErrorType.NETWORK);
		}
	}

	private void asynchronous(final String url, final Handler threadHandler) {
		new Thread() {
			public void run() {
				// Each handled outcome fills this one message, which is sent once at the end.
				Message message = Message.obtain();
				try {
					HttpResponse response = execute(url);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						InputStream inputStream = response.getEntity().getContent();
						message.arg1 = CONNECTION_RESPONSE;
						message.obj = inputStream;
					} else {
						message.arg1 = CONNECTION_ERROR;
						message.obj = ErrorType.SERVER;
					}
				} catch (IOException e) {
					message.arg1 = CONNECTION_ERROR;
					message.obj = ErrorType.NETWORK;
				}
				threadHandler.sendMessage(message);
			}
		}.start();
	}
}
