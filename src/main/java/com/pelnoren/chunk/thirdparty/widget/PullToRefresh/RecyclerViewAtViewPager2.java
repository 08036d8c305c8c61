/*
 * Extends the pull-to-refresh recycler view so that it and its parent share touch gestures. On
 * ACTION_DOWN it asks the parent not to intercept. Each move then adds the absolute X and Y travel
 * to running totals until either total reaches the touch slop. At that point the dominant axis is
 * compared with this view's scroll direction: on a match the view keeps the gesture, otherwise the
 * parent may take it. ACTION_UP or ACTION_CANCEL releases the parent and resets the per-gesture
 * fields, which all touch events share.
 */
package com.pelnoren.chunk.thirdparty.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class RecyclerViewAtViewPager2 extends PullToRefreshRecyclerView {

	/**
	 * Starts at 10 px in every constructor and is replaced by the platform's scaled slop whenever
	 * a non-null context is supplied.
	 */
	private float touchSlop;

	/**
	 * Set once the axis of the current gesture has been decided; later moves skip the travel
	 * accounting until the next ACTION_DOWN clears it.
	 */
	private boolean hasProcessedDisallowInterceptTouchEvent;

	// -2.1474836E09F marks "no previous point"
	private float preX = -2.1474836E09F;
	private float preY = -2.1474836E09F;
	/**
	 * Running totals of absolute travel on each axis since ACTION_DOWN or since the last decision.
	 */
	private float processedX;
	private float processedY;

	public RecyclerViewAtViewPager2(Context context) {
        super(context);
		touchSlop = 10;
		init(context);
	}

	public RecyclerViewAtViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = 10;
		init(context);
	}

	public RecyclerViewAtViewPager2(Context context, PullToRefreshBase.Mode mode) {
		super(context, mode);
		touchSlop = 10;
		init(context);
	}

	public RecyclerViewAtViewPager2(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.AnimationStyle style) {
		super(context, mode, style);
		touchSlop = 10;
		init(context);
	}

	private void init(Context context){
		if (null != context) {
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				processedX = 0;
				processedY = 0;
				preX = ev.getX();
				preY = ev.getY();
				getParent().requestDisallowInterceptTouchEvent(true);
				hasProcessedDisallowInterceptTouchEvent = false;
				break;
			case MotionEvent.ACTION_MOVE:

				if(!hasProcessedDisallowInterceptTouchEvent) {

					// Coordinates are truncated to whole pixels before they are summed.
					float currentX = (int) ev.getX();
					float currentY = (int) ev.getY();

					// The sentinel means no earlier point has been recorded, so the first move
					// only stores its position and adds no travel.
					if (preX == -2.1474836E09F) {
						preX = currentX;
					} else {
						processedX += Math.abs(currentX - preX);
					}

					if (preY == -2.1474836E09F) {
						preY = currentY;
					} else {
						processedY += Math.abs(currentY - preY);
					}

					preX = currentX;
					preY = currentY;

					// For example, with a slop of 8, moves of (3,1) and then (6,2) give processedX
					// 9 and processedY 3. X dominates, so a horizontally scrolling view keeps the
					// gesture and a vertical one lets the parent intercept.
					if (processedX >= touchSlop || processedY >= touchSlop) {

						hasProcessedDisallowInterceptTouchEvent = true;

						// When both totals are equal, the vertical branch is taken.
						if (processedX > processedY) {
							getParent().requestDisallowInterceptTouchEvent(getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL);
						} else {
							getParent().requestDisallowInterceptTouchEvent(getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.VERTICAL);
						}

						// The totals and sentinels are reset here, but
						// hasProcessedDisallowInterceptTouchEvent stays true, so no further moves
						// are accounted until the next ACTION_DOWN.
						processedX = 0;
						processedY = 0;
						preX = -2.1474836E09F;
						preY = -2.1474836E09F;

					}

				}
				return super.onTouchEvent(ev);
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				// Lets the parent intercept again for the next gesture and clears all tracking
				// state.
				getParent().requestDisallowInterceptTouchEvent(false);
				hasProcessedDisallowInterceptTouchEvent = false;
				processedX = 0;
				processedY = 0;
				preX = -2.1474836E09F;
				preY = -2.1474836E09F;

				return super.onTouchEvent(ev);
			// Any other action value goes straight to the superclass without touching the tracking
			// state.
			default:
				return super.onTouchEvent(ev);
		}
		// Only ACTION_DOWN reaches this point, after its break.
		return super.onTouchEvent(ev);
	}
}
