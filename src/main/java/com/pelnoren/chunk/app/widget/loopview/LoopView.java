package com.pelnoren.chunk.app.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.utils.DipPxConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the items stand in a column, the one in the middle (between the two lines) is the
 * selected one. Dragging or flinging turns the wheel; it always comes to rest on an item, and the
 * listener is told its index. With loop the list wraps around.
 */
public class LoopView extends View {

    private static final int VISIBLE_ITEMS = 7;

    private final List<String> mItems = new ArrayList<>();
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    private boolean mLoop = true;
    private int mInitPosition;
    private float mItemHeight;
    /**
     * How far the wheel is turned, in pixels; item i is in the middle at i * mItemHeight.
     */
    private float mOffset;
    private int mSelected = -1;
    private OnItemSelectedListener mListener;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        float textSize = DipPxConversion.sp2px(context, 16f);
        mOuterPaint.setTextSize(textSize);
        mCenterPaint.setTextSize(textSize);
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mOuterPaint.setColor(0xFFAFAFAF);
        mCenterPaint.setColor(0xFF313131);
        mLinePaint.setColor(0xFFC5C5C5);
        mLinePaint.setStrokeWidth(1f);
        mItemHeight = textSize * 2.2f;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollByOffset(distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int start = (int) mOffset;
                int min = mLoop ? Integer.MIN_VALUE / 2 : 0;
                int max = mLoop ? Integer.MAX_VALUE / 2 : (int) (Math.max(0, mItems.size() - 1) * mItemHeight);
                mScroller.fling(0, start, 0, (int) -velocityY, 0, 0, min, max);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    public void setTextColorById(int outerColorRes, int centerColorRes) {
        mOuterPaint.setColor(ContextCompat.getColor(getContext(), outerColorRes));
        mCenterPaint.setColor(ContextCompat.getColor(getContext(), centerColorRes));
    }

    public void setTextSizeById(int dimenRes) {
        float textSize = getResources().getDimension(dimenRes);
        mOuterPaint.setTextSize(textSize);
        mCenterPaint.setTextSize(textSize);
        mItemHeight = textSize * 2.2f;
        mOffset = getSelectedItem() * mItemHeight;
        requestLayout();
    }

    /**
     * Colour and width (pixels; 0 is a hairline) of the two lines around the selected item.
     */
    public void setLineColor(int color, float width) {
        mLinePaint.setColor(color);
        mLinePaint.setStrokeWidth(width);
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void setItems(List<String> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        setInitPosition(mInitPosition);
    }

    public void setInitPosition(int position) {
        mInitPosition = position;
        if (!mItems.isEmpty()) {
            mInitPosition = Math.max(0, Math.min(mItems.size() - 1, position));
        }
        mScroller.forceFinished(true);
        mOffset = mInitPosition * mItemHeight;
        mSelected = mInitPosition;
        invalidate();
    }

    public void invalidateView() {
        invalidate();
    }

    public void setListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Index of the item in the middle.
     */
    public int getSelectedItem() {
        if (mItems.isEmpty() || mItemHeight <= 0) {
            return 0;
        }
        int index = Math.round(mOffset / mItemHeight);
        return wrap(index);
    }

    private int wrap(int index) {
        int size = mItems.size();
        if (mLoop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    private void scrollByOffset(float dy) {
        mOffset += dy;
        if (!mLoop) {
            mOffset = Math.max(0, Math.min(Math.max(0, mItems.size() - 1) * mItemHeight, mOffset));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Turns the wheel to the nearest item and tells the listener.
     */
    private void settle() {
        if (mItems.isEmpty()) {
            return;
        }
        int target = Math.round(mOffset / mItemHeight);
        if (!mLoop) {
            target = wrap(target);
        }
        int dy = Math.round(target * mItemHeight - mOffset);
        if (dy == 0) {
            // At rest on the item: computeScroll tells the listener.
            mOffset = target * mItemHeight;
            invalidate();
            return;
        }
        mScroller.startScroll(0, (int) mOffset, 0, dy, 200);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            mOffset = mScroller.getCurrY();
            invalidate();
            if (mScroller.isFinished()) {
                settle();
            }
        } else if (!mItems.isEmpty() && Math.abs(mOffset - Math.round(mOffset / mItemHeight) * mItemHeight) < 1f) {
            int selected = getSelectedItem();
            if (selected != mSelected) {
                mSelected = selected;
                if (mListener != null) {
                    mListener.onItemSelected(selected);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mItems.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float top = centerY - mItemHeight / 2f;
        float bottom = centerY + mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
        int first = (int) Math.floor(mOffset / mItemHeight) - VISIBLE_ITEMS / 2 - 1;
        int last = first + VISIBLE_ITEMS + 2;
        for (int i = first; i <= last; i++) {
            if (!mLoop && (i < 0 || i >= mItems.size())) {
                continue;
            }
            float y = centerY + i * mItemHeight - mOffset;
            Paint paint = Math.abs(y - centerY) < mItemHeight / 2f ? mCenterPaint : mOuterPaint;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = y - (metrics.ascent + metrics.descent) / 2f;
            canvas.drawText(mItems.get(wrap(i)), centerX, baseline, paint);
        }
    }
}
