/*
 * A FrameLayout that measures its children normally, then clamps its own height between a minimum
 * and a maximum read from XML attributes or set through setMaxHeight. When clamping changes the
 * height, it measures again with that exact height so the children lay out inside it.
 */
package com.pelnoren.chunk.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelnoren.party.R;

/**
 * 说明:设置内容的最小高度和最大高度
 */

public class MinAndMaxHeightFrameLayout extends FrameLayout {

	/**
	 * Both bounds start at -1 when the attribute is absent; a value of 0 or less disables that
	 * bound.
	 */
	private int mMinHeight;

	private int mMaxHeight;

	public MinAndMaxHeightFrameLayout(Context context) {
		this(context, null);
	}

	public MinAndMaxHeightFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MinAndMaxHeightFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMinHeight > 0 || mMaxHeight > 0) {
			boolean needMeasure = false;
			int h = getMeasuredHeight();
			// No positive check is needed here, since a measured height is never below -1.
			if (h < mMinHeight) {
				h = mMinHeight;
				needMeasure = true;
			}
			// The maximum is applied after the minimum, so it wins if they conflict. Example: min
			// 200, max 100 and a natural height of 50 gives 200 and then 100.
			if (mMaxHeight > 0 && h > mMaxHeight) {
				h = mMaxHeight;
				needMeasure = true;
			}
			if (needMeasure) {
				// Measuring a second time with EXACTLY makes the children measure against the
				// clamped height.
				heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
		mMinHeight = -1;
		mMaxHeight = -1;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MinAndMaxHeightFrameLayout);
			if (a != null) {
				mMinHeight = a.getDimensionPixelSize(R.styleable.MinAndMaxHeightFrameLayout_minAndMaxHeightFrameLayout_minHeight, mMinHeight);
				mMaxHeight = a.getDimensionPixelSize(R.styleable.MinAndMaxHeightFrameLayout_minAndMaxHeightFrameLayout_maxHeight, mMaxHeight);
				a.recycle();
			}
		}
	}

	/**
	 * 设置最大高度
	 */
	public void setMaxHeight(int maxHeight) {
		// Relayout runs only when the value changes; a value of 0 or less removes the cap.
		if (mMaxHeight != maxHeight) {
			mMaxHeight = maxHeight;
			requestLayout();
		}
	}
}
