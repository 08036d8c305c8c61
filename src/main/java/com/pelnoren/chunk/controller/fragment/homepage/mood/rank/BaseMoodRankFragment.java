/*
 * Shows a mood ranking list in a two-column grid under a collapsing app bar, handing clicks, data
 * requests and region changes to a presenter and sending region changes on to a registered
 * listener. The status layout is set to state 1 before a request, then to 3 or 4 when data arrives
 * non-empty or empty, or to 2 when a request fails and the list is empty. A parent fragment that
 * implements IRefreshChildCallback is told when loading starts and ends. The app bar offset is
 * tracked so cachePosition can save it with the first visible item and its top edge, and
 * onReceivedScrollToPosition restores both, waiting for a layout pass if needed.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankAdapter;
import com.pelnoren.chunk.controller.fragment.IFragmentPagerStatus;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.mood.rank.MoodRankBannerChildEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankListEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.party.R;

import java.util.List;

public class BaseMoodRankFragment extends BaseMVPFrameFragment2<BaseMoodRankFragmentContract.IPresenter, BaseMoodRankFragmentContract.IModel> implements BaseMoodRankFragmentContract.IView, IFragmentPagerStatus {

    private IMoodRankListener mMoodRankListener;
    private MoodRankAdapter mMoodRankAdapter;

    private NestedStateFrameLayout nestedStateFrameLayout;
    private AppBarLayout appBarLayout;
    private RecyclerView refreshableView;
    /**
     * Latest vertical offset reported by the app bar listener; cachePosition saves it as
     * appBarScrollY so the collapsed state can be restored later.
     */
    private int mAppBarVerticalOffset = 0;

    @Override
    protected BaseMoodRankFragmentContract.IPresenter providePresenter() {
        return new BaseMoodRankFragmentPresenter();
    }

    @Override
    protected BaseMoodRankFragmentContract.IModel provideModel() {
        return new BaseMoodRankFragmentModel();
    }

    //通知父页面加载中
    private void notifyParentFragmentShowLoading() {
        Fragment fragment = getParentFragment();
        // Parents that do not implement IRefreshChildCallback are not notified at all.
        if (fragment instanceof IRefreshChildCallback) {
            ((IRefreshChildCallback) fragment).showRefreshLoading(true);
        }
    }

    //通知父页面加载结束
    private void notifyParentFragmentLoadFinish() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof IRefreshChildCallback) {
            ((IRefreshChildCallback) fragment).loadFinish();
        }
    }

    @Override
    protected void onInitViews(View parentView) {
        BaseTextView tvRankDesc = parentView.findViewById(R.id.tvRankDesc);
        tvRankDesc.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                mPresenter.showMoodRankDesc();
            }
        });
        nestedStateFrameLayout = parentView.findViewById(R.id.nestedStateFrameLayout);
        // Retry from the failed page: switch back to state 1, which isInitLoading reports as
        // loading, request again with from 0 and show the parent's loading indicator.
        nestedStateFrameLayout.setFailedPageClickedListener(() -> {
            nestedStateFrameLayout.setState(1);
            mPresenter.requestMoodRankList(0, 0);
            notifyParentFragmentShowLoading();
        });
        appBarLayout = parentView.findViewById(R.id.app_bar);
        // Only records the offset; nothing reads it until cachePosition runs.
        AppBarLayout.OnOffsetChangedListener listener = (appBarLayout, verticalOffset) -> {
            if (mAppBarVerticalOffset != verticalOffset) {
                mAppBarVerticalOffset = verticalOffset;
            }
        };
        appBarLayout.addOnOffsetChangedListener(listener);

        refreshableView = parentView.findViewById(R.id.recyclerView);
        FragmentActivity context = getActivity();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        // MoodRankListEntity items use their own span, and every other item fills both columns.
        // The lookup reads mMoodRankAdapter, which is assigned a few lines later, so it relies on
        // spans being queried only at layout time, after the adapter is set.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                Object object = mMoodRankAdapter.getItem(position);
                if (object instanceof MoodRankListEntity) {
                    return ((MoodRankListEntity) object).getSpan();
                } else {
                    return 2;
                }
            }
        });
        refreshableView.setLayoutManager(gridLayoutManager);
        // A 15dp horizontal gap in pixels, which ItemDecoration shares across the two columns; the
        // vertical space passed is 0.
        int space = DipPxConversion.dip2px(15f);
        mMoodRankAdapter = new MoodRankAdapter(context);
        mMoodRankAdapter.setMoodRankListener(new MoodRankAdapter.IMoodRankListener() {
            @Override
            public void onClickMood(MoodRankListEntity moodRankListEntity) {
                mPresenter.openMoodDetailPage(moodRankListEntity);
            }

            @Override
            public void onClickBanner(MoodRankBannerChildEntity moodRankBannerChildEntity) {
                mPresenter.onOpenBanner(moodRankBannerChildEntity);
            }
        });
        // Outer margins are on and the span count matches the grid's 2, so the column maths in
        // ItemDecoration lines up with the layout manager.
        refreshableView.addItemDecoration(new ItemDecoration(true, 2, space, 0, mMoodRankAdapter));
        refreshableView.setAdapter(mMoodRankAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending layout listener so a deferred scroll restore cannot run against a
        // destroyed view.
        clearWaitingScrollToPositionLayoutListener();
    }

    /**
     * Adds spacing only to MoodRankListEntity items whose virtual position type is 1, working out
     * the column from the entity's virtual position rather than from the adapter position, so
     * banners or other full-width rows do not shift the column count.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration {

        private final MoodRankAdapter adapter;
        private final int mHMargin;
        private final int mVMargin;
        private final int mSpanCount;
        private final boolean hasLeftRightMargin;

        public ItemDecoration(boolean hasLeftRightMargin, int spanCount, int horizontalSpace, int verticalSpace, MoodRankAdapter adapter) {
            this.hasLeftRightMargin = hasLeftRightMargin;
            mSpanCount = spanCount;
            mHMargin = horizontalSpace;
            mVMargin = verticalSpace;
            this.adapter = adapter;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int index = parent.getChildAdapterPosition(view);
            // With no adapter or no item at this position, the offsets stay as the superclass left
            // them, which is zero.
            if (null == adapter) {
                return;
            }
            Object object = adapter.getItem(index);
            if (null == object) {
                return;
            }
            if (object instanceof MoodRankListEntity) {
                MoodRankListEntity moodRankListEntity = (MoodRankListEntity) object;
                if (moodRankListEntity.getVirtualPositionType() == 1) {
                    int virtualPosition = moodRankListEntity.getVirtualPosition();
                    // A virtual position of 1 or more is shifted down by one so that the first
                    // item lands in column 0; a position of 0 stays 0.
                    int column = virtualPosition >= 1 ? virtualPosition - 1 : virtualPosition;
                    outRect.top = mVMargin;
                    column = column % mSpanCount;
                    if (hasLeftRightMargin) {
                        // Example with 2 spans and a 30px margin: column 0 gets left 30 and right
                        // 15, column 1 gets left 15 and right 30, so both outer edges get the full
                        // margin and the inner gap totals 30.
                        outRect.left = mHMargin - column * mHMargin / mSpanCount;
                        outRect.right = (column + 1) * mHMargin / mSpanCount;
                    } else {
                        // Without outer margins, with 2 spans and 30px: column 0 gets left 0 and
                        // right 15, column 1 gets left 15 and right 0, giving only a 30px gap
                        // between the columns.
                        outRect.left = column * mHMargin / mSpanCount;
                        outRect.right = mHMargin - (column + 1) * mHMargin / mSpanCount;
                    }

                }
            }
        }
    }

    /**
     * Returns this so the listener can be set in a chain when the fragment is created.
     */
    public BaseMoodRankFragment setListener(IMoodRankListener listener) {
        mMoodRankListener = listener;
        return this;
    }

    public interface IMoodRankListener {
        void onReceivedRegionChangedFromChild(MoodRankRegionEntity moodRankRegionEntity);
    }

    /**
     * When hasReQuestData is true, clears the list, enters state 1 and shows the parent's loading
     * indicator before asking the presenter to switch region; otherwise only the region change is
     * passed on.
     */
    public void requestRegionData(MoodRankRegionEntity moodRankRegionEntity, boolean hasReQuestData) {
        if (hasReQuestData) {
            mMoodRankAdapter.setData(null);
            nestedStateFrameLayout.setState(1);
            notifyParentFragmentShowLoading();
        }
        mPresenter.changeMoodRankRegion(moodRankRegionEntity);
    }

    @Override
    public void onReceivedMoodRankSuccess(List<Object> data, String type) {
        // Load-more is marked as not completed on success and as completed on failure.
        mMoodRankAdapter.setLoadMoreCompleted(false);
        if (CollectionUtils.isEmpty(data)) {
            nestedStateFrameLayout.setState(4);
        } else {
            nestedStateFrameLayout.setState(3);
        }
        mMoodRankAdapter.setData(data, type);

        notifyParentFragmentLoadFinish();
    }

    @Override
    public void onReceivedMoodRankFail(int errorCode, String error) {
        mMoodRankAdapter.setLoadMoreCompleted(true);
        // The error page appears only when nothing is shown; on failure, items already in the list
        // stay visible.
        if (mMoodRankAdapter.getItemCount() < 1) {
            nestedStateFrameLayout.setState(2);
        }
        notifyParentFragmentLoadFinish();
    }

    @Override
    public void onReceivedRegionChanged(MoodRankRegionEntity moodRankRegionEntity) {
        if (mMoodRankListener != null) {
            mMoodRankListener.onReceivedRegionChangedFromChild(moodRankRegionEntity);
        }
    }

    public void reRequestRankData() {
        // Requests with from 1, while retry and scroll-to-top refresh use 0; the model passes from
        // back unchanged with a successful result.
        mPresenter.requestMoodRankList(1, 0);
    }

    //滚动到顶部，需要时重新拉取列表数据
    public void toTopAndRefresh(boolean hasReQuestData){
        // Does nothing while the fragment is not visible, including the optional reload.
        if(!isVisible()){
            return;
        }
        if (refreshableView != null) {
            GridLayoutManager linearLayoutManager = (GridLayoutManager) refreshableView.getLayoutManager();
            if (linearLayoutManager != null) {
                linearLayoutManager.scrollToPosition(0);
                if (hasReQuestData){
                    // The reload is posted 200ms after jumping to the top, with from 0; unlike
                    // requestRegionData it neither changes the status state nor notifies the
                    // parent.
                    refreshableView.postDelayed(() -> mPresenter.requestMoodRankList(0, 0),200);
                }
            }
        }
    }

    /**
     * The single pending layout listener for a deferred scroll restore; it is replaced by each new
     * deferral and cleared in onDestroyView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mWaitingScrollToPositionLayoutListener;

    @Override
    public void onReceivedScrollToPosition(ViewModelListPositionCache valuePos) {
        if (valuePos != null) {
            // The app bar behavior offset and the grid scroll can only be applied after the app
            // bar has been laid out; otherwise the restore waits for the next global layout.
            if (appBarLayout.isLaidOut()) {
                ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
                if (layoutParams instanceof CoordinatorLayout.LayoutParams) {
                    CoordinatorLayout.LayoutParams layoutParams1 = (CoordinatorLayout.LayoutParams) layoutParams;
                    CoordinatorLayout.Behavior behavior = layoutParams1.getBehavior();
                    // Applies the saved appBarScrollY, the offset recorded from the app bar
                    // listener, directly to the behavior so the bar comes back collapsed by the
                    // same amount.
                    if (behavior instanceof AppBarLayout.Behavior) {
                        ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(valuePos.appBarScrollY);
                    }
                }

                RecyclerView.LayoutManager layoutManager = refreshableView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(valuePos.position, valuePos.offset);
                }
            } else {
                // Removes any earlier waiting listener so only the most recent position gets
                // restored.
                clearWaitingScrollToPositionLayoutListener();
                mWaitingScrollToPositionLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first layout callback and retries
                        // only if it is still the current one; a listener that was replaced or
                        // cleared in the meantime does nothing.
                        appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (mWaitingScrollToPositionLayoutListener == this) {
                            mWaitingScrollToPositionLayoutListener = null;
                            onReceivedScrollToPosition(valuePos);
                        }
                    }
                };
                appBarLayout.getViewTreeObserver().addOnGlobalLayoutListener(mWaitingScrollToPositionLayoutListener);
            }
        }
    }

    @Override
    public void cachePosition() {
        // Does nothing before the views are created.
        GridLayoutManager layoutManager = refreshableView != null ? ((GridLayoutManager) refreshableView.getLayoutManager()) : null;
        if (layoutManager != null) {
            ViewModelListPositionCache valuePos = new ViewModelListPositionCache();
            valuePos.position = layoutManager.findFirstVisibleItemPosition();
            View view = layoutManager.findViewByPosition(valuePos.position);
            // If no view is found for the first visible position, for example when the list is
            // empty and the position is NO_POSITION, the offset keeps its default value.
            if (view != null) {
                valuePos.offset = view.getTop();
            }
            valuePos.appBarScrollY = mAppBarVerticalOffset;
            mPresenter.cachePosition(valuePos);
        }
    }

    private void clearWaitingScrollToPositionLayoutListener() {
        // The field is cleared before removal, so a listener that still fires fails its own
        // identity check and does not restore.
        ViewTreeObserver.OnGlobalLayoutListener listener = mWaitingScrollToPositionLayoutListener;
        mWaitingScrollToPositionLayoutListener = null;
        if (appBarLayout != null && listener != null) {
            appBarLayout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public boolean isInitLoading() {
        // Reports loading before the views exist, so callers treat an uncreated page as still
        // loading.
        if (nestedStateFrameLayout == null) return true;
        return nestedStateFrameLayout.getState() == 1;
    }


    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_base_common_mood_rank_layout;
    }
}
