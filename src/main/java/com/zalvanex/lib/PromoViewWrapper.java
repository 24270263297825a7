/*
 * A RelativeLayout that can center-crop its first child, an image of known size, and recycle the
 * bitmap it was given.
 */
package com.zalvanex.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class PromoViewWrapper extends RelativeLayout {
	private boolean mIsNeedCrop = false;
	private int mChildWidth;
	private int mChildHeight;
	private Bitmap mBitmap = null;

	public PromoViewWrapper(Context context) {
		super(context);
	}
	
	public PromoViewWrapper(Context context, boolean isNeedCrop, int childWidth, int childHeight) {
		super(context);
		mIsNeedCrop = isNeedCrop;
		mChildWidth = childWidth;
		mChildHeight = childHeight;
	}
	
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Crops only when the child overflows along its longer side: a 1200×900 child in an
		// 800-tall box gets top 50, so it spans -50 to 850 and equal parts are cut off above and
		// below. Other cases keep the default layout.
		if (mIsNeedCrop) {
			int width = r - l;
			int height = b - t;
			if (mChildWidth > mChildHeight && mChildHeight >= height) {
				int top = (mChildHeight - height) / 2;
				getChildAt(0).layout(0, -top, mChildWidth, mChildHeight - top);
			} else if (mChildHeight > mChildWidth && mChildWidth >= width) {
				int left = (mChildWidth - width) / 2;
				getChildAt(0).layout(-left, 0, mChildWidth - left, mChildHeight);
			}
		}
	}	
	
	/**
	 * Clears the first child's background and recycles the stored bitmap, so neither may be drawn
	 * afterwards; a second call leaves the bitmap alone.
	 */
	public void onDestroy() {
		ImageView iv = (ImageView)getChildAt(0);
		if (iv != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				iv.setBackground(null);
			} else {
				iv.setBackgroundDrawable(null);
			}
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
}
