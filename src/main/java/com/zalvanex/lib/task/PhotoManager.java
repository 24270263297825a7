package com.zalvanex.lib.task;

import android.content.Context;
import android.util.Log;

import com.zalvanex.lib.promo.PromoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton. Each photo goes through two pools, download then store, and finished
 * tasks are kept for reuse.
 */
public class PhotoManager {
	
	public final static int TASK_DOWNLOAD_COMPLETED = 0;
	public final static int TASK_DOWNLOAD_FAILED = 1;
	public final static int TASK_STORE_COMPLETED = 2;
	public final static int TASK_STORE_FAILED = 3;
	
    private OnTaskListener mListener;
    private static PhotoManager sInstance = null;
    private List<PhotoTask> mRunningTasks = new ArrayList<PhotoTask>();
    
    /**
     * Idle PhotoTask objects waiting for reuse. mRunningTasks holds the tasks that are in flight.
     */
    private BlockingQueue<PhotoTask> mPhotoTasks = new LinkedBlockingDeque<PhotoTask>();
    private BlockingQueue<Runnable> mDownloadRunnables = new LinkedBlockingDeque<Runnable>();
    private BlockingQueue<Runnable> mStoreRunnables = new LinkedBlockingDeque<Runnable>();
	
	/**
	 * Four fixed threads per stage. The queues are unbounded, so execute never rejects and extra
	 * work waits. The one-second keep-alive only applies to threads above the core size.
	 */
	private ThreadPoolExecutor mDownloadExecutor = new ThreadPoolExecutor(4, 4, 1, 
			TimeUnit.SECONDS, mDownloadRunnables);
	
	private ThreadPoolExecutor mStoreExecutor = new ThreadPoolExecutor(4, 4, 1, 
			TimeUnit.SECONDS, mStoreRunnables);
	
	public interface OnTaskListener {
		void onTaskCompleted(String filePath);
		void onTaskFailed();
	}
	
	public static PhotoManager getInstance() {
		if (sInstance == null) {
			sInstance = new PhotoManager();
		}
		return sInstance;
	}
	
	private PhotoManager() {}

	public synchronized void startDownloadTask(String url, Context context, OnTaskListener listener) {
		// Only the latest listener is kept, and every task in flight reports to it.
		mListener = listener;
		
		PhotoTask photoTask = mPhotoTasks.poll();
		if (photoTask == null) {
			photoTask = new PhotoTask();
		}
		mRunningTasks.add(photoTask);
		photoTask.setContext(context);
		photoTask.initDownloadTask(url, this);
		
		mDownloadExecutor.execute(photoTask.getDownloadRunnable());
		
	}

	public synchronized void startDownloadTask(PromoItem.ImageInfo image, Context context, OnTaskListener listener) {
		mListener = listener;
		
		PhotoTask photoTask = mPhotoTasks.poll();
		if (photoTask == null) {
			photoTask = new PhotoTask();
		}
		photoTask.setImageInfo(image);
		mRunningTasks.add(photoTask);
		photoTask.setContext(context);
		photoTask.initDownloadTask(image.url, this);
		
		mDownloadExecutor.execute(photoTask.getDownloadRunnable());
	}
	
	/**
	 * Drops the queued runnables and interrupts each in-flight task's thread, and its runnable
	 * stops at the next interrupted() check. Both lists are then emptied, so these tasks never
	 * return to the pool.
	 */
	public void cancelAll() {
		synchronized (sInstance) {
			mDownloadRunnables.clear();
			mStoreRunnables.clear();
			for (PhotoTask task: mRunningTasks) {
				Thread thread = task.getCurrentThread(); 
				if (thread != null) {
					thread.interrupt(); 
				}
			}
		
			mRunningTasks.clear();
			mPhotoTasks.clear();
		}
	}
	
	/**
	 * Called on worker threads. A finished download passes the same task to the store pool; every
	 * other outcome notifies the listener and recycles the task.
	 */
	public void handleState(PhotoTask photoTask, int state) {
		switch (state) {
			case TASK_DOWNLOAD_COMPLETED: {
				Log.d("Robin", "Download Photo success!");
				mStoreExecutor.execute(photoTask.getStoreRunnable());
			} break;
			case TASK_DOWNLOAD_FAILED: {
				Log.d("Robin", "Download Photo failed!");
				if (mListener != null) {
					mListener.onTaskFailed();
				}
				recycleTask(photoTask);
			} break;
			case TASK_STORE_COMPLETED: {
				Log.d("Robin", "store Photo success!");
				// The listener reads getFilePath before recycleTask runs.
				if (mListener != null) {
					mListener.onTaskCompleted(photoTask.getFilePath());
				}
				recycleTask(photoTask);
			} break;
			case TASK_STORE_FAILED: {
				Log.d("Robin", "store Photo failed!");
				if (mListener != null) {
					mListener.onTaskFailed();
				}
				recycleTask(photoTask);
			} break;
		}
	}
	
	// Remove all references to the current PhotoTask and return it to the TaskQueue
	synchronized void recycleTask(PhotoTask photoTask) {
		// Frees up memory in the task
		photoTask.recycle();
		
		// Makes sure references to this PhotoTask are removed
		mRunningTasks.remove(photoTask);
		
		// Returns the task to the pool of tasks available for reuse
		mPhotoTasks.offer(photoTask);
	}
}
