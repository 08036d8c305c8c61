/*
 * ViewPager for banner pages that loops by jumping silently between the padded end copies a
 * BannerAdapter adds, and turns pages automatically on a timer. A scheduled executor fires at a
 * fixed rate and posts a page advance to the UI thread. A drag pauses the timer, and the idle
 * state fixes the position before restarting it. A Scroller swapped in by reflection gives page
 * changes outside a drag a fixed duration. Page callbacks go to an optional caller listener with
 * positions mapped back to indices in the caller's list, and touch handling can be turned off or
 * shielded from parent interception.
 */
package com.pelnoren.chunk.app.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerViewPager extends ViewPager{

    private BannerAdapter<?> mAdapter;
    private boolean mDisableTouch;
    private boolean mDisableOutTouch;
    private int startX;
    private int startY;



    public BannerViewPager(Context context) {
        super(context);
        init();
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Installs the internal listener through the override below, then replaces ViewPager's private
     * mScroller field. If the reflection fails, mFixedSpeedScroller stays null and page changes
     * keep the default speed.
     */
    private void init() {
        setOnPageChangeListener(mOnPageChangeListener);
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(),
                    new AccelerateInterpolator());
            mScroller.set(this, scroller);
            mFixedSpeedScroller = scroller;
        } catch (Exception e) {
        }
    }


    private OnPageChangeListener mUserPageChangeListener;

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only the internal listener reaches the superclass; any other listener is stored, and the
        // internal one feeds it mapped positions.
        if (mOnPageChangeListener != listener)
            this.mUserPageChangeListener = listener;
        else
            super.setOnPageChangeListener(listener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Only BannerAdapter is accepted, since position mapping, looping and auto-scroll all read
        // the adapter's padded count through mAdapter.
        if (adapter instanceof BannerAdapter<?>) {
            mAdapter = (BannerAdapter<?>) adapter;
            super.setAdapter(adapter);
        } else
            throw new IllegalArgumentException("Please use BannerAdapter<?>");
    }


    private int mIdleTime;
    private int mScrollTime;
    private boolean mUserAutoScroll;
    FixedSpeedScroller mFixedSpeedScroller;

    /**
     * The timings are stored even when the adapter has one page or none; in that case no timer
     * starts.
     */
    public void startAutoScroll(int idleTime, int scrollTime) {
        mIdleTime = idleTime;
        mScrollTime = scrollTime;
        if (mFixedSpeedScroller != null)
            mFixedSpeedScroller.setmDuration(scrollTime);
        if (mAdapter != null && mAdapter.getCount() > 1) {
            mUserAutoScroll = true;
            startScroll();
        }
    }

    /**
     * Clearing mUserAutoScroll keeps the idle state from restarting the timer after a drag.
     */
    public void stopAutoScroll() {
        mUserAutoScroll = false;
        stopScroll();
    }

    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Runs on the executor thread, so the page change is posted to the view's UI thread.
     */
    final Runnable mAutoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            post(new Runnable() {

                @Override
                public void run() {
                    // Advancing from the last real item lands on the trailing copy of the first;
                    // adjustPostion jumps back once the scroll goes idle.
                    setCurrentItem(getCurrentItem() + 1, true);
                }
            });
        }
    };

    /**
     * Any previous executor is shut down first, so only one timer runs at a time.
     */
    private void startScroll() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
            scheduledExecutorService.shutdown();
        if (mAdapter != null && mAdapter.getCount() > 1) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
            // The first turn comes after mIdleTime ms, then one every mIdleTime + mScrollTime.
            // With BannerView's defaults of 3000 and 600, that is at 3000 ms and every 3600 ms
            // after.
            scheduledExecutorService
                    .scheduleAtFixedRate(mAutoScrollRunnable,
                            mIdleTime, mIdleTime + mScrollTime,
                            TimeUnit.MILLISECONDS);
        }
    }

    private void stopScroll() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown())
            scheduledExecutorService.shutdown();
    }

    /**
     * True from the start of a drag until the pager goes idle. During that time the scroller keeps
     * the durations ViewPager asks for instead of the fixed one.
     */
    private boolean mDragging;
    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageSelected(getOriginPos(position));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageScrolled(getOriginPos(position), positionOffset,
                        positionOffsetPixels);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mUserPageChangeListener != null)
                mUserPageChangeListener.onPageScrollStateChanged(state);
            // A drag pauses the timer but leaves mUserAutoScroll set, so scrolling resumes once
            // the pager is idle.
            if (state == SCROLL_STATE_DRAGGING) {
                mDragging = true;
                if (mUserAutoScroll)
                    stopScroll();
            }
            // The position is fixed before the timer restarts, so the next automatic turn starts
            // from a real item.
            if (state == SCROLL_STATE_IDLE) {
                mDragging = false;
                adjustPostion();
                if (mUserAutoScroll)
                    startScroll();
            }
        }
    };

    /**
     * Maps a padded position to its index in the caller's list: with count 5 (three items), 0
     * gives 2, 4 gives 0 and 2 gives 1. Counts of one or zero, and any position in edit mode, pass
     * through unchanged.
     */
    protected int getOriginPos(int position) {
        if(!isInEditMode()){
            int count = mAdapter.getCount();
            if (count > 1)
                return position == 0 ? count - 3 : position == count - 1 ? 0
                        : position - 1;
        }
        return position;
    }

    /**
     * Jumps without animation from an end copy to the real item it mirrors: with count 5, position
     * 0 goes to 3 and position 4 goes to 1.
     */
    private void adjustPostion() {
        if (mAdapter.getCount() > 1) {
            int position = getCurrentItem();
            if (position == 0)
                setCurrentItem(mAdapter.getCount() - 2, false);
            else if (position == mAdapter.getCount() - 1)
                setCurrentItem(1, false);
        }
    }


    /**
     * Replaces the durations ViewPager passes with mDuration, except while the user is dragging.
     * mDuration starts at 500 ms and is reset by startAutoScroll to the scroll time.
     */
    class FixedSpeedScroller extends Scroller {

        private int mDuration = 500;
        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context,
                                  Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int x, int y, int dx, int dy, int duration) {
            if (mDragging)
                super.startScroll(x, y, dx, dy, duration);
            else
                super.startScroll(x, y, dx, dy,  mDuration);
        }

        @Override
        public void startScroll(int x, int y, int dx, int dy) {
            if (mDragging)
                super.startScroll(x, y, dx, dy);
            else
                super.startScroll(x, y, dx, dy, mDuration);
        }

        public int getmDuration() {
            return mDuration;
        }

        public void setmDuration(int mDuration) {
            this.mDuration = mDuration;
        }

    }


    protected void setDisableTouch(boolean disableTouch){
        this.mDisableTouch = disableTouch;
    }
    /**
     * 横向滑动时请求父容器（如 horizontalScrollView）不拦截事件
     */
    protected void setDisableOutTouch(boolean disableOutTouch){
        this.mDisableOutTouch = disableOutTouch;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false drops the whole gesture before the pager or its pages see it.
        if (mDisableTouch){
            return false;
        }
        if(mDisableOutTouch){
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //事件开始，将触点坐标初始值
                    startX = (int) ev.getX();
                    startY = (int) ev.getY();
                    // 请求父容器不拦截事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_MOVE:
                    //事件移动
                    int endX = (int) ev.getX();
                    int endY = (int) ev.getY();

                    //得到View滑动的方向
                    int distanceX = Math.abs(endX - startX);
                    int distanceY = Math.abs(endY - startY);

                    // Equal distances count as vertical, and a vertical move of 10 pixels or less
                    // leaves the parent's interception setting as it was.
                    if (distanceX > distanceY) {
                        // 请求父容器不拦截事件
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    //y轴移动大于10时，判定为y轴的滚动
                    else if (distanceY > 10) {
                        // 请求父容器拦截事件
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    //事件结束，请求父容器拦截事件
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }


        // Unless touch is disabled, every event still reaches the normal ViewPager handling after
        // the parent's interception flag is set.
        return super.dispatchTouchEvent(ev);
    }

}
