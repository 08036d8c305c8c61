package com.pelnoren.chunk.app.widget.recycler.refresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnoren.party.R;

/**
 * Pull-to-refresh layout that also loads more: when its list is scrolled near its end it calls
 * onLoadMore of the listener, once, until loadFinish or loadMoreFinish says the page came in.
 * The list is its RecyclerView child, or one given with bindRecycleViewFormExt.
 */
public class SwipeRefreshSmartMoreLayout extends SwipeRefreshLayout {

    public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
        void onLoadMore();
    }

    /**
     * A load-more callback that LoadMoreAdapter takes as its own.
     */
    public interface LoadMoreCallback extends LoadMoreAdapter.LoadMoreAdapterCallback {
    }

    private OnRefreshListener mOnRefreshListener;
    private boolean mCanLoadMore = true;
    private boolean mIsLoadingMore;
    private RecyclerView mBoundRecyclerView;
    private final RecyclerViewLoadMoreUtil mLoadMoreUtil = new RecyclerViewLoadMoreUtil();
    private final RecyclerViewLoadMoreUtil.OnLoadMoreListener mOnLoadMoreListener = new RecyclerViewLoadMoreUtil.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // A refresh in progress, or a page still coming in, is waited for.
            if (mCanLoadMore && !mIsLoadingMore && !isRefreshing() && mOnRefreshListener != null) {
                mIsLoadingMore = true;
                mOnRefreshListener.onLoadMore();
            }
        }
    };

    public SwipeRefreshSmartMoreLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshSmartMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshSmartMoreLayout);
        if (array.hasValue(R.styleable.SwipeRefreshSmartMoreLayout_swipeRefreshSmartMoreLayout_backgroundColor)) {
            setProgressBackgroundColorSchemeColor(array.getColor(R.styleable.SwipeRefreshSmartMoreLayout_swipeRefreshSmartMoreLayout_backgroundColor, 0));
        }
        array.recycle();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
        super.setOnRefreshListener(listener);
    }

    public void setCanRefresh(boolean canRefresh) {
        setEnabled(canRefresh);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public boolean getCanLoadMore() {
        return mCanLoadMore;
    }

    /**
     * Ends the refresh and the loading of more.
     */
    public void loadFinish() {
        setRefreshing(false);
        mIsLoadingMore = false;
    }

    /**
     * Ends the loading of more only.
     */
    public void loadMoreFinish() {
        mIsLoadingMore = false;
    }

    /**
     * Watches a list that is not a direct child of this layout for loading more.
     */
    public void bindRecycleViewFormExt(RecyclerView recyclerView, boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
        bindRecyclerView(recyclerView);
    }

    private void bindRecyclerView(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView == mBoundRecyclerView) {
            return;
        }
        if (mBoundRecyclerView != null) {
            mLoadMoreUtil.unBindRecyclerView(mBoundRecyclerView);
        }
        mBoundRecyclerView = recyclerView;
        mLoadMoreUtil.bindRecyclerView(recyclerView, mOnLoadMoreListener);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mBoundRecyclerView == null && child instanceof RecyclerView) {
            bindRecyclerView((RecyclerView) child);
        }
    }
}
