/*
 * Downloads the photos of a PromoItem's campaigns through the PhotoManager singleton. The
 * per-image callbacks are folded into one success or failure report, using a static counter
 * guarded by the class lock.
 */
package com.zalvanex.lib.promo;

import android.content.Context;
import android.net.Uri;

import com.zalvanex.lib.task.PhotoManager;

public class PromoPhotoManager {
    /**
     * Counts the current batch's finished downloads. Each batch starts it at 0; it goes back to 0
     * after success and to -1 after the batch's first failure, so the batch reports only once.
     */
    private static int mCount = 0;
    /**
     * Sets each image's filePath to the last path segment of its url; for example, a url ending in
     * /img/banner.png gives banner.png.
     */
    static void convertLocalFilePath(PromoItem item) {
        for(PromoItem.CampaignItem campaignItem :item.mCampagins) {
            for(PromoItem.ImageInfo imageInfo :campaignItem.gameInfo.images) {
                imageInfo.filePath = getLastPathSegment(imageInfo.url);
            }
        }
    }

    static void startDownloadPhotos(final PromoItem item, Context context, final OnTasksListener listener) {
        // The counter is static, so only one batch is tracked at a time; starting a batch resets
        // the count of any earlier one.
        mCount = 0;
        for(PromoItem.CampaignItem campaignItem : item.mCampagins) {
            for(final PromoItem.ImageInfo imageInfo :campaignItem.gameInfo.images) {
                // Starts one task per image across all campaigns. Both callbacks lock
                // PromoPhotoManager.class, so count updates and the single report do not
                // interleave.
                PhotoManager.getInstance().startDownloadTask(imageInfo, context, new PhotoManager.OnTaskListener() {
                    @Override
                    public void onTaskCompleted(String localPath) {
                        synchronized (PromoPhotoManager.class) {
                            if(mCount < 0) return;
                            mCount ++;
                            // Success fires once the count equals item.imageCount. The first failure
                            // reports failure.
                            if(mCount == item.imageCount) {
                                listener.onTasksSuccess();
                                mCount = 0;
                            }
                        }
                    }

                    @Override
                    public void onTaskFailed() {
                        synchronized (PromoPhotoManager.class) {
                            if(mCount < 0) return;
                            mCount = -1;
                            listener.onTasksFailed();
                        }
                    }
                });
            }
        }
    }

    public interface OnTasksListener {
        public void onTasksSuccess();
        public void onTasksFailed();

    }


    /**
     * Uri.getLastPathSegment returns null when the url has no path segments.
     */
    public static String getLastPathSegment(String url) {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    static void applicationQuit() {
        PhotoManager.getInstance().cancelAll();
    }
}
