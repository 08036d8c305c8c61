/*
 * Shows a paged, two-column grid of lessons loaded through VocalMainData.requestUserVocal and
 * opens a detail screen when one is tapped. initData creates the data source and asks for the
 * first page. Pull-to-refresh and retry reload from offset 0, and load-more asks from the current
 * item count. Each response sets the StateFrameLayout state, the list's visibility and the refresh
 * and load-more switches through onReceivedLoadFinish, which also ends the layout's loading
 * indicator. Set lessons and single courses open different activities with different extra keys.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.vocal.UserVocalAdapter;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.model.vocal.LessonListInfo;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.chunk.model.vocal.VocalMainData;
import com.pelnoren.party.R;

public class UserVocalActivity extends BaseActivity implements SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {

	private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
	private StateFrameLayout stateFrameLayout;
	private TopView topView;
	private RecyclerView ptrRecyclerView;
	private UserVocalAdapter mAdapter;
	private VocalMainData vocalMainData;

	@Override
	protected void receiveParam() {

	}

	@Override
	protected void initData() {
		vocalMainData = new VocalMainData(this);
		// requestData uses stateFrameLayout and the swipe layout, so initViews must have run
		// before this.
		requestData(0);
	}

	@Override
	protected void initViews() {
		StatusBarUtil.setStatusBarMode(this, R.color.white);
		setContentView(R.layout.activity_user_vocal);
		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		// Refresh and load-more stay off until the first response turns on the switch that fits
		// its outcome.
		enableRefresh(false);
		enableLoadMore(false);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				requestData(0);
			}

			@Override
			public void onLoadMore() {
				if (mAdapter != null) {
					// The offset is the number of items already shown; for example, with 20 items
					// the next request starts at offset 20. It is skipped while the adapter is not
					// yet created.
					requestData(mAdapter.getItemCount());
				}
			}
		});
		stateFrameLayout = findViewById(R.id.stateFrameLayout);
		stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				requestData(0);
			}
		});
		topView = findViewById(R.id.topView);
		topView.initCommonTop(R.string.user_vocal_already_buy);
		ptrRecyclerView = findViewById(R.id.ptrRecyclerView);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		ptrRecyclerView.setLayoutManager(gridLayoutManager);
		// A 10 dp gap is converted to pixels for the current screen density before being passed to
		// the decoration.
		int space = DipPxConversion.dip2px(this, 10);
		ptrRecyclerView.addItemDecoration(new VocalItemDecoration(false, 2, 0, space));
		mAdapter = new UserVocalAdapter(this);
		mAdapter.setVocalListener(this::onClickToDetail);
		ptrRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void enableRefresh(boolean enabled) {
		swipeRefreshLayout.setCanRefresh(enabled);
	}

	@Override
	public void enableLoadMore(boolean enabled) {
		swipeRefreshLayout.setCanLoadMore(enabled);
	}

	@Override
	public void onReceivedRefresh() {
		swipeRefreshLayout.setRefreshing(true);
	}

	@Override
	public void onReceivedLoadFinish(boolean enableRefresh, boolean enableLoadMore) {
		swipeRefreshLayout.loadFinish();
		enableRefresh(enableRefresh);
		enableLoadMore(enableLoadMore);
	}

	/**
	 * Null data, or data that fails assertSelfNonNull, is ignored. A set lesson opens
	 * VocalSetDetailActivity with its set id under the key "VocalSetDetailActivity". Any other
	 * lesson opens VocalCourseDetailActivity with its lesson id under "course_id".
	 */
	void onClickToDetail(LessonsBaseInfo data) {
		if (data != null && data.assertSelfNonNull()) {
			Intent intent = new Intent();
			if (data.isSetLesson()) {
				intent.setClass(this, VocalSetDetailActivity.class);
				intent.putExtra("VocalSetDetailActivity", data.getLessonSetId());
			} else {
				intent.setClass(this, VocalCourseDetailActivity.class);
				intent.putExtra("course_id", data.getLessonId());
			}
			startActivity(intent);
		}
	}

	private void requestData(final int offset) {
		// Only a first-page request sets state 1 and shows the refresh spinner; load-more requests
		// keep the current screen.
		if (offset <= 0) {
			stateFrameLayout.setState(1);
			onReceivedRefresh();
		}
		vocalMainData.requestUserVocal(offset, new VocalMainData.IUserVocalListener() {
			@Override
			public void onSuccess(LessonListInfo lessonListInfo) {
				// For the first page, an empty result sets state 4 and the "no vocal" text, hides
				// the list, allows refresh and turns off load-more. A non-empty result sets state
				// 3, shows the list, turns on load-more and replaces the adapter's data along with
				// the currency symbol.
				if (offset == 0) {
					if (CollectionUtils.isEmpty(lessonListInfo.getLessons())) {
						stateFrameLayout.setState(4);
						View emptyView = stateFrameLayout.findViewById(R.id.empty_text);
						if (emptyView instanceof TextView) {
							((TextView) emptyView).setText(emptyView.getContext().getString(R.string.user_no_vocal));
						}
						ptrRecyclerView.setVisibility(View.GONE);
						onReceivedLoadFinish(true, false);
					} else {
						stateFrameLayout.setState(3);
						ptrRecyclerView.setVisibility(View.VISIBLE);
						onReceivedLoadFinish(false, true);
						mAdapter.setData(lessonListInfo.getCurrencySymbol(), lessonListInfo.getLessons());
					}
				} else {
					// For a later page, an empty result turns off both refresh and load-more,
					// since no more items came back; otherwise the items are appended and
					// load-more stays on.
					if (CollectionUtils.isEmpty(lessonListInfo.getLessons())) {
						onReceivedLoadFinish(false, false);
					} else {
						onReceivedLoadFinish(false, true);
						mAdapter.addData(lessonListInfo.getLessons());
					}
				}
			}

			@Override
			public void onFail(int code, String reason) {
				// With nothing shown, refresh is turned on and load-more off. A base network error
				// hides the list and sets state 2, and any other error sets state 4. If items are
				// already shown, they stay and load-more stays on so the page can be asked for
				// again.
				if (mAdapter != null && mAdapter.getItemCount() < 1) {
					onReceivedLoadFinish(true, false);
					if (ErrorCodeConfig.hasBaseNetError(code)) {
						ptrRecyclerView.setVisibility(View.GONE);
						stateFrameLayout.setState(2);
					} else {
						stateFrameLayout.setState(4);
					}
				} else {
					onReceivedLoadFinish(false, true);
				}
			}
		});
	}
}
