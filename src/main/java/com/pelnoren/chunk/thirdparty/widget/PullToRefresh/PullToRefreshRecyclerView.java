package com.pelnoren.chunk.thirdparty.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView with pull to refresh (from the start) and pull to load more (from the end).
 */
public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

	/**
	 * See {@link #setFixSizeChangedShake(boolean)}.
	 */
	private boolean mFixSizeChangedShake;

	public PullToRefreshRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshRecyclerView(Context context, Mode mode) {
		super(context, mode);
	}

	public PullToRefreshRecyclerView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
	}

	@Override
	protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		RecyclerView recyclerView = new RecyclerView(context);
		recyclerView.setId(android.R.id.list);
		return recyclerView;
	}

	/**
	 * When set, a list that gets shorter (a keyboard opening under a chat) scrolls by the height
	 * it lost, so the content at its bottom stays where it was instead of jumping.
	 */
	public void setFixSizeChangedShake(boolean fix) {
		mFixSizeChangedShake = fix;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mFixSizeChangedShake && oldh > 0 && h < oldh) {
			final int lost = oldh - h;
			final RecyclerView recyclerView = getRefreshableView();
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					recyclerView.scrollBy(0, lost);
				}
			});
		}
	}

	@Override
	public Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		RecyclerView view = getRefreshableView();
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL
				? !view.canScrollVertically(-1) : !view.canScrollHorizontally(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		RecyclerView view = getRefreshableView();
		return getPullToRefreshScrollDirection() == Orientation.VERTICAL
				? !view.canScrollVertically(1) : !view.canScrollHorizontally(1);
	}
}
