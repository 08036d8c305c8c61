/*
 * Arranges children left to right and wraps to a new line when the next child would pass the
 * available width. onMeasure records how many children each line holds in childOfLine, and
 * onLayout walks that list, so a measure pass must run before layout. In fill mode, each line's
 * spare width becomes equal side padding on its children. Each child's first measured width is
 * cached so that this padding does not widen the child on later passes, and onViewRemoved drops a
 * removed child's entry.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class AutoWrapLineLayout extends ViewGroup {

    /**
     * Fill mode stretches each line to the full width with padding; wrap-content mode leaves
     * children at their measured size.
     */
    public final static int MODE_FILL_PARENT = 0;
    public final static int MODE_WRAP_CONTENT = 1;

    private int mVerticalGap = 0;
    private int mHorizontalGap = 0;
    /**
     * Defaults to fill mode when the XML leaves fillMode out or the one-argument constructor is
     * used.
     */
    private int mFillMode = MODE_FILL_PARENT;
    // Number of children placed on each line, filled during measure
    private List<Integer> childOfLine;

    /**
     * Caches each child's first measured width, keyed by the child view in mOriginViews, so later
     * passes are not inflated by the padding that fill mode adds. An entry is dropped when its
     * child is removed.
     */
    private final List<Integer> mOriginWidth = new ArrayList<>();
    /**
     * Parallel to mOriginWidth: the same index in both lists belongs to the same child.
     */
    private final List<View> mOriginViews = new ArrayList<>();

    public AutoWrapLineLayout(Context context) {
        super(context);
    }

    public AutoWrapLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoWrapLineLayout);
        mHorizontalGap = typedArray.getDimensionPixelSize(R.styleable.AutoWrapLineLayout_autoWrapLineLayout_horizontalGap, 0);
        mVerticalGap = typedArray.getDimensionPixelSize(R.styleable.AutoWrapLineLayout_autoWrapLineLayout_verticalGap, 0);
        mFillMode = typedArray.getInteger(R.styleable.AutoWrapLineLayout_autoWrapLineLayout_fillMode, MODE_FILL_PARENT);
        typedArray.recycle();
    }

    public AutoWrapLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutoWrapLineLayout);
        mHorizontalGap = typedArray.getDimensionPixelSize(R.styleable.AutoWrapLineLayout_autoWrapLineLayout_horizontalGap, 0);
        mVerticalGap = typedArray.getDimensionPixelSize(R.styleable.AutoWrapLineLayout_autoWrapLineLayout_verticalGap, 0);
        mFillMode = typedArray.getInteger(R.styleable.AutoWrapLineLayout_autoWrapLineLayout_fillMode, MODE_FILL_PARENT);
        typedArray.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mFillMode == MODE_FILL_PARENT) {
            layoutModeFillParent();
        } else {
            layoutWrapContent();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        childOfLine = new ArrayList<>();

        int childCount = getChildCount();
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        int totalLineHeight = 0;
        int maxLineHeight = 0;
        int totalLineWidth = 0;
        int childNumberOfLine = 0;

        for (int index = 0; index < childCount; index++) {
            View childView = getChildAt(index);
            if (mFillMode == MODE_FILL_PARENT) {
                int cacheIndex = mOriginViews.indexOf(childView);
                // The first time a child is seen, it is measured normally and its width is
                // remembered before any padding is added.
                if (cacheIndex < 0) {
                    measureChild(childView, widthMeasureSpec, heightMeasureSpec);
                    mOriginViews.add(childView);
                    mOriginWidth.add(childView.getMeasuredWidth());
                } else {
                    // For a known child, the cached width is forced and the last measured height
                    // is reused, both as EXACTLY.
                    childView.measure(MeasureSpec.makeMeasureSpec(mOriginWidth.get(cacheIndex), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            } else {
                measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            }

            int currentChildHeight = childView.getMeasuredHeight();
            // Each child's share of the line includes one horizontal gap, the last child's too, so
            // a line holds children only while their widths plus one gap each fit.
            int currentChildWidth = childView.getMeasuredWidth() + mHorizontalGap;
            // A GONE child takes no space but still counts toward its line's number of children.
            if (childView.getVisibility() == GONE) {
                currentChildHeight = 0;
                currentChildWidth = 0;
            }

            totalLineWidth += currentChildWidth;
            // Example: width 300, gap 10 and three children 100 wide give running totals 110, 220,
            // then 330, which overflows, so the first line gets 2 and the third child starts line
            // two.
            if (totalLineWidth <= maxWidth) {
                childNumberOfLine++;
                maxLineHeight = Math.max(currentChildHeight, maxLineHeight);
            } else {
                // The count is 0 only when the very first child overflows, so no empty line is
                // recorded; that child then sits alone on its own line.
                if (childNumberOfLine > 0) {
                    childOfLine.add(childNumberOfLine);
                }
                totalLineHeight += maxLineHeight;
                childNumberOfLine = 1;
                maxLineHeight = currentChildHeight;
                totalLineWidth = currentChildWidth;
            }
        }
        if (childNumberOfLine > 0) {
            childOfLine.add(childNumberOfLine);
        }
        int layoutWidth = maxWidth;
        // Vertical gaps appear only between lines. With no children, the line count is 0, which
        // gives no gap.
        int layoutHeight = totalLineHeight + (Math.max(0, childOfLine.size() - 1) * mVerticalGap) + maxLineHeight;
        setMeasuredDimension(layoutWidth, layoutHeight);
    }

    /**
     * Places each line from childOfLine, widening every visible child with equal left and right
     * padding so the line spreads across the measured width.
     */
    private void layoutModeFillParent() {
        int measuredWidth = getMeasuredWidth();
        int index = 0;
        int childTop = 0;

        for (int rowIndex = 0; rowIndex < childOfLine.size(); rowIndex++) {
            int childrenInLine = childOfLine.get(rowIndex);
            int childrenWidthSum = 0;
            for (int lineChildIndex = 0; lineChildIndex < childrenInLine; lineChildIndex++) {
                View lineChild = getChildAt(lineChildIndex + index);
                if (lineChild.getVisibility() != GONE) {
                    childrenWidthSum += lineChild.getMeasuredWidth();
                }
            }
            // Spread the remaining line width as equal horizontal padding on both sides of each child
            int avg = (measuredWidth - childrenWidthSum - (mHorizontalGap * (childrenInLine - 1))) / childrenInLine / 2;
            int childLeft = 0;
            int currentChildHeight = 0;
            for (int childInRowIndex = 0; childInRowIndex < childrenInLine; childInRowIndex++, index++) {
                View childView = getChildAt(index);
                if (childView.getVisibility() != GONE) {
                    currentChildHeight = Math.max(currentChildHeight, childView.getMeasuredHeight());
                    // Replaces the child's own left and right padding. The re-measure below starts
                    // from the width set in onMeasure, which in this mode is the cached width
                    // without the added padding.
                    childView.setPadding(avg, childView.getPaddingTop(), avg, childView.getPaddingBottom());
                    childView.measure(MeasureSpec.makeMeasureSpec(childView.getMeasuredWidth() + avg * 2, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(childView.getMeasuredHeight(), MeasureSpec.EXACTLY));
                    childView.layout(childLeft, childTop, childLeft + childView.getMeasuredWidth(), childTop + childView.getMeasuredHeight());
                    childLeft += (childView.getMeasuredWidth() + mHorizontalGap);
                }
            }
            // The next line starts below the tallest visible child of this one, plus the vertical
            // gap.
            childTop += (currentChildHeight + mVerticalGap);
        }
    }

    /**
     * Places children at their measured sizes, left to right with the horizontal gap, one row per
     * entry in childOfLine.
     */
    private void layoutWrapContent() {
        int index = 0;
        int childTop = 0;

        for (int rowIndex = 0; rowIndex < childOfLine.size(); rowIndex++) {
            int childrenInLine = childOfLine.get(rowIndex);
            int childLeft = 0;
            int currentChildHeight = 0;
            for (int childInRowIndex = 0; childInRowIndex < childrenInLine; childInRowIndex++, index++) {
                View childView = getChildAt(index);
                if (childView.getVisibility() != GONE) {
                    currentChildHeight = Math.max(currentChildHeight, childView.getMeasuredHeight());
                    childView.layout(childLeft, childTop, childLeft + childView.getMeasuredWidth(), childTop + childView.getMeasuredHeight());
                    childLeft += (childView.getMeasuredWidth() + mHorizontalGap);
                }
            }
            childTop += (currentChildHeight + mVerticalGap);
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        int cacheIndex = mOriginViews.indexOf(child);
        if (cacheIndex >= 0) {
            mOriginViews.remove(cacheIndex);
            mOriginWidth.remove(cacheIndex);
        }
    }

    /**
     * Like the gap setters below, this requests no layout; the new value is used on the next
     * measure and layout pass.
     */
    public void setFillMode(int mode) {
        mFillMode = mode;
    }

    public void setHorizontalGap(int gap) {
        mHorizontalGap = gap;
    }

    public void setVerticalGap(int gap) {
        mVerticalGap = gap;
    }
}
