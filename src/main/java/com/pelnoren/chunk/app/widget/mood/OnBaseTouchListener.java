/*
 * Feeds every touch event to a lazily built GestureDetector and reports flings in enabled
 * directions and double taps through empty hooks for subclasses to override. A fling counts for a
 * direction only when setDirection enabled it, its travel reaches the minimum distance, and it is
 * the largest of the four travel values. onTouch returns true, so the view's own touch handling
 * does not run.
 */
package com.pelnoren.chunk.app.widget.mood;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class OnBaseTouchListener implements View.OnTouchListener {

  private final Context context;
  private final int FLING_DISTANCE_MIN_X;
  private final int FLING_DISTANCE_MIN_Y;
  public OnBaseTouchListener(Context context) {
    this.context = context;
    FLING_DISTANCE_MIN_X = DEFAULT_FLING_DISTANCE;
    // The vertical minimum scales 100 px by screen height over width: on a 1080 by 2160 screen it
    // is 200, with integer division truncating.
    FLING_DISTANCE_MIN_Y = DEFAULT_FLING_DISTANCE * context.getResources().getDisplayMetrics().heightPixels / context.getResources().getDisplayMetrics().widthPixels;
  }

  private boolean mDirectionLeft, mDirectionTop, mDirectionRight, mDirectionBottom;

  public OnBaseTouchListener setDirection(boolean left, boolean top, boolean right, boolean bottom) {
    mDirectionLeft = left;
    mDirectionTop = top;
    mDirectionRight = right;
    mDirectionBottom = bottom;
    return this;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // The touched view is held weakly so onDoubleTap can pass it to onDoubleClick without keeping
    // it alive.
    mViewRef = new WeakReference<>(v);
    getDetector().onTouchEvent(event);
    return true;
  }

  private GestureDetector detector = null;
  private WeakReference<View> mViewRef = new WeakReference<>(null);

  private GestureDetector getDetector() {
    if (detector == null) {
      detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
          float leftDistance = e1.getX() - e2.getX();
          float rightDistance = e2.getX() - e1.getX();
          float topDistance = e1.getY() - e2.getY();
          float bottomDistance = e2.getY() - e1.getY();
          boolean leftFarEnough = leftDistance >= FLING_DISTANCE_MIN_X;
          boolean rightFarEnough = rightDistance >= FLING_DISTANCE_MIN_X;
          boolean topFarEnough = topDistance >= FLING_DISTANCE_MIN_Y;
          boolean bottomFarEnough = bottomDistance >= FLING_DISTANCE_MIN_Y;
          // Checks run left, top, right, bottom, so on a tie the earlier direction wins; a fling
          // whose largest travel is in a disabled direction reports nothing.
          float max = Math.max(Math.max(Math.max(leftDistance, rightDistance), topDistance), bottomDistance);
          if (mDirectionLeft && leftFarEnough && max == leftDistance) {
            onFlingLeft();
            return true;
          } else if (mDirectionTop && topFarEnough && max == topDistance) {
            onFlingTop();
            return true;
          } else if (mDirectionRight && rightFarEnough && max == rightDistance) {
            onFlingRight();
            return true;
          } else if (mDirectionBottom && bottomFarEnough && max == bottomDistance) {
            onFlingBottom();
            return true;
          }
          return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
          // onDoubleClick gets null if the weak reference has been cleared.
          onDoubleClick(mViewRef.get());
          return false;
        }
      });
    }
    return detector;
  }

  private final static int DEFAULT_FLING_DISTANCE = 100;

  protected void onDoubleClick(View v) {

  }

  protected void onFlingLeft() {

  }

  protected void onFlingTop() {

  }

  protected void onFlingRight() {

  }

  protected void onFlingBottom() {

  }
}
