/*
 * A LinearLayout that scrolls its own content vertically with the finger and keeps moving with a
 * decelerating fling after release. onTouchEvent follows one active pointer, turns moves beyond
 * the touch slop into dragging and feeds events to a VelocityTracker. On release, a fast enough
 * velocity goes to ViewFlinger, which steps an OverScroller once per animation frame. Both paths
 * scroll only through constrainScrollBy. Switching to any state except settling stops a running
 * fling.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;

public class InertiaLinearLayout extends LinearLayout {

    private final ViewFlinger mViewFlinger = new ViewFlinger();
    private int mScrollState;
    /**
     * Decelerating curve f(t) = (t - 1)^5 + 1: f(0) = 0, f(1) = 1 and f(0.5) = 0.96875, so most of
     * the distance is covered early.
     */
    private static final Interpolator sQuinticInterpolator =
            new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            };
    public static final int SCROLL_STATE_IDLE = 0;

    public static final int SCROLL_STATE_DRAGGING = 1;

    public static final int SCROLL_STATE_SETTLING = 2;
    /**
     * Pointer whose y drives scrolling; a new pointer going down, or the active one lifting,
     * replaces it.
     */
    private int mScrollPointerId = -1;
    private int mTouchSlop;
    /**
     * Last y of the active pointer, rounded to whole pixels; each move is measured against it.
     */
    private int mLastTouchY;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private static final int INVALID_POINTER = -1;
    private final int mWidth;
    private final int mHeight;

    public InertiaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mWidth = 0;
        mHeight = 0;
        mScrollState = SCROLL_STATE_IDLE;
        init(context);
    }

    public InertiaLinearLayout(Context context) {
        this(context, null);
    }

    public InertiaLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InertiaLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    private void init(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);

        // Copy handed to the velocity tracker and recycled at the end; the flag below keeps
        // ACTION_UP from adding it twice.
        MotionEvent vtev = MotionEvent.obtain(e);
        boolean eventAddedToVelocityTracker = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops any running fling, since idle is not the settling state.
                setScrollState(SCROLL_STATE_IDLE);
                mScrollPointerId = e.getPointerId(0);
                mLastTouchY = (int) (e.getY() + 0.5f);
            }
            break;
            // The newest pointer takes over from its own position, so scrolling does not jump.
            case MotionEventCompat.ACTION_POINTER_DOWN: {
                mScrollPointerId = e.getPointerId(actionIndex);
                mLastTouchY = (int) (e.getY(actionIndex) + 0.5f);
            }
            break;

            case MotionEvent.ACTION_MOVE: {
                final int index = e.findPointerIndex(mScrollPointerId);
                // If the active pointer is missing from this event, the method returns false
                // before the tracker sees it.
                if (index < 0) {
                    return false;
                }

                final int y = (int) (e.getY(index) + 0.5f);
                // dy is positive when the finger moves up, which increases scrollY.
                int dy = mLastTouchY - y;

                if (mScrollState != SCROLL_STATE_DRAGGING) {
                    boolean startScroll = false;
                    // The slop is subtracted once so dragging starts from the slop boundary, e.g.
                    // slop 8 and dy 20 give a first step of 12. mLastTouchY is not updated before
                    // dragging starts, so small moves add up.
                    if (Math.abs(dy) > mTouchSlop) {
                        if (dy > 0) {
                            dy -= mTouchSlop;
                        } else {
                            dy += mTouchSlop;
                        }
                        startScroll = true;
                    }
                    if (startScroll) {
                        setScrollState(SCROLL_STATE_DRAGGING);
                    }
                }

                if (mScrollState == SCROLL_STATE_DRAGGING) {
                    mLastTouchY = y;
                    constrainScrollBy(0, dy);
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_UP: {
                onPointerUp(e);
            }
            break;
            case MotionEvent.ACTION_UP: {

                // Added before computing so the final point counts toward the velocity.
                mVelocityTracker.addMovement(vtev);
                eventAddedToVelocityTracker = true;
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);

                // Velocity in px/s, capped by the tracker at the maximum and negated to match dy:
                // a finger moving up gives a positive scroll velocity.
                final float yVelocity = -VelocityTrackerCompat.getYVelocity(mVelocityTracker, mScrollPointerId);

                // Speeds below the minimum count as no fling and end in idle; others are clamped
                // to the maximum again.
                float vel = Math.abs(yVelocity) < mMinFlingVelocity
                        ? 0
                        : Math.max(-mMaxFlingVelocity, Math.min(yVelocity, mMaxFlingVelocity));

                if (vel != 0) {
                    mViewFlinger.fling((int) vel);
                } else {
                    setScrollState(SCROLL_STATE_IDLE);
                }

                resetTouch();
            }
            break;
            case MotionEvent.ACTION_CANCEL: {
                resetTouch();
            }
            break;

        }

        if (!eventAddedToVelocityTracker) {
            mVelocityTracker.addMovement(vtev);
        }
        vtev.recycle();

        return true;
    }

    /**
     * Clears only the samples; the tracker object is kept for the next gesture.
     */
    private void resetTouch() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
        }
    }

    /**
     * Leaving for idle or dragging removes the pending frame callback and aborts the scroller.
     */
    private void setScrollState(int state) {
        if (state == mScrollState) {
            return;
        }
        mScrollState = state;
        if (state != SCROLL_STATE_SETTLING) {
            mViewFlinger.stop();
        }
    }

    /**
     * Runnable reposted every animation frame while its OverScroller fling runs, applying each
     * frame's change in position through constrainScrollBy.
     */
    private class ViewFlinger implements Runnable {
        private int mLastFlingY;
        private final OverScroller mScroller;
        private boolean mEatRunOnAnimationRequest;
        private boolean mReSchedulePostAnimationCallback;

        ViewFlinger() {
            mLastFlingY = 0;
            mEatRunOnAnimationRequest = false;
            mReSchedulePostAnimationCallback = false;
            mScroller = new OverScroller(getContext(), sQuinticInterpolator);
        }

        @Override
        public void run() {
            // While run executes, postOnAnimation only sets a flag, so the frame ends with at most
            // one repost.
            disableRunOnAnimationRequests();
            final OverScroller scroller = mScroller;
            if (scroller.computeScrollOffset()) {
                final int y = scroller.getCurrY();
                // The scroller reports an absolute offset from 0, where the fling began; the
                // change since the last frame is this frame's step.
                final int dy = y - mLastFlingY;
                mLastFlingY = y;

                constrainScrollBy(0, dy);

                // Reposts only while computeScrollOffset reports motion; once the scroller
                // finishes, nothing is queued.
                postOnAnimation();
            }
            enableRunOnAnimationRequests();
        }

        public void fling(int velocityY) {
            // Reset because the scroller starts at 0; a stale value would make the first frame
            // jump.
            mLastFlingY = 0;
            setScrollState(SCROLL_STATE_SETTLING);
            // Unbounded limits: bounds come only from constrainScrollBy on each frame, which turns
            // steps at an edge into zero.
            mScroller.fling(0, 0, 0, velocityY,
                    Integer.MIN_VALUE, Integer.MAX_VALUE,
                    Integer.MIN_VALUE, Integer.MAX_VALUE);
            postOnAnimation();
        }

        public void stop() {
            removeCallbacks(this);
            mScroller.abortAnimation();
        }

        private void disableRunOnAnimationRequests() {
            mReSchedulePostAnimationCallback = false;
            mEatRunOnAnimationRequest = true;
        }

        private void enableRunOnAnimationRequests() {
            mEatRunOnAnimationRequest = false;
            if (mReSchedulePostAnimationCallback) {
                postOnAnimation();
            }
        }

        void postOnAnimation() {
            if (mEatRunOnAnimationRequest) {
                mReSchedulePostAnimationCallback = true;
            } else {
                // Removes any pending copy first so only one callback is queued.
                removeCallbacks(this);
                ViewCompat.postOnAnimation(InertiaLinearLayout.this, this);
            }

        }
    }

    /**
     * Clamps dx and dy against the view size, the visible rect size and the current scroll offset
     * before scrolling.
     */
    private void constrainScrollBy(int dx, int dy) {
        // Visible size comes from the global visible rect, so the content can scroll only as far
        // as it is clipped.
        Rect rect = new Rect();

        getGlobalVisibleRect(rect);
        int h = rect.height();
        int w = rect.width();
        int scrollX = getScrollX();
        int scrollY = getScrollY();

        final int left = 0 - scrollX;
        final int right = getWidth() - scrollX;
        if (right - dx < w) {
            dx = right - w;
        }
        if (left - dx > 0) {
            dx = left;
        }
        final int top = 0 - scrollY;
        final int bottom = getHeight() - scrollY;


        // E.g. height 1000, visible 600, scrollY 300 gives bottom 700; dy 200 would leave 500 <
        // 600, so dy becomes 100 and scrollY stops at 400.
        if (bottom - dy < h) {
            dy = bottom - h;
        }
        // E.g. scrollY 50 and dy -100 give top -50 and -50 + 100 > 0, so dy becomes -50 and
        // scrollY stops at 0.
        if (top - dy > 0) {
            dy = -scrollY;
        }

        scrollBy(dx, dy);
    }

    private void onPointerUp(MotionEvent e) {
        final int actionIndex = MotionEventCompat.getActionIndex(e);
        if (e.getPointerId(actionIndex) == mScrollPointerId) {

            // Hands over to index 1 if index 0 lifted, else to index 0, and takes that pointer's y
            // so the next move does not jump.
            final int newIndex = actionIndex == 0 ? 1 : 0;
            mScrollPointerId = e.getPointerId(newIndex);
            mLastTouchY = (int) (e.getY(newIndex) + 0.5f);
        }
    }


}
