/*
 * Base class for ranking-style list pages built from one layout that holds a state layout, a swipe
 * refresh wrapper and a RecyclerView. onViewCreated runs initView. initView finds the views and
 * asks the subclass for the adapter and layout manager. It then marks the view as created, calls
 * onRequestFragmentCreateHttp, and only after that applies canRefresh and canLoadMore. Swipe
 * gestures reach onRefreshPullImp with true for refresh and false for load-more. Each resume first
 * calls provideCurrentLoadingState so a subclass can report a load that is still running.
 */
package com.pelnoren.chunk.controller.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.party.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 通用刷新
 */
public abstract class BaseRankListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_common_refresh_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that override initView must call through to it, because it attaches their
        // adapter and starts their first request.
        initView();
    }

    /**
     * 正在加载类型
     */
    @IntDef({LoadingType.Refresh, LoadingType.Pull_From_End})
    @Retention(RetentionPolicy.SOURCE)
    protected @interface LoadingType {
        /**
         * 刷新
         */
        int Refresh = 1;
        /**
         * 上拉加载
         */
        int Pull_From_End = 2;
    }

    /**
     * These fields stay null until initView runs, so provideStateFrameLayout and the helpers that
     * use these fields need the view to exist first.
     */
    protected NestedStateFrameLayout mStateFrameLayout;
    private SwipeRefreshSmartMoreLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * 当前fragment是否已经初始化视图
     */
    protected boolean isFragmentCreate = false;

    /**
     * The adapter is attached before onRequestFragmentCreateHttp so results have somewhere to go,
     * and the refresh and load-more switches are applied after the request starts.
     */
    protected void initView() {
        mStateFrameLayout = (NestedStateFrameLayout) findViewById(R.id.commonRefreshList_sfl_stateFrameLayout);
        // Installs the default retry listener; a subclass can replace it in
        // onRequestFragmentCreateHttp, which runs later in this method.
        mStateFrameLayout.setFailedPageClickedListener(provideOnRetryListener());
        mSwipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        rlTotal = findViewById(R.id.rlTotal);
        tvCount = (BaseTextView) findViewById(R.id.count_tv);
        mSwipeRefreshLayout.setOnRefreshListener(provideOnRefreshListener());
        mRecyclerView.setLayoutManager(provideRecyclerViewLayoutManager());
        mRecyclerView.setAdapter(provideRecyclerViewAdapter());
        // Without an item animator, replacing the data shows the new rows with no change
        // animations.
        mRecyclerView.setItemAnimator(null);

        //视图已经初始化
        isFragmentCreate = true;
        onRequestFragmentCreateHttp();

        //是否可以刷新
        mSwipeRefreshLayout.setCanRefresh(canRefresh());

        //是否可以加载更多
        mSwipeRefreshLayout.setCanLoadMore(canLoadMore());
    }

    /**
     * isFragmentCreate is true from the moment initView starts the first request until onDestroy
     * clears it.
     */
    @Override
    public void onDestroy() {
        //fragment已经销毁
        isFragmentCreate = false;
        super.onDestroy();
    }

    /**
     * The loading state is reported before super.onResume, so a subclass that checks its lifecycle
     * here sees STARTED, not RESUMED.
     */
    @Override
    public void onResume() {
        //如果正在加载，通知一下activity显示loading框
        provideCurrentLoadingState();
        super.onResume();
    }

    /**
     * 提供当前加载状态
     * 如果当前正在加载显示loading，非加载状态不能显示loading
     */
    public abstract void provideCurrentLoadingState();

    /**
     * 非刷新时请求数据时，如果需要显示loading放在此方法中
     */
    public void onShowRequestLoading(@LoadingType int loadingType) {
        //刷新则直接显示loading动画
        if (LoadingType.Refresh == loadingType) {
            // Only LoadingType.Refresh shows the swipe spinner; Pull_From_End and any other value
            // do nothing.
            showRefreshLoading();
            return;
        }
    }

    /**
     * 是否可以刷新
     */
    protected boolean canRefresh() {
        // Defaults let subclasses opt out; the value is read once, at the end of initView.
        return true;
    }

    /**
     * 是否可以加载更多
     */
    protected boolean canLoadMore() {
        return true;
    }

    /**
     * 点击重试监听
     */
    protected NestedStateFrameLayout.StateClickedListener provideOnRetryListener() {
        // Retry taps go to onRetryClickImp, which does nothing unless a subclass overrides it.
        return this::onRetryClickImp;
    }

    /**
     * 重新请求数据
     */
    protected void onRetryClickImp() {

    }

    /**
     * 设置rv的adapter
     */
    @NonNull
    protected abstract RecyclerView.Adapter<? extends RecyclerView.ViewHolder> provideRecyclerViewAdapter();

    /**
     * 为recyclerview增加ItemDecoration
     *
     * @param itemDecoration
     */
    protected void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        mRecyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 获取recycler
     */
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * 视图初始化之后调用该方法
     */
    protected abstract void onRequestFragmentCreateHttp();

    /**
     * 刷新加载监听
     */
    protected SwipeRefreshSmartMoreLayout.OnRefreshListener provideOnRefreshListener() {
        return new SwipeRefreshSmartMoreLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                onRefreshPullImp(true);
            }

            @Override
            public void onLoadMore() {
                onRefreshPullImp(false);
            }
        };
    }

    protected SwipeRefreshSmartMoreLayout getSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }


    protected BaseTextView tvCount;
    protected View rlTotal;

    /**
     * 结束刷新或者加载更多的结果
     */
    protected void refreshFinish() {
        mSwipeRefreshLayout.loadFinish();
    }

    /**
     * 显示加载数据wheel
     */
    protected void showRefreshLoading() {
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * 刷新列表实现方法
     *
     * @param isRefresh true：刷新，false：加载更多
     */
    public void onRefreshPullImp(boolean isRefresh) {

    }

    /**
     * 获取StateFrameLayout
     */
    protected final NestedStateFrameLayout provideStateFrameLayout() {
        return mStateFrameLayout;
    }

    /**
     * 设置recycler的LayoutManager
     */
    protected RecyclerView.LayoutManager provideRecyclerViewLayoutManager() {
        // The default is a vertical, non-reversed list. It takes mRecyclerView's context, so it
        // works only after initView has found the RecyclerView.
        return new LinearLayoutManager(mRecyclerView.getContext(), LinearLayoutManager.VERTICAL, false);

    }

    /**
     * 设置空页面ui
     *
     * @param resId     ui图片资源
     * @param tipResId  提示文案
     */
    protected void setStateFrameLayoutEmptyView(@DrawableRes int resId, @StringRes int tipResId) {
        // Missing emptyImg or tvEmpty views are skipped; the tip text is resolved from tipResId
        // through the view's resources.
        NestedStateFrameLayout stateFrameLayout = provideStateFrameLayout();
        if (stateFrameLayout != null) {
            ImageView emptyImg = (ImageView) stateFrameLayout.findViewById(R.id.emptyImg);
            if (emptyImg != null) {
                emptyImg.setImageResource(resId);
            }
            TextView tvEmpty = (TextView) stateFrameLayout.findViewById(R.id.tvEmpty);
            if (tvEmpty != null) {
                tvEmpty.setText(tvEmpty.getResources().getString(tipResId));
            }
        }
    }


}
