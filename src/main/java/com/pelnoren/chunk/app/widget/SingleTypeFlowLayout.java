package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 单一类型元素组成的流式布局<br/>
 * Lays the views of its adapter out in rows, left to right, wrapping to a new row when one is
 * full. Attributes (R.styleable.SingleTypeFlowLayout): horizontal and vertical gaps in pixels,
 * maxLines (0 or less: no limit), fillMode (each view goes into the first row with room for it),
 * dividerStartAndEnd (a gap before the first view of a row) and gravity (0 left, 1 right,
 * 2 centre). Views the layout drops are kept in its recycle pool, when it has one, and handed back
 * to the adapter as convertView.
 */
public class SingleTypeFlowLayout extends ViewGroup {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int CENTER = 2;

    static final int FLAG_NEVER_MEASURED = 1;
    static final int FLAG_CONTENT_CHANGED = 2;
    static final int FLAG_SPEC_CHANGED = 4;
    static final int FLAG_LAYOUT_AGAIN = 8;
    static final int MASK_MEASURE = FLAG_NEVER_MEASURED | FLAG_CONTENT_CHANGED | FLAG_SPEC_CHANGED;

    /**
     * Adapter of the views of a SingleTypeFlowLayout. getView may return null to keep convertView.
     */
    public static abstract class BaseFlowItemAdapter {
        SingleTypeFlowLayout dependent;

        public abstract int getCount();

        public abstract View getView(View convertView, int position, ViewGroup parent);

        /**
         * Called on layout with the first view of each line; does nothing unless overridden.
         */
        public void onLayoutLineFirstView(View view) {
        }

        /**
         * Called on layout with the last view of each line; does nothing unless overridden.
         */
        public void onLayoutLineLastView(View view) {
        }

        public void notifyDataSetChanged() {
            SingleTypeFlowLayout layout = dependent;
            if (layout != null) {
                layout.refresh();
            }
        }
    }

    /**
     * One row: its views, its width (views plus the gaps between them) and height.
     */
    static class Line {
        final ArrayList<View> mViews = new ArrayList<>();
        int width = 0, height = 0;
        final int horizontalPadding, verticalPadding;
        final RectF mLaidArea = new RectF();

        Line(int horizontalPadding, int verticalPadding) {
            this.horizontalPadding = horizontalPadding;
            this.verticalPadding = verticalPadding;
        }

        void addView(View view) {
            width += mViews.isEmpty() ? view.getMeasuredWidth() : view.getMeasuredWidth() + horizontalPadding;
            height = Math.max(height, view.getMeasuredHeight());
            mViews.add(view);
        }

        int getViewCount() {
            return mViews.size();
        }

        int getWidth() {
            return width;
        }

        /**
         * The row's height with the vertical gap below it.
         */
        int getHeight() {
            return height + verticalPadding;
        }

        int getContentHeight() {
            return height;
        }
    }

    int mFlags = FLAG_NEVER_MEASURED;
    protected final ArrayList<Line> mLines = new ArrayList<>();
    protected int mGravity = LEFT;
    protected int maxLines = -1;
    protected boolean fillMode = false;
    protected boolean dividerStartAndEnd = false;
    protected int mHorizontalPadding, mVerticalPadding;
    protected int mContentWidth;

    /**
     * Set by the last rebuild when maxLines rows were full and some views were left out.
     */
    private boolean mHasMoreLines;
    private BaseFlowItemAdapter mAdapter;
    private SingleTypeViewRecyclePool mRecyclePool;
    private final ArrayList<View> mDisplayViews = new ArrayList<>();
    private int mPreWidthMeasureSpec;

    public SingleTypeFlowLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SingleTypeFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SingleTypeFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SingleTypeFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.SingleTypeFlowLayout);
        mHorizontalPadding = arr.getDimensionPixelSize(R.styleable.SingleTypeFlowLayout_singleTypeFlowLayout_horizontalPadding, 0);
        mVerticalPadding = arr.getDimensionPixelSize(R.styleable.SingleTypeFlowLayout_singleTypeFlowLayout_verticalPadding, 0);
        maxLines = arr.getInteger(R.styleable.SingleTypeFlowLayout_singleTypeFlowLayout_maxLines, -1);
        fillMode = arr.getBoolean(R.styleable.SingleTypeFlowLayout_singleTypeFlowLayout_fillMode, false);
        dividerStartAndEnd = arr.getBoolean(R.styleable.SingleTypeFlowLayout_singleTypeFlowLayout_dividerStartAndEnd, false);
        mGravity = arr.getInteger(R.styleable.SingleTypeFlowLayout_singleTypeFlowLayout_gravity, LEFT);
        arr.recycle();
    }

    /**
     * Sets the adapter and shows its views; the views of the old adapter go to the recycle pool.
     */
    public void setAdapter(BaseFlowItemAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.dependent = null;
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.dependent = this;
        }
        refresh();
    }

    public int getMaxLines() {
        return maxLines;
    }

    /**
     * 0 or less means no limit; the rows are built again.
     */
    public void setMaxLines(int maxLines) {
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            refresh();
        }
    }

    /**
     * Whether the last layout left views out because maxLines rows were full.
     */
    public boolean isHasMoreLines() {
        return mHasMoreLines;
    }

    public BaseFlowItemAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * A pool for the dropped views; it may be shared with other layouts showing the same views.
     */
    public void setSingleTypeViewRecyclePool(SingleTypeViewRecyclePool pool) {
        mRecyclePool = pool;
    }

    public SingleTypeViewRecyclePool getSingleTypeViewRecyclePool() {
        return mRecyclePool;
    }

    /**
     * Builds the rows again from the adapter on the next measure.
     */
    protected void refresh() {
        reset();
        mFlags |= FLAG_CONTENT_CHANGED;
        requestLayout();
        invalidate();
    }

    private void reset() {
        if (mRecyclePool != null) {
            mRecyclePool.recycle(mDisplayViews);
        }
        mDisplayViews.clear();
        removeAllViewsInLayout();
        mLines.clear();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mPreWidthMeasureSpec != widthMeasureSpec) {
            mPreWidthMeasureSpec = widthMeasureSpec;
            mFlags |= FLAG_SPEC_CHANGED;
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int paddingHorizontal = getPaddingLeft() + getPaddingRight();
        int paddingVertical = getPaddingTop() + getPaddingBottom();

        // With no width to wrap in (UNSPECIFIED), every view goes on one row.
        boolean wrapLines = widthMode != MeasureSpec.UNSPECIFIED;
        mContentWidth = Math.max(0, widthSize - paddingHorizontal);

        if ((mFlags & MASK_MEASURE) != 0) {
            mFlags &= ~MASK_MEASURE;
            reset();
            mHasMoreLines = false;
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                View convertView = mRecyclePool == null ? null : mRecyclePool.obtain();
                View view = mAdapter.getView(convertView, i, this);
                if (view == null) {
                    view = convertView;
                }
                if (view == null) {
                    continue;
                }
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                measureItem(view);
                if (!allocate(view, wrapLines)) {
                    // The rows are full: the rest is not shown.
                    mHasMoreLines = true;
                    if (mRecyclePool != null) {
                        mRecyclePool.recycle(view);
                    }
                    break;
                }
            }
            mFlags |= FLAG_LAYOUT_AGAIN;
        } else {
            for (Line line : mLines) {
                for (View view : line.mViews) {
                    measureItem(view);
                }
            }
        }

        int maxLineWidth = 0;
        int contentHeight = 0;
        for (Line line : mLines) {
            maxLineWidth = Math.max(maxLineWidth, line.getWidth() + (dividerStartAndEnd ? 2 * mHorizontalPadding : 0));
            contentHeight += line.getHeight();
        }
        // The last row has no gap below it.
        contentHeight = Math.max(0, contentHeight - (mLines.isEmpty() ? 0 : mVerticalPadding));

        int width;
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(widthSize, maxLineWidth + paddingHorizontal);
        } else {
            width = maxLineWidth + paddingHorizontal;
        }
        if (widthMode != MeasureSpec.EXACTLY) {
            mContentWidth = Math.max(0, width - paddingHorizontal);
        }
        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(heightSize, contentHeight + paddingVertical);
        } else {
            height = contentHeight + paddingVertical;
        }
        setMeasuredDimension(width, height);
    }

    private void measureItem(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int lpWidth = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width;
        int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        // MATCH_PARENT is a whole row.
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(mContentWidth, MeasureSpec.AT_MOST), 0, lpWidth);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lpHeight);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Puts the view into a row with room for it (the last row, or with fillMode the first one),
     * opening a new row when none has room.
     *
     * @return false when maxLines rows are full
     */
    private boolean allocate(View view, boolean wrapLines) {
        int gaps = dividerStartAndEnd ? 3 * mHorizontalPadding : mHorizontalPadding;
        int start = fillMode ? 0 : Math.max(0, mLines.size() - 1);
        for (int row = start; row < mLines.size(); row++) {
            Line line = mLines.get(row);
            if (!wrapLines || line.getViewCount() == 0 || line.getWidth() + view.getMeasuredWidth() + gaps <= mContentWidth) {
                addItem(line, view);
                return true;
            }
        }
        if (maxLines > 0 && mLines.size() >= maxLines) {
            return false;
        }
        Line line = new Line(mHorizontalPadding, mVerticalPadding);
        mLines.add(line);
        addItem(line, view);
        return true;
    }

    private void addItem(Line line, View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        addViewInLayout(view, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        mDisplayViews.add(view);
        line.addView(view);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!changed && (mFlags & FLAG_LAYOUT_AGAIN) == 0) {
            return;
        }
        mFlags &= ~FLAG_LAYOUT_AGAIN;
        int top = getPaddingTop();
        int startGap = dividerStartAndEnd ? mHorizontalPadding : 0;
        for (Line line : mLines) {
            // Each view is centred on the middle line of its row.
            float centerY = top + line.getContentHeight() / 2f;
            int left;
            if (mGravity == RIGHT) {
                left = r - l - getPaddingRight() - startGap - line.getWidth();
            } else if (mGravity == CENTER) {
                int innerLeft = getPaddingLeft() + startGap;
                int innerRight = r - l - getPaddingRight() - startGap;
                left = (int) (innerLeft + (innerRight - innerLeft - line.getWidth()) / 2f + 0.5f);
            } else {
                left = getPaddingLeft() + startGap;
            }
            line.mLaidArea.left = left;
            line.mLaidArea.top = top;
            for (View view : line.mViews) {
                int width = view.getMeasuredWidth();
                float halfHeight = view.getMeasuredHeight() / 2f;
                view.layout(left, (int) (centerY - halfHeight), left + width, (int) (centerY + halfHeight));
                left += width + mHorizontalPadding;
            }
            if (mAdapter != null && !line.mViews.isEmpty()) {
                mAdapter.onLayoutLineFirstView(line.mViews.get(0));
                mAdapter.onLayoutLineLastView(line.mViews.get(line.mViews.size() - 1));
            }
            line.mLaidArea.right = line.mLaidArea.left + line.getWidth();
            top += line.getHeight();
            line.mLaidArea.bottom = top;
        }
    }
}
