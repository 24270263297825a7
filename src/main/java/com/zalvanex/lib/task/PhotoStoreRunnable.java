/*
 * Writes a task's downloaded bytes to a file and reports the result through handleStoreState. The
 * file goes in the pic_origin folder under the app's files directory, named by the last path
 * segment of the task URL. The path is saved on the task before COMPLETED is reported, so
 * PhotoManager can hand it to the listener. Missing bytes or a failed open or write reports
 * FAILED, while an interrupt returns with no report.
 */
package com.zalvanex.lib.task;

import android.util.Log;

import com.zalvanex.lib.promo.PromoPhotoManager;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoStoreRunnable implements Runnable {
	static final int FILE_STATE_FAILED = 0;
	static final int FILE_STATE_COMPLETED = 1;

	private PhotoTask mPhotoTask;
	
	public interface PhotoStoreMethods {
		void handleStoreState(int state);
		void setFilePath(String path);
		String getFilePath();
		void setStoreThread(Thread thread);
	}
	
	public PhotoStoreRunnable(PhotoTask photoTask) {
		mPhotoTask = photoTask;
	}

	@Override
	public void run() {
		mPhotoTask.setStoreThread(Thread.currentThread());
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		if (Thread.interrupted()) {
			return;
		}
		
		byte[] imageDatas = mPhotoTask.getImageBytes();
		if (imageDatas == null) {
			mPhotoTask.handleStoreState(FILE_STATE_FAILED);
			return;
		}
		
		if (Thread.interrupted()) {
			return;
		}
		
		FileOutputStream outputStream = null;
		try {
			Log.d("Robin", "Photo url: " + mPhotoTask.getUrl());
			String filePath = mPhotoTask.getContext().getFilesDir().getAbsolutePath()
			+ "/pic_origin/" + PromoPhotoManager.getLastPathSegment(mPhotoTask.getUrl());
			
			if (Thread.interrupted()) {
				return;
			}
			
			// FileOutputStream does not create the pic_origin directory. If that directory is
			// absent, this throws FileNotFoundException and the store fails.
			outputStream = new FileOutputStream(filePath);
			outputStream.write(mPhotoTask.getImageBytes());
			outputStream.flush();
			
			mPhotoTask.setFilePath(filePath);
			mPhotoTask.handleStoreState(FILE_STATE_COMPLETED);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mPhotoTask.handleStoreState(FILE_STATE_FAILED);
		} catch (IOException e) {
			e.printStackTrace();
			mPhotoTask.handleStoreState(FILE_STATE_FAILED);
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
