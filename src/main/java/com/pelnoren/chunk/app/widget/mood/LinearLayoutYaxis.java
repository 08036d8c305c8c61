/*
 * Turns vertical drags and flings into scroll steps that go to a listener when one is set and
 * scroll this layout otherwise. onTouchEvent follows one pointer, starts dragging once movement
 * passes the touch slop, and on release hands the velocity to ViewFlinger, which replays an
 * OverScroller fling one animation frame at a time. Both paths feed constrainScrollBy, which caps
 * travel against mChildTotalHeight. Any state change except to settling stops a running fling.
 */
package com.pelnoren.chunk.app.widget.mood;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

public class LinearLayoutYaxis extends LinearLayout {

  private static final int INVALID_POINTER = -1;
  private static final int SCROLL_STATE_IDLE = 0;
  private static final int SCROLL_STATE_DRAGGING = 1;
  private static final int SCROLL_STATE_SETTLING = 2;
  /**
   * Quintic ease-out: with t = 0.5, t-1 is -0.5, its fifth power is -0.03125, and the result is
   * about 0.97, so most of a fling's distance comes early.
   */
  private static final Interpolator sQuinticInterpolator = new Interpolator() {
    @Override
    public float getInterpolation(float t) {
      t -= 1.0f;
      return t * t * t * t * t + 1.0f;
    }
  };
  private final boolean canScrollMove;
  private final ViewFlinger mViewFlinger = new ViewFlinger();
  private OnScrollYaxisListener mListener;
  private int mTouchSlop;
  private int mMinFlingVelocity;
  private int mMaxFlingVelocity;
  private int mLastTouchY;
  /**
   * Holds the previous dragging dy and is not cleared on ACTION_DOWN, so a new gesture's first
   * move is compared with the last move of the one before.
   */
  private int mDTemporaryY;
  private int mScrollState = SCROLL_STATE_IDLE;
  private VelocityTracker mVelocityTracker;
  private int mScrollPointerId = INVALID_POINTER;
  private int mChildTotalHeight = 1500;

  public LinearLayoutYaxis(Context context) {
    this(context, null);
  }

  public LinearLayoutYaxis(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LinearLayoutYaxis(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public LinearLayoutYaxis(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    canScrollMove =true ;
    init(context);
  }

  public void setYaxisListener(OnScrollYaxisListener listener) {
    mListener = listener;
  }

  public void setChildTotalHeight(int childTotalHeight) {
    mChildTotalHeight = childTotalHeight;
  }

  private void init(Context context) {
    ViewConfiguration configuration=ViewConfiguration.get(context);
    mTouchSlop=configuration.getScaledTouchSlop();
    mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    boolean eventAddedToVelocityTracker = false;
    if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();

    final int action = e.getActionMasked();
    int actionIndex = e.getActionIndex();


    // Each event goes to the velocity tracker as this copy, and both return paths recycle it.
    MotionEvent eCopy = MotionEvent.obtain(e);


    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // A new touch moves to idle, which through setScrollState stops any fling in progress.
        setScrollState(SCROLL_STATE_IDLE);
        mScrollPointerId = e.getPointerId(0);
        mLastTouchY = (int) (e.getY() + 0.5f);
        break;
      case MotionEvent.ACTION_POINTER_DOWN: {
        mScrollPointerId = e.getPointerId(actionIndex);
        mLastTouchY = (int) (e.getY(actionIndex) + 0.5f);
      }
      break;
      case MotionEvent.ACTION_MOVE:
        int index = e.findPointerIndex(mScrollPointerId);
        if (index < 0) {
          eCopy.recycle();
          return false;
        }

        int y = (int) (e.getY(index) + 0.5f);
        // dy is positive when the finger moves up, the same sign scrollBy uses to move content up.
        int dy = mLastTouchY - y;
        if (mScrollState != SCROLL_STATE_DRAGGING) {
          boolean startScroll = false;
          // The slop is taken off so scrolling starts from the slop edge: with slop 8 and dy 20,
          // the first drag step is 12.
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
          // mLastTouchY only advances while dragging, so until the slop is crossed dy is measured
          // from the down point.
          mLastTouchY = y;

          // only scroll when the direction matches the previous move
          if ((dy * mDTemporaryY) > 0) {
            constrainScrollBy(dy);
          }
          mDTemporaryY = dy;
        }
        break;
      case MotionEvent.ACTION_UP: {
        mVelocityTracker.addMovement(eCopy);
        eventAddedToVelocityTracker = true;
        mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
        // Negated so a finger moving up gives a positive fling, matching the sign of dy.
        float yVelocity = -mVelocityTracker.getYVelocity(mScrollPointerId);
        float scrollY = 0;
        // Below the minimum fling speed no fling starts and the state returns to idle.
        if (Math.abs(yVelocity) < mMinFlingVelocity) {
          scrollY = 0;
        } else {
          scrollY = Math.max(-mMaxFlingVelocity, Math.min(yVelocity, mMaxFlingVelocity));
        }
        if (scrollY != 0) {
          mViewFlinger.fling((int) scrollY);
        } else {
          setScrollState(SCROLL_STATE_IDLE);
        }
        resetTouch();
      }
      break;
      case MotionEvent.ACTION_CANCEL:
        resetTouch();
        break;

      case MotionEvent.ACTION_POINTER_UP: {
        onPointerUp(e);
      }
      break;
    }
    // ACTION_UP already added its event before computing velocity, so it is not added twice.
    if (!eventAddedToVelocityTracker) {
      mVelocityTracker.addMovement(eCopy);
    }
    eCopy.recycle();

    return true;
  }

  private void resetTouch() {
    if (mVelocityTracker != null) {
      mVelocityTracker.clear();
    }
  }

  private void onPointerUp(MotionEvent e) {
    int actionIndex = e.getActionIndex();
    if (e.getPointerId(actionIndex) == mScrollPointerId) {
      // Whichever of the pointers at index 0 or 1 stays down becomes the tracked pointer.
      final int newIndex = actionIndex == 0 ? 1 : 0;
      mScrollPointerId = e.getPointerId(newIndex);
      mLastTouchY = (int) (e.getY(newIndex) + 0.5f);
    }
  }

  private void setScrollState(int state) {
    if (state == mScrollState) return;
    mScrollState = state;
    if (state != SCROLL_STATE_SETTLING) {
      mViewFlinger.stop();
    }
  }

  public void stopViewFlinger() {
    mViewFlinger.stop();
  }

  private void constrainScrollBy(int dy) {
    Rect rect = new Rect();
    this.getGlobalVisibleRect(rect);
    int containner = rect.height();
    int scrollY = this.getScrollY();
    // Caps the step so the viewport's bottom does not pass the content end: with total 1500,
    // scrollY 900 and height 500, a dy of 200 becomes 100.
    if (((mChildTotalHeight - scrollY) - dy) < containner) {
      dy = mChildTotalHeight - scrollY - containner;
    }
    if (mListener != null) {
      // With a listener set, only the listener gets the step, and getScrollY does not advance for
      // later caps.
      mListener.onDy(dy);
    } else {
      this.scrollBy(0, dy);
    }
  }

  public interface OnScrollYaxisListener {
    void onDy(int dy);
  }

  private class ViewFlinger implements Runnable {
    private final OverScroller mScroller = new OverScroller(getContext(), sQuinticInterpolator);
    private int mLastFlingY = 0;
    private boolean mEatRunOnAnimationRequest = false;
    private boolean mReSchedulePostAnimationCallback = false;

    /**
     * Each frame applies the scroller's y change since the previous frame as a scroll step and
     * requests another frame while the fling runs.
     */
    @Override
    public void run() {
      disableRunOnAnimationRequests();
      OverScroller scroller = mScroller;
      if (scroller.computeScrollOffset()) {
        final int y = scroller.getCurrY();
        final int dy = y - mLastFlingY;
        mLastFlingY = y;

        constrainScrollBy(dy);

        postOnAnimation();
      }
      enableRunOnAnimationRequests();
    }

    public void fling(int velocityY) {
      // The fling starts at y 0 with unbounded limits, leaving all limiting to constrainScrollBy.
      mLastFlingY = 0;
      setScrollState(SCROLL_STATE_SETTLING);
      mScroller.fling(0, 0, 0, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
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
      // During run the request only sets a flag; otherwise the queued callback is removed first so
      // at most one frame is pending.
      if (mEatRunOnAnimationRequest) {
        mReSchedulePostAnimationCallback = true;
      } else {
        removeCallbacks(this);
        ViewCompat.postOnAnimation(LinearLayoutYaxis.this, this);
      }
    }
  }


}
