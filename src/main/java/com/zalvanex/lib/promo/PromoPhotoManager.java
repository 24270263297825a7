package com.zalvanex.lib.promo;

import android.content.Context;
import android.net.Uri;

import com.zalvanex.lib.task.PhotoManager;

/**
 * Static helpers that run the image downloads through PhotoManager.
 */
public class PromoPhotoManager {
    /**
     * Shared across all calls. It counts finished downloads and resets to 0 after success or
     * failure.
     */
    private static int mCount = 0;
    /**
     * Keeps only the last URL path segment, e.g. ".../img/a.png" gives "a.png". A URL without a
     * path yields null.
     */
    static void convertLocalFilePath(PromoItem item) {
        for(PromoItem.CampaignItem campaignItem :item.mCampagins) {
            for(PromoItem.ImageInfo imageInfo :campaignItem.gameInfo.images) {
                imageInfo.filePath = getLastPathSegment(imageInfo.url);
            }
        }
    }

    static void startDownloadPhotos(final PromoItem item, Context context, final OnTasksListener listener) {

        for(PromoItem.CampaignItem campaignItem : item.mCampagins) {
            for(final PromoItem.ImageInfo imageInfo :campaignItem.gameInfo.images) {
                PhotoManager.getInstance().startDownloadTask(imageInfo, context, new PhotoManager.OnTaskListener() {
                    @Override
                    public void onTaskCompleted(String localPath) {
                        mCount ++;
                        // Success fires once the count equals item.imageCount. Any single failure
                        // reports failure.
                        if(mCount == item.imageCount) {
                            listener.onTasksSuccess();
                            mCount = 0;
                        }
                    }

                    @Override
                    public void onTaskFailed() {
                        listener.onTasksFailed();
                        mCount = 0;
                    }
                });
            }
        }
    }

    public interface OnTasksListener {
        public void onTasksSuccess();
        public void onTasksFailed();

    }


    public static String getLastPathSegment(String url) {
        Uri uri = Uri.parse(url);
        return uri.getLastPathSegment();
    }

    static void applicationQuit() {
        PhotoManager.getInstance().cancelAll();
    }
}
