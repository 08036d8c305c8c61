/*
 * Lists lessons in a two-column grid, loading pages through VocalMainData. Offset 0 reloads from
 * the start, and load-more passes the current item count as the offset. Each response sets the
 * StateFrameLayout state and decides which of refresh and load-more the
 * SwipeRefreshSmartMoreLayout allows. Tapping an item opens the set or single-course detail page,
 * and the course_buy flag returned from it updates the bought state of the matching items.
 */
package com.pelnoren.chunk.controller.activity.vocal;

import android.app.Activity;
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
import com.pelnoren.chunk.controller.adapter.vocal.BaseVocalRecyclerViewAdapter;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.model.vocal.LessonListInfo;
import com.pelnoren.chunk.model.vocal.LessonsBaseInfo;
import com.pelnoren.chunk.model.vocal.VocalMainData;
import com.pelnoren.party.R;

/**
 * 声音库
 */
public class VocalLibraryActivity extends BaseActivity implements SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View{
    /**
     * Request code shared by both detail pages; onActivityResult reacts only to this code.
     */
    private final int VOCAL_DETAIL_REQUEST_CODE = 100;

    private RecyclerView ptrRecyclerView;
    private TopView topView;
    private BaseVocalRecyclerViewAdapter mAdapter;
    private StateFrameLayout stateFrameLayout;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private VocalMainData vocalMainData;
    @Override
    protected void initData() {
        vocalMainData = new VocalMainData(this);
        // requestData uses stateFrameLayout and the refresh layout, so it relies on initViews
        // having run first.
        requestData(0);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_vocal_library);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Refresh and load-more start disabled; onReceivedLoadFinish turns them on as each
        // response allows.
        enableRefresh(false);
        enableLoadMore(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestData(0);
            }

            @Override
            public void onLoadMore() {
                if(mAdapter!=null) {
                    // The item count doubles as the offset for the next page; for example, with 20
                    // items shown the next request starts at offset 20.
                    requestData(mAdapter.getItemCount());
                }
            }
        });
        topView = (TopView) findViewById(R.id.topView);
        topView.initCommonTop(R.string.vocal_library);
        ptrRecyclerView = (RecyclerView) findViewById(R.id.ptrRecyclerView);
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                requestData(0);
            }
        });

        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        ptrRecyclerView.setLayoutManager(layoutManager);
        int vMargin = DipPxConversion.dip2px(this,10);
        // A horizontal margin of 0 leaves all left and right offsets at 0, so only the 10dp top
        // spacing applies.
        ptrRecyclerView.addItemDecoration(new VocalItemDecoration(false,2,0, vMargin));
        mAdapter = new BaseVocalRecyclerViewAdapter(this);
        mAdapter.setVocalListener(this::onClickToDetail);
        ptrRecyclerView.setAdapter(mAdapter);
    }
    private void requestData(final int offset) {
        // Only a first-page request switches the state view to 1 and shows the refresh spinner;
        // load-more keeps the list visible.
        if(offset <= 0){
            stateFrameLayout.setState(1);
            onReceivedRefresh();
        }
        vocalMainData.requestVocalLibrary(offset, new VocalMainData.IVocalLibraryListener() {
            @Override
            public void onSuccess(LessonListInfo info) {
                // A first page replaces the list through setData, and a later page appends through
                // addData.
                if(offset == 0){
                    // An empty first page leaves refresh on and load-more off, swaps the empty
                    // text for user_no_vocal and hides the list.
                    if(CollectionUtils.isEmpty(info.getLessons())){
                        onReceivedLoadFinish(true, false);
                        stateFrameLayout.setState(4);
                        View empty = stateFrameLayout.findViewById(R.id.empty_text);
                        if (empty instanceof TextView) {
                            ((TextView)empty).setText(empty.getContext().getString(R.string.user_no_vocal));
                        }
                        ptrRecyclerView.setVisibility(View.GONE);
                    }else {
                        onReceivedLoadFinish(false, true);
                        stateFrameLayout.setState(3);
                        ptrRecyclerView.setVisibility(View.VISIBLE);
                        mAdapter.setData(info.getCurrencySymbol(),info.getLessons());
                    }
                }else{
                    // An empty later page ends paging and also disables refresh; a non-empty one
                    // keeps load-more on.
                    if (CollectionUtils.isEmpty(info.getLessons())) {
                        onReceivedLoadFinish(false, false);
                    } else {
                        onReceivedLoadFinish(false, true);
                        mAdapter.addData(info.getLessons());
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Failure with an empty list shows the network-error state for base network
                // codes and the empty state otherwise, and leaves just refresh enabled; with items
                // present the list is kept and load-more stays on.
                if(mAdapter != null && mAdapter.getItemCount() < 1){
                    if(ErrorCodeConfig.hasBaseNetError(code)){
                        stateFrameLayout.setState(2);
                        ptrRecyclerView.setVisibility(View.GONE);
                    }else {
                        stateFrameLayout.setState(4);
                        ptrRecyclerView.setVisibility(View.GONE);
                    }
                    onReceivedLoadFinish(true, false);
                }else{
                    onReceivedLoadFinish(false, true);
                }
            }
        });
    }

    /**
     * Items failing assertSelfNonNull are ignored. A set opens VocalSetDetailActivity with the set
     * id under the "VocalSetDetailActivity" key; any other lesson opens VocalCourseDetailActivity
     * with its lesson id as "course_id", the key that page reads.
     */
    void onClickToDetail(LessonsBaseInfo info) {
        if (info==null || !info.assertSelfNonNull()) {
            return;
        }
        Intent intent = new Intent();
        if (info.isSetLesson()) {
            intent.setClass(this, VocalSetDetailActivity.class);
            intent.putExtra("VocalSetDetailActivity", info.getLessonSetId());
        }else {
            intent.setClass(this, VocalCourseDetailActivity.class);
            intent.putExtra("course_id", info.getLessonId());
        }
        startActivityForResult(intent, VOCAL_DETAIL_REQUEST_CODE);
    }

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is checked for null before its extras are read; a missing course_id reads as 0 and
        // a missing course_buy as false.
        if (requestCode==VOCAL_DETAIL_REQUEST_CODE&&Activity.RESULT_OK == resultCode && data!=null) {
            int course_id = data.getIntExtra("course_id", 0);
            boolean isBuy = data.getBooleanExtra("course_buy", false);
            refreshData(course_id, isBuy);
        }
    }

    /**
     * Compares courseId with the set id for set items and the lesson id for others, and flips
     * isBuy on every match whose flag differs, so duplicates are all updated. For example,
     * courseId 12 with isBuy true marks an item with lesson id 12 and isBuy false as bought. The
     * adapter is notified once, and only if something changed.
     */
    public void refreshData(int courseId, boolean isBuy) {
        if (mAdapter == null) {
            return;
        }
        int itemCount = mAdapter.getItemCount();
        if (itemCount>0) {
            LessonsBaseInfo info;
            int id;
            boolean isNotify = false;
            for (int i=0; i<itemCount; i++) {
                info = mAdapter.getItem(i);
                if (info != null) {
                    id = info.isSetLesson() ? info.getLessonSetId() : info.getLessonId();
                    if (id == courseId &&   info.isBuy()!=isBuy) {
                        isNotify = true;
                        info.setBuy(isBuy);
                    }
                }
            }
            if (isNotify) {
                // Passes the full item count to the adapter's own notify method once after the
                // loop, not once per change.
                mAdapter.notify(itemCount);
            }
        }
    }

    @Override
    public void onReceivedRefresh() {
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedLoadFinish(boolean canRefresh, boolean canLoadMore) {
        // loadFinish ends the running refresh or load-more before the new refresh and load-more
        // settings are applied.
        swipeRefreshLayout.loadFinish();
        enableRefresh(canRefresh);
        enableLoadMore(canLoadMore);
    }


    @Override
    public void enableRefresh(boolean enableRefresh) {
        swipeRefreshLayout.setCanRefresh(enableRefresh);
    }


    @Override
    public void enableLoadMore(boolean enableLoadMore) {
        swipeRefreshLayout.setCanLoadMore(enableLoadMore);
    }

}
