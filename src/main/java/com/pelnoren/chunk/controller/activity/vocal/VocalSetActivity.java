/*
 * Shows a paged vertical list of lesson sets. offset marks where the next page starts: 0 means a
 * fresh first page (the first load, refresh or retry), and load-more sets it to the adapter's
 * current item count so the new page is appended. VocalMainData.requestVocalSetList answers
 * through onSuccess and onFail, which branch on offset or on the items already shown to replace or
 * append rows and to toggle refresh and load-more. Tapping an item opens a detail screen for a
 * result, and the returned purchase flag is passed to the adapter.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.config.ErrorCodeConfig;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.vocal.LessonSetRecyclerAdapter;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.model.vocal.LessonListInfo;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.chunk.model.vocal.VocalMainData;
import com.pelnoren.party.R;

import java.util.List;

/**
 * @功能: 练声房合辑列表
 */
public class VocalSetActivity extends BaseActivity implements VocalMainData.IVocalListListener, SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {

    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LessonSetRecyclerAdapter setAdapter;
    /**
     * Start index of the page being requested; for example, with 20 sets shown, load-more asks
     * from 20.
     */
    private int offset = 0;

    private StateFrameLayout stateFrameLayout;

    private VocalMainData mData;

    @Override
    protected void initData() {
        mData = new VocalMainData(this);
        // BaseActivity.onCreate runs initViews before initData, so the views are set up when the
        // request starts.
        requestData();
    }

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.vocal_set_layout);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        enableRefresh(false);
        enableLoadMore(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                offset = 0;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // Continues after the items already in the adapter, so a page is never requested
                // twice while the list grows.
                offset = setAdapter.getItemCount();
                requestData();
            }
        });
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.initCommonTop(R.string.lesson_sets);

        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                offset = 0;
                requestData();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        setAdapter = new LessonSetRecyclerAdapter();
        setAdapter.setOnItemClickListener(this::toDetail);
        recyclerView.setAdapter(setAdapter);
    }


    private void requestData() {
        // Only a first-page request sets state 1 and shows the spinner. Load-more requests leave
        // the list and its state as they are.
        if (offset <= 0) {
            stateFrameLayout.setState(1);
            onReceivedRefresh();
        }
        mData.requestVocalSetList(offset, this);
    }

    @Override
    public void onSuccess(LessonListInfo info) {
        // Makes the list visible again, because a failure with no items hides it.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (info != null) {
            List<LessonsBaseInfo> dataList = info.getLessons();
            // For an appended page, an empty page disables load-more because the end has been
            // reached, and a non-empty page keeps it on. Refresh stays off in both cases.
            if (offset != 0) {//加载数据
                if (CollectionUtils.isEmpty(info.getLessons())) {
                    onReceivedLoadFinish(false, false);
                } else {
                    onReceivedLoadFinish(false, true);
                    setAdapter.addData(dataList);
                }

            } else {
                // For a first page, the adapter is always replaced, even with an empty list, so
                // rows from before a refresh disappear. An empty result sets state 4 and enables
                // pull-to-refresh; a non-empty one sets state 3 and enables load-more.
                if (CollectionUtils.isEmpty(info.getLessons())) {
                    stateFrameLayout.setState(4);
                    onReceivedLoadFinish(true, false);
                    setAdapter.setData(info.getCurrencySymbol(), dataList);
                } else {
                    stateFrameLayout.setState(3);
                    onReceivedLoadFinish(false, true);
                    setAdapter.setData(info.getCurrencySymbol(), dataList);
                }
            }
        }
    }

    @Override
    public void onFail(int errorCode, String errorDesc) {
        // When items are already shown, a failure keeps them, shows a toast only for errors
        // ErrorCodeConfig.hasBaseNetError accepts, and enables load-more again. With no items, it
        // sets state 2, hides the list and enables pull-to-refresh.
        if (setAdapter != null && setAdapter.getItemCount() > 0) {
            if (ErrorCodeConfig.hasBaseNetError(errorCode)) {
                ToastUtils.showText(errorDesc);
            }
            onReceivedLoadFinish(false, true);
        } else {
            stateFrameLayout.setState(2);
            onReceivedLoadFinish(true, false);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips null or incomplete entries and sends a set id or a lesson id to the matching detail
     * screen, the same routing the search screen uses.
     */
    private void toDetail(LessonsBaseInfo info) {
        if (info == null || !info.assertSelfNonNull()) {
            return;
        }
        Intent intent = new Intent();
        if (info.isSetLesson()) {
            intent.setClass(this, VocalSetDetailActivity.class);
            intent.putExtra("VocalSetDetailActivity", info.getLessonSetId());
        } else {
            intent.setClass(this, VocalCourseDetailActivity.class);
            intent.putExtra("course_id", info.getLessonId());
        }
        startActivityForResult(intent, DETAIL_REQUEST_CODE);
    }

    /**
     * Request code that ties detail replies in onActivityResult to toDetail.
     */
    public final int DETAIL_REQUEST_CODE = 100;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && setAdapter != null) {
            int lessonId = data.getIntExtra("course_id", 0);
            boolean isBuy = data.getBooleanExtra("course_buy", false);
            // Matching the id and changing the flags is left to the adapter's own
            // refreshBuyStatus.
            setAdapter.refreshBuyStatus(lessonId, isBuy);
        }
    }

    @Override
    public void onReceivedRefresh() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedLoadFinish(boolean refreshable, boolean loadMoreable) {
        // Stops any running refresh or load before applying both flags.
        swipeRefreshLayout.loadFinish();
        enableRefresh(refreshable);
        enableLoadMore(loadMoreable);
    }

    @Override
    public void enableRefresh(boolean refreshable) {
        swipeRefreshLayout.setCanRefresh(refreshable);

    }

    @Override
    public void enableLoadMore(boolean loadMoreable) {
        swipeRefreshLayout.setCanLoadMore(loadMoreable);
    }

}
