package com.pelnoren.chunk.thirdparty.widget.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

import com.pelnoren.chunk.app.base.BaseListView;

/**
 * The app's list view with pull to refresh (from the top) and pull to load more (from the bottom).
 */
public class PullToRefreshListView extends PullToRefreshBase<BaseListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseListView createRefreshableView(Context context, AttributeSet attrs) {
		BaseListView listView = new BaseListView(context);
		listView.setId(android.R.id.list);
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return AbsListViewState.isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return AbsListViewState.isLastItemVisible(getRefreshableView());
	}

	/**
	 * Whether a list (or grid) shows its first or last item completely.
	 */
	static final class AbsListViewState {
		static boolean isFirstItemVisible(android.widget.AbsListView view) {
			if (view.getCount() == 0) {
				return true;
			}
			if (view.getFirstVisiblePosition() == 0) {
				View first = view.getChildAt(0);
				return first != null && first.getTop() >= view.getPaddingTop();
			}
			return false;
		}

		static boolean isLastItemVisible(android.widget.AbsListView view) {
			int count = view.getCount();
			if (count == 0) {
				return true;
			}
			if (view.getLastVisiblePosition() == count - 1) {
				View last = view.getChildAt(view.getChildCount() - 1);
				return last != null && last.getBottom() <= view.getHeight() - view.getPaddingBottom();
			}
			return false;
		}
	}
}
