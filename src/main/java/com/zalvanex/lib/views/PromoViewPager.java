/*
 * Lays out each adapter page as a screen-wide frame in one horizontal row and keeps the scroll
 * position snapped to whole pages. setAdapter builds the row through initPage, and onFling reads
 * the adapter's page count, so setAdapter has to run before a fling is handled. Touches are
 * ignored while a snap animation runs; a fling moves one page, and any other finger lift snaps to
 * the nearest page. snapToPosition drives a ScrollAnimation that moves scrollX step by step and
 * reports the new page to the listener when it ends. onDestroy walks the page frames and calls
 * onDestroy on each wrapper.
 */
package com.zalvanex.lib.views;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalvanex.lib.PromoViewWrapper;

public class PromoViewPager extends HorizontalScrollView {

    /**
     * Receives the new page index after a snap animation finishes.
     */
    public interface OnPageChangeListener {

        void onPageSelected(int pos);
    }

    private LinearLayout mMainLayout;
    private PromoAdapterView mAdapter;
    private int mPosition = 0;
    /**
     * Page width in pixels, read from the default display; every page frame and every snap target
     * is a multiple of it.
     */
    private int mScreenWidth;

    private OnPageChangeListener mListener;

    public PromoViewPager(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setSmoothScrollingEnabled(true);
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        mScreenWidth = outMetrics.widthPixels;
        mMainLayout = new LinearLayout(context);
        mMainLayout.setOrientation(LinearLayout.HORIZONTAL);

        addView(mMainLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        final GestureDetector.OnGestureListener flingListener
                = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(android.view.MotionEvent e1, android.view.MotionEvent e2,
                float velocityX, float velocityY) {
                // A positive velocityX is a rightward swipe, which shows the previous page.
                // Returning true at the first or last page still consumes the fling, so
                // onTouchEvent does not also snap to the nearest page.
                if (velocityX > 0) {
                    if (mPosition > 0) {
                        snapToPosition(mPosition - 1);
                    }
                    return true;
                } else if (velocityX < 0) {
                    if (mPosition < mAdapter.getCount() - 1) {
                        snapToPosition(mPosition + 1);
                    }
                    return true;
                }
                return false;
            }
        };
        mFlingDetector = new GestureDetector(context, flingListener);
    }

    public void setAdapter(PromoAdapterView adapter) {
        mAdapter = adapter;
        initPage();
    }

    private GestureDetector mFlingDetector;
    private boolean mIsAnimatingScroll = false;

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mListener = listener;
    }

    private static final int SCROLL_DURATION_PER_SCREEN = 250;
    private static final int SCROLL_MAX_DURATION = 2500;
    public void snapToPosition(final int toPosition) {
        mIsAnimatingScroll = true;
        mPosition = toPosition;
        // Target scroll offset; for example, page 2 on a 1080-pixel screen gives 2160.
        final int finalX = toPosition * mScreenWidth;
        final Animation scrollAnimation = new ScrollAnimation(finalX);
        // Whole screens between the current and target offsets, from integer division. Scrolling
        // from 0 to 2160 at 1080 gives 2, so 500 ms; less than one screen gives 0, which the max
        // raises to 250 ms; the min caps it at 2500 ms, which is 10 screens.
        final int widths = Math.abs((finalX - getScrollX()) / mScreenWidth);
        int duration = Math.max(
                SCROLL_DURATION_PER_SCREEN, SCROLL_DURATION_PER_SCREEN * widths);
        duration = Math.min(duration, SCROLL_MAX_DURATION);
        scrollAnimation.setDuration(duration);
        final Interpolator decelerator
                = new AccelerateDecelerateInterpolator();

        scrollAnimation.setInterpolator(decelerator);

        scrollAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag lets touches through again, and the final scrollTo lands
                // exactly on the page boundary whatever the last animated frame rounded to.
                mIsAnimatingScroll = false;
                scrollTo(finalX, 0);
                mListener.onPageSelected(mPosition);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // ScrollAnimation captured its start offset when it was constructed, so the
                // animated frames still move from the old position.
                scrollTo(finalX, 0);
            }
        });
        startAnimation(scrollAnimation);
    }

    private float mFingerX = -1;
    private float mFingerY = -1;
    private boolean mFingerIsStill = false;
    private static final float FINGER_MOTION_TOLERANCE = 15;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records the down point as the origin for measuring finger travel.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mFingerX = ev.getX();
            mFingerY = ev.getY();
            mFingerIsStill = true;
        }
        updateFingerIsStillStatus(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every event here keeps a drag from fighting the running animation.
        if (mIsAnimatingScroll) {
            // Disallow touches while scroll animation is running.
            return true;
        }
        if (mFlingDetector.onTouchEvent(ev)) {
            // Disallow touches before we recognise a scroll, this has to happen
            // first to prevent the actual scroll (see below) happening on flings.
            return true;
        }
        updateFingerIsStillStatus(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Rounds to the nearest page by adding half a screen before the integer division: at
            // 1080 wide, scrollX 600 gives (600+540)/1080 = 1, and scrollX 500 gives 0.
            final int approximatePosition
                    = (getScrollX() + mScreenWidth / 2) / mScreenWidth;
            snapToPosition(approximatePosition);
        }
        return super.onTouchEvent(ev);
    }
    
    public void onDestroy(){
        // Each child is a frame built by initPage, and the page view is its first child.
        for (int i = 0; i != mMainLayout.getChildCount(); i++) {
            FrameLayout fl = (FrameLayout)mMainLayout.getChildAt(i);
            PromoViewWrapper wrapper = (PromoViewWrapper)fl.getChildAt(0);
            if (wrapper != null ) {
                wrapper.onDestroy();
            }
        }
        
        System.gc();
    }

    private void updateFingerIsStillStatus(MotionEvent event) { 
        if (!mFingerIsStill) {
            // This should only change from true to false.
            return;
        }
        // Travel is measured as the sum of the x and y distances, so it passes the 15-pixel
        // tolerance with either horizontal or vertical movement.
        final float motionDistance =
                Math.abs(event.getX() - mFingerX) + Math.abs(event.getY() - mFingerY);
        if (motionDistance > FINGER_MOTION_TOLERANCE) {
            mFingerIsStill = false;
        }
    }

    //A scroll animation that moves to the view we want
    private class ScrollAnimation extends Animation {

        private int mStartX;
        private int mEndX;

        public ScrollAnimation(int endX) {
            mStartX = getScrollX();
            mEndX = endX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend between the start and end offsets, weighted by the interpolated time
            // and rounded to whole pixels.
            final float nextXFloat = mStartX + (mEndX - mStartX) * interpolatedTime;
            final int nextX = Math.round(nextXFloat);
            scrollTo(nextX, 0);
        }
    }

    /**
     * Wrapping each page in a frame of exactly mScreenWidth puts page i at x = i * mScreenWidth,
     * the offset snapToPosition targets.
     */
    private void initPage() {
        for (int i = 0; i != mAdapter.getCount(); i++) {
            FrameLayout fl = new FrameLayout(getContext());
            fl.setLayoutParams(new FrameLayout.LayoutParams(mScreenWidth, LayoutParams.MATCH_PARENT));
            fl.addView(mAdapter.getView(i), new FrameLayout.LayoutParams(mScreenWidth,
                    LayoutParams.MATCH_PARENT));
            mMainLayout.addView(fl);
        }
        scrollTo(0, 0);
    }
}
