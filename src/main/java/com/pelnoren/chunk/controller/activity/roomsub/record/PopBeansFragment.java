/*
 * Fragment that shows a paged list of bombing records, with a button that offers a choice of
 * multiplier filters (all, or 5, 10, 50, 100 or 520 times). A host feeds results in through
 * setData for a first page or addData for later pages, and reports failures through the failure
 * callbacks. Each result moves the StateFrameLayout to a matching state and updates the adapter's
 * load-more flag. It is also reported to the activity, but only while the page is in view and the
 * activity implements SwipeRefreshCallback.View. setOnRefreshListener must be called before the
 * view is created, because initView hands the callback to the adapter only at that time.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordBombInfo;
import com.pelnoren.chunk.controller.adapter.roomsub.record.PopBeansAdapter;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow.PopChooseTypeEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * Both the filter choice and the list state are held in views that onCreateView builds, so most
 * public methods check for null and do nothing until the view exists.
 */
public class PopBeansFragment extends BaseFragment implements SwipeRefreshCallback.Action,SwipeRefreshCallback.ViewPage2PageCallback {
    private StateFrameLayout mStateFrameLayout;
    private RecyclerView mPullToRefreshRecyclerView;
    private PopBeansAdapter mPopBeansAdapter;

    private TextView popBeansFragment_tv_multiple;
    private ImageView popBeansFragment_iv_multiple;
    private View popBeansFragment_v_multiple;

    /**
     * Measured widths of the filter label and arrow, both 0 until the first layout pass with a
     * non-zero width.
     */
    private int mMultipleTextViewWidth;
    private int mMultipleIconViewWidth;
    /**
     * Toggled by the pager. It gates every report to the parent activity through
     * provideParentCallback.
     */
    private boolean isPageIn = false;

    private PopChooseTypeEntity mChoseType;
    private PopChooseTypeEntity[] mChooseTypeEntity;

    private LoadMoreAdapter.LoadMoreAdapterCallback mOnMoreCallback;
    private PopBeansAndTreasureChestViewPagePagination.OnOptionClickListener mOnOptionClickListener;
    private PopBeansAndTreasureChestViewPagePagination.OnRetryPopBeansAndTreasureChestListener mOnRetryPopBeansAndTreasureChestListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pop_k_beans_layout,container,false);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        mStateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        mPullToRefreshRecyclerView = view.findViewById(R.id.pullToRefreshListView);
        mPopBeansAdapter = new PopBeansAdapter(getActivity());
        // The callback is read only here, so a later setOnRefreshListener call has no effect on an
        // adapter that already exists.
        mPopBeansAdapter.setLoadMoreCallback(mOnMoreCallback);
        mPullToRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mPullToRefreshRecyclerView.setAdapter(mPopBeansAdapter);
        mStateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry switches to state 1, the same state doRefresh uses. The listener is then
                // asked to reload; the 0 passed to it is this fragment's argument to onRetry.
                mStateFrameLayout.setState(1);
                if(mOnRetryPopBeansAndTreasureChestListener != null){
                    mOnRetryPopBeansAndTreasureChestListener.onRetry(0);
                }
            }
        });
        mStateFrameLayout.setState(0);
        popBeansFragment_iv_multiple = view.findViewById(R.id.popBeansFragment_iv_multiple);
        popBeansFragment_tv_multiple = view.findViewById(R.id.popBeansFragment_tv_multiple);
        popBeansFragment_v_multiple = view.findViewById(R.id.popBeansFragment_v_multiple);
        popBeansFragment_tv_multiple.setText(popBeansFragment_tv_multiple.getContext().getString(R.string.pop_multiple_all_times));

        popBeansFragment_v_multiple.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (mOnOptionClickListener != null) {
                    popBeansFragment_iv_multiple.setImageResource(R.drawable.home_btn_recommend_fold);
                    // The sum of label and arrow widths is passed as a width for the option list.
                    // If the click comes before either view has been measured, one or both parts
                    // are still 0.
                    mOnOptionClickListener.onOptionClick(mChooseTypeEntity, popBeansFragment_tv_multiple, mMultipleTextViewWidth + mMultipleIconViewWidth);
                }
            }
        });

        // Waits for a layout that gives the label a real width, then removes itself so the width
        // is captured once. A later change in text length is not measured again.
        popBeansFragment_tv_multiple.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popBeansFragment_tv_multiple.getWidth() > 0) {
                    popBeansFragment_tv_multiple.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mMultipleTextViewWidth = popBeansFragment_tv_multiple.getWidth();
                }
            }
        });
        popBeansFragment_iv_multiple.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (popBeansFragment_iv_multiple.getWidth() > 0) {
                    popBeansFragment_iv_multiple.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mMultipleIconViewWidth = popBeansFragment_iv_multiple.getWidth();
                }
            }
        });
        // The first entry is the "all times" option. setData compares against it to pick the empty
        // layout.
        mChooseTypeEntity = provideChooseEntity(view.getContext());
        mChoseType = mChooseTypeEntity[0];
    }

    /**
     * Each id is the multiplier as a string, with "0" for all times. Only the first entry starts
     * out selected.
     */
    private PopChooseTypeEntity[] provideChooseEntity(Context context) {
        return new PopChooseTypeEntity[]{
                new PopChooseTypeEntity("0", context.getString(R.string.pop_multiple_all_times), true),
                new PopChooseTypeEntity("5", context.getString(R.string.pop_multiple_x_times, 5), false),
                new PopChooseTypeEntity("10", context.getString(R.string.pop_multiple_x_times, 10), false),
                new PopChooseTypeEntity("50", context.getString(R.string.pop_multiple_x_times, 50), false),
                new PopChooseTypeEntity("100",context.getString(R.string.pop_multiple_x_times, 100), false),
                new PopChooseTypeEntity("520", context.getString(R.string.pop_multiple_x_times, 520), false),
        };
    }

    public void setOnRefreshListener(LoadMoreAdapter.LoadMoreAdapterCallback onMoreCallback) {
        this.mOnMoreCallback = onMoreCallback;
    }

    /**
     * Called after the user picks an option. It resets the arrow to its unfolded image, undoing
     * the folded image set on click. A null choice shows the all-times label.
     */
    public void refreshSelectedChooseType(PopChooseTypeEntity choseType) {
        mChoseType = choseType;
        popBeansFragment_tv_multiple.setText(choseType == null ? popBeansFragment_tv_multiple.getContext().getString(R.string.pop_multiple_all_times) : choseType.getName());
        popBeansFragment_iv_multiple.setImageResource(R.drawable.home_btn_recommend_unfold);
    }

    @Override
    public void doRefresh() {
        if(mStateFrameLayout != null){
            mStateFrameLayout.setState(1);
        }
    }

    @Override
    public void doLoadMore() {

    }

    public void setData(ArrayList<RecordBombInfo> data,String popBeansTs,int freshTotal) {
        if(mPullToRefreshRecyclerView == null){
            return;
        }
        // A null or empty first page switches to empty state 4 and turns load-more off. The parent
        // is told the load finished in its first-page form (true) with no more data.
        if (data == null || data.size() == 0) {
            if(mStateFrameLayout != null){
                // This is an identity comparison: the no-filter empty layout is used only when
                // mChoseType is the very object made in initView. Any other value gets the filter
                // layout.
                int emptyLayoutRes = mChoseType == mChooseTypeEntity[0] ? R.layout.empty_k_layout : R.layout.empty_k_filter_layout;
                mStateFrameLayout.setEmptyRes(emptyLayoutRes);
                mStateFrameLayout.setState(4);
            }
            if(mPopBeansAdapter != null){
                mPopBeansAdapter.setLoadMoreCompleted(false);
            }
            SwipeRefreshCallback.View parent = provideParentCallback();
            if(parent != null){
                parent.onReceivedLoadFinish(true,false);
            }
        } else {
            if(mStateFrameLayout != null){
                mStateFrameLayout.setState(3);
            }
            // More pages are assumed when the page is full. For example, freshTotal 20 with 20
            // items enables load more, while 12 items disables it.
            boolean isLoadMoreEnable = freshTotal <= data.size();
            if(mPopBeansAdapter != null){
                mPopBeansAdapter.setData(data,popBeansTs,freshTotal);
                mPopBeansAdapter.setLoadMoreCompleted(isLoadMoreEnable ? true : false);
            }
            SwipeRefreshCallback.View parent = provideParentCallback();
            if(parent != null){
                parent.onReceivedLoadFinish(false,isLoadMoreEnable);
            }
        }
    }

    /**
     * Returns -1 before the view exists or while in state 1. Otherwise it returns the adapter's
     * last time offset, for use as the next page cursor.
     */
    public long getLastOffset() {
        if(mStateFrameLayout != null){
            if(mStateFrameLayout.getCurrentState() != 1 && mPopBeansAdapter != null){
                return mPopBeansAdapter.getLastTimeOffset();
            }
        }
        return -1;
    }

    public void addData(ArrayList<RecordBombInfo> data,int freshTotal) {
        // A later page shorter than freshTotal ends paging. For example, 7 items with freshTotal
        // 20 turns load-more off, while 20 items keeps it on.
        boolean isDataRuntout = data == null || data.size() < freshTotal;
        if(mPopBeansAdapter != null){
            mPopBeansAdapter.addData(data);
            mPopBeansAdapter.setLoadMoreCompleted(isDataRuntout ? false : true);
        }
        SwipeRefreshCallback.View parent = provideParentCallback();
        if(parent != null){
            parent.onReceivedLoadFinish(false,isDataRuntout ? false : true);
        }
    }

    /**
     * A failed first load shows error state 2, and the parent stops its refresh with no load more.
     */
    public void onReceivedPopBeansRecordFailed() {
        if(mStateFrameLayout != null){
            mStateFrameLayout.setState(2);
        }

        SwipeRefreshCallback.View parent = provideParentCallback();
        if(parent != null){
            parent.onReceivedLoadFinish(true,false);
        }
    }

    /**
     * A failed later page keeps load more enabled in both the adapter and the parent, so the user
     * can try again.
     */
    public void onReceivedPopTreasureChestLoadMoreFailed() {
        if(mPopBeansAdapter != null ){
            mPopBeansAdapter.setLoadMoreCompleted(true);
        }
        SwipeRefreshCallback.View parent = provideParentCallback();
        if(parent != null){
            parent.onReceivedLoadFinish(false,true);
        }
    }

    public void setOnRetryPopBeansAndTreasureChestListener(
            PopBeansAndTreasureChestViewPagePagination.OnRetryPopBeansAndTreasureChestListener mOnRetryPopBeansAndTreasureChestListener) {
        this.mOnRetryPopBeansAndTreasureChestListener = mOnRetryPopBeansAndTreasureChestListener;
    }

    /**
     * Resets the state layout to state 0 and hides it entirely, leaving the list hidden with it.
     */
    public void onReceivedPopBeansRecordNoPermission() {
        if(mStateFrameLayout != null){
            mStateFrameLayout.setState(0);
            mStateFrameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the filter button. Clicks are ignored, but the current choice is kept.
     */
    public void setSortButtonEnable(boolean isEnable) {
        if(popBeansFragment_v_multiple != null){
            popBeansFragment_v_multiple.setEnabled(isEnable);
        }
    }

    public void setOnOptionClickListener(PopBeansAndTreasureChestViewPagePagination.OnOptionClickListener onOptionClickListener) {
        this.mOnOptionClickListener = onOptionClickListener;
    }

    @Override
    public void onPageIn() {
        isPageIn = true;
    }

    @Override
    public void onPageOut() {
        isPageIn = false;
    }

    /**
     * When the page comes back into view, this replays the current state to the parent. In state
     * 1, or with no view yet, the parent is told to refresh. In state 3 (data shown), it is told
     * that a later-page load finished without more data. Any other state is reported as a finished
     * first load without more data.
     */
    @Override
    public void resumeLoading() {
        SwipeRefreshCallback.View parent = provideParentCallback();
        if(parent != null){
            int stateValue = mStateFrameLayout == null ? 1 : mStateFrameLayout.getCurrentState();
            if(stateValue == 1){
                parent.onReceivedRefresh();
            }else if(stateValue == 3){
                parent.onReceivedLoadFinish(false,false);
            }else{
                parent.onReceivedLoadFinish(true,false);
            }
        }
    }
    /**
     * Returns null when the page is out of view or the activity lacks the interface, so every
     * caller skips its report in that case.
     */
    private SwipeRefreshCallback.View provideParentCallback(){
        FragmentActivity activity = getActivity();
        if(activity instanceof SwipeRefreshCallback.View && isPageIn){
            return (SwipeRefreshCallback.View) activity;
        }else{
            return null;
        }
    }
}
