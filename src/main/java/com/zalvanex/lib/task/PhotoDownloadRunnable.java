/*
 * Fetches the bytes at a task's URL over HTTP on a worker thread and reports the result through
 * the PhotoDownloadMethods callbacks. It first records its thread on the task so that
 * PhotoManager.cancelAll can interrupt it. It then checks Thread.interrupted() between the
 * blocking steps, and if the flag is set it returns without reporting any state. A 200 response
 * stores the body on the task and reports completed; any other status, an IOException or an
 * IllegalArgumentException reports failed.
 */
package com.zalvanex.lib.task;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class PhotoDownloadRunnable implements Runnable {

	/**
	 * PhotoTask.handleDownloadStates turns these codes into PhotoManager's TASK_DOWNLOAD_COMPLETED
	 * or TASK_DOWNLOAD_FAILED.
	 */
	static final int HTTP_STATE_FAILED = 0;
	static final int HTTP_STATE_COMPLETED = 1;
	private PhotoDownloadMethods mPhotoTask;

	public interface PhotoDownloadMethods {
		void setImageBytes(byte[] imageBytes);
		byte[] getImageBytes();
		String getUrl();
		void handleDownloadStates(int state);
		void setDownloadThread(Thread thread);
	}
	
	public PhotoDownloadRunnable(PhotoDownloadMethods photoTask) {
		mPhotoTask = photoTask;
	}
	
	@Override
	public void run() {
		// This is set before any other work, so cancelAll can reach this thread for the whole
		// download.
		mPhotoTask.setDownloadThread(Thread.currentThread());
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		// interrupted() also clears the flag, so each check consumes a pending interrupt.
		if (Thread.interrupted()) {
			return;
		}
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		try {
			HttpGet httpGet = new HttpGet(mPhotoTask.getUrl());
			if (Thread.interrupted()) {
				return;
			}
			HttpResponse response = httpClient.execute(httpGet);
            if (Thread.interrupted()) {
                return;
            }

            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                // The whole body is read into memory, and the store step later writes this array
                // to the file in one call.
                byte[] imageData = EntityUtils.toByteArray(response.getEntity());
                if (Thread.interrupted()) {
                    return;
                }

                // Store image data in photo task
                mPhotoTask.setImageBytes(imageData);

                mPhotoTask.handleDownloadStates(HTTP_STATE_COMPLETED);
            } else {
            	Log.d("Robin", "Download Failed with code: " + code + " url: " + mPhotoTask.getUrl());
            	mPhotoTask.handleDownloadStates(HTTP_STATE_FAILED);
            }
		} catch (IOException | IllegalArgumentException e) {
			// An IllegalArgumentException comes from a URL that is not a valid URI.
			e.printStackTrace();
			mPhotoTask.handleDownloadStates(HTTP_STATE_FAILED);
		}
	}
}
