/*
 * Coordinates promo campaigns for the app. updateCampaigns fetches the remote promo config as
 * JSON, and parse results come back through the ConfigManager parse listener. onParseSuccess then
 * backs up the current resources, downloads the photos and writes the items to the database.
 * getCurrentCampaigns restores that backup when the last database update was not marked
 * successful, then queries the stored images and delivers them on the main thread. Both requests
 * run in order on one single-thread executor, and cancelAll stops the web request, the executor
 * thread and the photo downloads.
 */
package com.zalvanex.lib.promo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalvanex.lib.dao.DBManager;
import com.zalvanex.lib.dao.PromoDAO;
import com.zalvanex.lib.tool.ConfigManager;
import com.zalvanex.lib.tool.PromoBackupTool;
import com.zalvanex.lib.tool.PromoXMLParser;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PromoAPImplementor implements PromoAPI, PromoXMLParser.OnParseListener{

    /**
     * These values are compared against msg.arg1, not msg.what, in the handler below.
     */
    public static final int MESSAGE_XML_RESULT = 0x1;
    public static final int MESSAGE_XML_FAILED = 0x2;

    private PromoWebVisiter mWebVisit;
    private PromoDAO mDBVisit;
    private List<PromoItem.ImageInfo> mImages;
    private Context mContext;
    private ExecutorService mExecutor;
    private Handler mHandler;
    /**
     * Holds the listener from the most recent getCurrentCampaigns call; a later call replaces it
     * before an earlier queued search posts its result.
     */
    private DBManager.OnSearchListener mListener = null;
    private ConfigManager mConfigManager;
    /**
     * Holds the last executor thread that started a task, so cancelAll can interrupt it.
     */
    private Thread mCurrentThread;
    private static PromoAPImplementor sInstance;

    /**
     * Creates the instance lazily; the context from the first call is kept for every later call.
     */
    public static PromoAPImplementor getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new PromoAPImplementor(context);
        }
        return sInstance;
    }

    private PromoAPImplementor(Context context) {
        mContext = context;
        mConfigManager = ConfigManager.getInstance(mContext);
        // Registers this object so that ConfigManager passes parse results to onParseSuccess and
        // onParseFailed.
        mConfigManager.setParseListener(this);
        mWebVisit = new PromoWebVisiter(context);
        mDBVisit = new PromoDAO(context);
        // Bound to the main looper, so search results reach the listener on the main thread.
        mHandler = new Handler(context.getMainLooper());
        // Uses one worker thread, so update and search tasks run one at a time in submission
        // order.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void getCurrentCampaigns(DBManager.OnSearchListener listener) {
        mListener = listener;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mCurrentThread = Thread.currentThread();
                // triggerDBUpdate(false) is set before the photo downloads and set to true only
                // after the database write. A false flag here therefore means the last update did
                // not finish, and the backed-up resources are restored before the query.
                if(!mConfigManager.isDBUpdateSuccess()) {
                    //if has error in last DB update
                    PromoBackupTool.getInstance(mContext).revertPromoResources();
                }
                searchDB();
            }
        });
    }

    @Override
    public void updateCampaigns() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the request when ConfigManager reports that a download has already
                // started.
                if(mConfigManager.isStartDownload()) return;
                mCurrentThread = Thread.currentThread();
                mWebVisit.getJsonStream(handler);
            }
        });

    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the singleton; it only logs the download outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.arg1) {
                case MESSAGE_XML_FAILED:
                    Log.e("PromoAPI", "Parse or Download XML failed!");
                    break;
                case MESSAGE_XML_RESULT:
                    Log.d("PromoAPI", "Download XML success!");
                    break;
            }
        }
    };

    @Override
    public void onParseSuccess(final PromoItem item) {

        // Thread.interrupted() reads and clears the interrupt flag, so the method returns here if
        // cancelAll interrupted this thread.
        if(Thread.interrupted()) return;
        if(item != null) {
            Log.d("PromoTrace","onParseSuccess Enter!");
            // Backs up the current resources before marking the database update as pending, so an
            // update that does not finish can be reverted by getCurrentCampaigns.
            PromoBackupTool.getInstance(mContext).backupPromoResources();
            mConfigManager.triggerDBUpdate(false);

            if(Thread.interrupted()) return;
            PromoPhotoManager.startDownloadPhotos(item, mContext, new PromoPhotoManager.OnTasksListener() {
                @Override
                public void onTasksSuccess() {
                    if(Thread.interrupted()) return;
                    // The database and config are written only after the photo batch reports
                    // success.
                    mDBVisit.updateItems(item);
                    mConfigManager.triggerDBUpdate(true);
                    mConfigManager.saveUpdatedTime(item.updateTime);
                    mConfigManager.triggerPhotoDownload(false);
                    Log.d("PromoTrace","Update Campaign success!");
                }

                @Override
                public void onTasksFailed() {
                    mConfigManager.triggerPhotoDownload(false);
                    Log.d("PromoTrace","Update Campaign failed!");
                    // After the first failure the remaining photo tasks are cancelled. The
                    // database update flag stays false, so the next getCurrentCampaigns restores
                    // the backup.
                    PromoPhotoManager.applicationQuit();
                }
            });
        }

    }

    @Override
    public void onParseFailed() {
        Log.e("PromoTrace","Parse Xml failed!");
    }

    /**
     * Runs on the executor thread and keeps the query result in mImages for the posted callback.
     * With no listener the query still runs, but nothing is reported.
     */
    private void searchDB() {
        mImages = mDBVisit.queryItems();
        if(mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onSearchFinished(mImages);
                }
            });
        }
    }


    @Override
    public void cancelAll() {
        // Stops the pending web request, interrupts the last executor thread and cancels the photo
        // downloads; tasks still queued in the executor will still run.
        mWebVisit.canelRequest();
        if(mCurrentThread != null){
            mCurrentThread.interrupt();
        }
        PromoPhotoManager.applicationQuit();
    }

    @Override
    public void dismiss() {

    }
}
