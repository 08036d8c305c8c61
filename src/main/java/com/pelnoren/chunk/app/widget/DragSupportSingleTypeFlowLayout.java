package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * SingleTypeFlowLayout whose items can be put in another order by dragging: a long press picks an
 * item up, it follows the finger, and where it is let go (over another item) the helper is told
 * the old and new position. The helper moves the item in the adapter's data; the layout then
 * shows the data again.
 */
public class DragSupportSingleTypeFlowLayout extends SingleTypeFlowLayout {

    public interface DraggingHelper {
        void onStartDragging(int orgPosition, View trackingView);

        void onEndDragging(int orgPosition, int destPosition, View trackingView);
    }

    /**
     * How a picked-up item looks.
     */
    public interface DraggingDecoration {
        void onDecorate(View trackingView);

        void onRestore(View trackingView);
    }

    /**
     * A picked-up item is drawn a little larger, slightly see-through and above the others.
     */
    public static class DefaultDraggingDecoration implements DraggingDecoration {
        @Override
        public void onDecorate(View trackingView) {
            trackingView.setScaleX(1.1f);
            trackingView.setScaleY(1.1f);
            trackingView.setAlpha(0.8f);
            trackingView.setTranslationZ(8f);
        }

        @Override
        public void onRestore(View trackingView) {
            trackingView.setScaleX(1f);
            trackingView.setScaleY(1f);
            trackingView.setAlpha(1f);
            trackingView.setTranslationZ(0f);
            trackingView.setTranslationX(0f);
            trackingView.setTranslationY(0f);
        }
    }

    private DraggingHelper mDraggingHelper;
    private DraggingDecoration mDraggingDecoration;
    private GestureDetector mGestureDetector;
    private View mTrackingView;
    private int mOrgPosition = -1;
    private float mDownX;
    private float mDownY;
    private final Rect mHitRect = new Rect();

    public DragSupportSingleTypeFlowLayout(Context context) {
        super(context);
    }

    public DragSupportSingleTypeFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSupportSingleTypeFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableDragging(DraggingHelper helper, DraggingDecoration decoration) {
        mDraggingHelper = helper;
        mDraggingDecoration = decoration;
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                startDragging(e);
            }
        });
    }

    private int findChildIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mTrackingView) {
                continue;
            }
            child.getHitRect(mHitRect);
            if (mHitRect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    private void startDragging(MotionEvent e) {
        int index = findChildIndexAt(e.getX(), e.getY());
        if (index < 0 || mDraggingHelper == null) {
            return;
        }
        mTrackingView = getChildAt(index);
        mOrgPosition = index;
        mDownX = e.getX();
        mDownY = e.getY();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        if (mDraggingDecoration != null) {
            mDraggingDecoration.onDecorate(mTrackingView);
        }
        mDraggingHelper.onStartDragging(mOrgPosition, mTrackingView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mGestureDetector != null) {
            mGestureDetector.onTouchEvent(ev);
        }
        return mTrackingView != null || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector == null) {
            return super.onTouchEvent(event);
        }
        if (mTrackingView == null) {
            mGestureDetector.onTouchEvent(event);
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mTrackingView.setTranslationX(event.getX() - mDownX);
                mTrackingView.setTranslationY(event.getY() - mDownY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View trackingView = mTrackingView;
                int orgPosition = mOrgPosition;
                int destPosition = event.getActionMasked() == MotionEvent.ACTION_UP
                        ? findChildIndexAt(event.getX(), event.getY()) : -1;
                mTrackingView = null;
                mOrgPosition = -1;
                if (mDraggingDecoration != null) {
                    mDraggingDecoration.onRestore(trackingView);
                }
                if (destPosition >= 0 && destPosition != orgPosition) {
                    mDraggingHelper.onEndDragging(orgPosition, destPosition, trackingView);
                    // The helper changed the data without telling the adapter's observers.
                    refresh();
                } else {
                    mDraggingHelper.onEndDragging(orgPosition, orgPosition, trackingView);
                }
                return true;
            default:
                return true;
        }
    }
}
