/*
 * Shows a full-screen promotion overlay over the host activity and steps through campaign images
 * on timers. init stores the activity and listener and creates the Handler, so it must run before
 * showPromo. showPromo adds a window with a centered logo and a hidden pager, then after 300 ms
 * asks for the current campaigns. When they arrive the logo fades out, and at the end of the fade
 * setViewPager either dismisses an empty result or fills the pager and starts the per-image timer.
 */
package com.zalvanex.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalvanex.lib.dao.DBManager.OnSearchListener;
import com.zalvanex.lib.promo.PromoAPImplementor;
import com.zalvanex.lib.promo.PromoItem.ImageInfo;
import com.zalvanex.lib.promo.PromoWebVisiter;
import com.zalvanex.lib.tool.ConfigManager;
import com.zalvanex.lib.views.PromoAdapterView;
import com.zalvanex.lib.views.PromoViewPager;
import com.zalvanex.lib.views.PromoViewPager.OnPageChangeListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PromoScreenAPIWrapper
{
	public interface OnPromoStatusListener {
		public void onPromoShowNotify();
		public void onPromoExitNotify();
	}

	/**
	 * Single shared instance; all public static methods act on its fields.
	 */
	private static PromoScreenAPIWrapper sInstance = new PromoScreenAPIWrapper();

	private Activity mActivity;
	private Handler mHandler;

	private int mPosition;
	private List<ImageInfo> mImages;
	private PromoAdapterView mAdapter;
	/**
	 * Set while the app is paused or the promo is dismissed; runDelayRunnable and its pending
	 * runnable check it, so no page advances in the background.
	 */
	private boolean mLeaveApp;
	private PromoViewPager mViewpager;
	// for showing the promo
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private RelativeLayout mPromoLayout;
	private OnPromoStatusListener mListener;

	// sdk 初始化
	public static void init(Activity context, String gameID, String serverurl, OnPromoStatusListener listener) {
		// A null game id falls back to a fixed default; a null server url keeps the current
		// PromoWebVisiter address.
		if (gameID == null) {
			gameID = "Default";
		}
		if (serverurl != null) {
			PromoWebVisiter.API_ADDRESS = serverurl;
		}
		sInstance.mActivity = context;
		sInstance.mListener = listener;
		// initParams calls new Handler(), which needs a Looper on the calling thread, normally the
		// UI thread.
		sInstance.initParams();
		ConfigManager.getInstance(context).setGameId(gameID);
	}
	
	public static void showPromo() {
		sInstance.mWindowManager = (WindowManager) sInstance.mActivity.getSystemService(Context.WINDOW_SERVICE);
		sInstance.mParams = new LayoutParams();// Set the params
		sInstance.mParams.type = LayoutParams.TYPE_APPLICATION;
		sInstance.mParams.width = LayoutParams.MATCH_PARENT;
		sInstance.mParams.height = LayoutParams.MATCH_PARENT;
		sInstance.mParams.format = PixelFormat.RGBA_8888;
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach windows behind it.
		sInstance.mParams.flags = LayoutParams.FLAG_FULLSCREEN
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// Init the promo_layout
		sInstance.mPromoLayout = new RelativeLayout(sInstance.mActivity);
		sInstance.mPromoLayout.setBackgroundColor(Color.WHITE);
		// The logo must be child 0, because initViewPager animates getChildAt(0).
		sInstance.mPromoLayout.addView(sInstance.sesameLogoView());
		sInstance.mPromoLayout.addView(sInstance.screenInterface());
		// Add the screen
		sInstance.mWindowManager.addView(sInstance.mPromoLayout, sInstance.mParams);
		// This Handler is separate from mHandler, so dismiss does not cancel the delayed campaign
		// request.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				sInstance.initViewPager();
			}
		}, 300);
	}

	/**
	 * SDK 更新广告
	 */
	public static void updateCampaigns() {
		PromoAPImplementor.getInstance(sInstance.mActivity).updateCampaigns();
	}

	/**
	 * SDK 停止广告画面
	 */
	public static void cancelAll() {
		PromoAPImplementor.getInstance(sInstance.mActivity).cancelAll();
	}

	/**
	 * SDK 移除广告画面View
	 */
	public static void dismiss() {
		sInstance.mLeaveApp = true;
		// mLeaveApp blocks later runDelayRunnable calls, and this drops any pending page timer.
		sInstance.mHandler.removeCallbacksAndMessages(null);
		
		sInstance.mParams.flags = LayoutParams.FLAG_FULLSCREEN
				| LayoutParams.FLAG_NOT_TOUCHABLE;
		sInstance.mParams.alpha = 0;
		sInstance.mWindowManager.updateViewLayout(sInstance.mPromoLayout, sInstance.mParams);
		sInstance.mWindowManager.removeView(sInstance.mPromoLayout);
		sInstance.mViewpager.onDestroy();
		sInstance.mWindowManager = null;
		// mHandler is cleared here, which is why appPaused and appResumed check it; a new init
		// creates a fresh one.
		sInstance.mHandler = null;
		if(sInstance.mListener != null) sInstance.mListener.onPromoExitNotify();
	}
	
	public static void appPaused() {
		sInstance.mLeaveApp = true;
		if(sInstance.mHandler != null) sInstance.mHandler.removeCallbacksAndMessages(null);
	}
	
	public static void appResumed() {
		sInstance.mLeaveApp = false;
		// The timer restarts with the current page's full duration, not the time left.
		if(sInstance.mHandler != null) sInstance.runDelayRunnable();
	}

	private void initParams() {
		mPosition = 0;
		mLeaveApp = false;
		mHandler = new Handler();
		mImages = new ArrayList<ImageInfo>();
	}

	private View sesameLogoView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		ImageView iv = new ImageView(mActivity);
		iv.setLayoutParams(lp);
		Bitmap bm = null;
		// try-with-resources closes the asset stream; if it cannot be opened or decoded the
		// ImageView is returned empty.
		try (InputStream logo = mActivity.getAssets().open("default_promo/sesame_logo.png")) {
			bm = BitmapFactory.decodeStream(logo);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bm != null) {
			iv.setImageBitmap(bm);
		}
		return iv;
	}
	// Add the viewpage in layout and return
	protected View screenInterface() {
		mViewpager = new PromoViewPager(mActivity);// Creating Object of ViewPager
		mViewpager.setVisibility(View.GONE);// Hide the viewpage first
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
		mViewpager.setLayoutParams(params);
		return mViewpager;
	}

	protected void initViewPager() {
		PromoAPImplementor.getInstance(mActivity).getCurrentCampaigns(new OnSearchListener() {
			
			@Override
			public void onSearchFinished(List<ImageInfo> images) {
				mImages = images;
				mPromoLayout.getChildAt(0).startAnimation(getAnimation());
			}
		});
	}

	private void setViewPager() 
	{
		// No campaigns: close the overlay without calling onPromoShowNotify.
		if(mImages == null || mImages.isEmpty()) 
		{
			dismiss();
			return;
		}
		if(sInstance.mListener != null) sInstance.mListener.onPromoShowNotify();
		int state = ConfigManager.getInstance(mActivity).getRotationState();
		int i = state;
		Log.d("Edward", "images: " + mImages.size() + " state: " + state);
		// Outside sequence mode only one image is shown, chosen by the saved index, which resets
		// to 0 in no-sequence mode or past the list end; the next index is saved, wrapping at the
		// size. With three images and state 2, image 2 shows and 0 is saved.
		if(ConfigManager.TRIGGER_STATE_SEQUENCE != state) // -2 disables the rotation
        {
			final int renewTime = mImages.size();
			if (ConfigManager.TRIGGER_STATE_NO_SEQUENCE == i || i >= renewTime) i = 0;
			ImageInfo image = mImages.get(i);
			mImages.clear();
			mImages.add(image);
			i += 1;
			if (i >= renewTime) i = 0;
			ConfigManager.getInstance(mActivity).saveRotationState(i);// Save the next state
		}
		mAdapter = new PromoAdapterView(mActivity, mImages);
		mViewpager.setAdapter(mAdapter);
		// A page change cancels the pending timer and restarts it from the selected page.
		mViewpager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				mHandler.removeCallbacksAndMessages(null);
				mPosition = pos;
				runDelayRunnable();
			}
		});
		runDelayRunnable();
	}

	private Animation getAnimation() 
	{
		// The fade lasts 800 ms, or 2000 ms when no images arrived; fillAfter keeps the logo
		// hidden afterwards.
		long duration = 800;
		if(mImages == null || mImages.isEmpty()){
			duration = 2000;
		}
		Animation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mViewpager.setVisibility(View.VISIBLE);
				setViewPager();
			}
		});
		return animation;
	}

	/**
	 * Schedules one advance after the current image's duration, parsed as milliseconds from a
	 * string. When it fires, mPosition moves on; past the last image the promo is dismissed,
	 * otherwise the pager snaps there. With two images: after image 0, mPosition becomes 1 and the
	 * pager snaps; after image 1 it becomes 2, equal to the size, so dismiss runs.
	 */
	private void runDelayRunnable() {
		if (mLeaveApp || mImages == null || mImages.isEmpty()) return;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("runDelayRunnable");
				if (mLeaveApp) return;
				mPosition += 1;
				if (mPosition >= mImages.size()) {
					System.out.println("runDelayRunnable dismiss");
					dismiss();
				} else
					mViewpager.snapToPosition(mPosition);
			}
		}, Long.parseLong(mImages.get(mPosition).duration));
	}
}
