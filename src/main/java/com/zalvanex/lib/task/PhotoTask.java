/*
 * Holds the state of one image request and serves as the callback target for both runnables,
 * passing their results on to PhotoManager. PhotoManager reuses these objects: it sets the
 * context, the optional image info and the URL, then runs the download runnable. On success it
 * runs the store runnable on the same object, which reads the bytes the download left here. Both
 * runnables write their thread into one shared field, so cancelAll interrupts whichever stage is
 * running.
 */
package com.zalvanex.lib.task;

import android.content.Context;

import com.zalvanex.lib.promo.PromoItem;

public class PhotoTask
	implements PhotoDownloadRunnable.PhotoDownloadMethods, PhotoStoreRunnable.PhotoStoreMethods {

	private Context mContext;
	
	// Receives this task's download and store state changes
	private PhotoManager mManager;
	
	private PromoItem.ImageInfo mImage;
	
	private PhotoDownloadRunnable mDownloadRunnable;
	
	// A buffer for containing the bytes that make up the file's content
	private byte[] mImageBytes;
	
	private String mFilePath;

	private String mUrl;
	
	private PhotoStoreRunnable mStoreRunnable;
	
	// The thread currently running the download or store runnable
    private Thread mCurrentThread;
	
    public PhotoTask() {
		// Both runnables are built once and serve every request this task handles, since they read
		// all their input from this object.
		mDownloadRunnable = new PhotoDownloadRunnable(this);
		mStoreRunnable = new PhotoStoreRunnable(this);
	}
    
    public PhotoTask(PromoItem.ImageInfo image) {
    	mImage = image;
    	mDownloadRunnable = new PhotoDownloadRunnable(this);
		mStoreRunnable = new PhotoStoreRunnable(this);
    }

    public void setImageInfo(PromoItem.ImageInfo image) {
    	mImage = image;
    }
    
	public void setContext(Context context) {
		mContext = context;
	}
	
	public void initDownloadTask(String url, PhotoManager manager) {
		// The state handlers call mManager without a null check, so this must run before either
		// runnable reports.
		mUrl = url;
		mManager = manager;
	}
	
	public PhotoDownloadRunnable getDownloadRunnable() {
		return mDownloadRunnable;
	}
	
	public PhotoStoreRunnable getStoreRunnable() {
		return mStoreRunnable;
	}
	
	/**
	 * Returns a reference to the thread currently running this task
	 */
    public Thread getCurrentThread() {
        return mCurrentThread;
    }
	
	@Override
	public void setImageBytes(byte[] imageBytes) {
		mImageBytes = imageBytes;
	}
	
	@Override
	public byte[] getImageBytes() {
		return mImageBytes;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}
	
	public Context getContext() {
		return mContext;
	}

	@Override
    public void handleDownloadStates(int state) {
		switch (state) {
			case PhotoDownloadRunnable.HTTP_STATE_FAILED: {
				mManager.handleState(this, PhotoManager.TASK_DOWNLOAD_FAILED);
			} break;
			case PhotoDownloadRunnable.HTTP_STATE_COMPLETED: {
				mManager.handleState(this, PhotoManager.TASK_DOWNLOAD_COMPLETED);
			} break;
		}
    }
	
	@Override
    public void setFilePath(String filePath) {
		mFilePath = filePath;
    }
	
	@Override
    public String getFilePath() {
		return mFilePath;
    }

	@Override
	public void handleStoreState(int state) {
		switch (state) {
			case PhotoStoreRunnable.FILE_STATE_FAILED: {
				mManager.handleState(this, PhotoManager.TASK_STORE_FAILED);
			} break;
			case PhotoStoreRunnable.FILE_STATE_COMPLETED: {
				// For requests started from an ImageInfo, the saved path is also written back to
				// that object before the manager is told.
				if (mImage != null) {
					mImage.filePath = this.mFilePath;
				}
				mManager.handleState(this, PhotoManager.TASK_STORE_COMPLETED);
			} break;
		}
	}

	/**
	 * mUrl, mFilePath and mCurrentThread are not cleared here; the next initDownloadTask call
	 * replaces the URL.
	 */
	public void recycle() {
		mContext = null;
		mImageBytes = null;
		mImage = null;
	}

	@Override
	public void setStoreThread(Thread thread) {
		setCurrentThread(thread);
	}

	@Override
	public void setDownloadThread(Thread thread) {
		setCurrentThread(thread);
	}
	
    private void setCurrentThread(Thread thread) {
        mCurrentThread = thread;
    }
}
