/*
 * Backs the "recommend" mood feed page, forwarding HomeMoodListFragment's hooks to the presenter's
 * Recommend methods, as the newest page does. It also lays a horizontal topic tab strip over
 * mStateFrameLayout. The strip is 45dp high and starts hidden until setTabViewState shows it. Each
 * refresh merges the presenter's banner and topic entries into the list through
 * CommonUtils.dealBannerAndTopics, then passes the topic list to the strip's adapter. While the
 * strip is visible with an alpha other than 1, its own item touches are intercepted and its touch
 * events are sent on to mRecyclerView, so the feed underneath gets them.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.adapter.home.HomeMoodTabAdapter;
import com.pelnoren.chunk.controller.adapter.home.MoodHomeAdapter;
import com.pelnoren.chunk.controller.fragment.homepage.MoodHomeFragment;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.home.mood.MoodHomeInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendMoodListFragment extends HomeMoodListFragment {

    /**
     * Reused buffer that is cleared on each refresh; it is filled with the adapter's current items
     * only for type 4 refreshes and stays empty otherwise.
     */
    private final List<MoodHomeInfo> beforeList = new ArrayList<>();

    public static HomeRecommendMoodListFragment newInstance(boolean newInstance) {
        HomeRecommendMoodListFragment result = new HomeRecommendMoodListFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_1", newInstance);
        result.setArguments(args);
        return result;
    }

    private ConstraintLayout itemHomeMoodTabViewRoot;
    protected RecyclerView itemHomeMoodTabViewRecycler;
    private HomeMoodTabAdapter mHomeMoodTabAdapter;
    /**
     * Strip height in pixels; it is set here and again in createView, and is used both to size the
     * strip and to restore it after it has been collapsed.
     */
    private int dp45 = DipPxConversion.dip2px(45);

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        dp45 = DipPxConversion.dip2px(45);
        return getLayoutInflater().inflate(R.layout.mood_list_layout, container, false);
    }

    @Override
    protected void initEmptyView() {
        ((BaseTextView) mStateFrameLayout.findViewById(R.id.moodListEmptyText)).setText(R.string.mood_plaza_type_recommend_empty);
    }

    @Override
    protected int adapterType() {
        return 2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The strip is added after super.onViewCreated so that mStateFrameLayout already exists;
        // its height is fixed at 45dp and it starts GONE.
        super.onViewCreated(view, savedInstanceState);
        if (mStateFrameLayout != null) {
            mStateFrameLayout.addView(addView());
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemHomeMoodTabViewRoot.getLayoutParams();
            layoutParams.height = dp45;
            itemHomeMoodTabViewRoot.requestLayout();
            itemHomeMoodTabViewRoot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void requestEntry() {
        if (presenter != null) {
            presenter.requestRecommendEntry();
        }
    }

    @Override
    protected void cachePosition(ViewModelListPositionCache positionCache) {
        if (presenter != null) {
            presenter.cacheRecommendPosition(positionCache);
        }
    }

    @Override
    protected void cachePlayPosition(int position) {
        if (presenter != null) {
            presenter.cachePlayRecommendPosition(scrollListener.currentPosition);
        }
    }

    @Override
    protected void request(int page) {
        scrollListener.autoPauseAtPositionAndSave(scrollListener.currentPosition);
        if (presenter != null) {
            presenter.requestRecommend(page);
        }
        // A request for page 1 or page 3 also hides the tab strip.
        if (page == 3 || page == 1) {
            setTabViewState(View.GONE, 1);
        }
    }

    /**
     * Counts the banner and topic entries whose position lies within the adapter's item count and
     * subtracts them from listCount, so the presenter gets only the feed item count. Example:
     * listCount 20, banner at 5, topics at 12, item count 20 gives i = 2, so addRecommend(18) is
     * called.
     */
    @Override
    protected void addData(long lastItemId, int listCount) {
        int i = 0;
        if (presenter.getMoodHomeBannerEntity() != null && moodAdapter != null && presenter.getMoodHomeBannerEntity().getPosition() <= moodAdapter.getItemCount()) {
            i++;
        }
        if (presenter.getMoodHomeTopicsEntity() != null && moodAdapter != null && presenter.getMoodHomeTopicsEntity().getPosition() <= moodAdapter.getItemCount()) {
            i++;
        }
        if (presenter != null) {
            presenter.addRecommend(listCount - i);
        }
    }

    @Override
    public void refreshRecycleView(List<MoodHomeInfo> list, int type) {
        // For type 4 the existing adapter items go into beforeList, so the merge can place banner
        // and topics relative to the items already shown. For other types it gets an empty list.
        beforeList.clear();
        if (moodAdapter != null && type == 4) {
            beforeList.addAll(((MoodHomeAdapter) moodAdapter).getCurrentData());
        }
        try {
            CommonUtils.dealBannerAndTopics(beforeList, list, presenter.getMoodHomeBannerEntity(),
                    presenter.getMoodHomeTopicsEntity());
        } catch (IndexOutOfBoundsException e) {
            // Catching the index error lets the refresh go on even when a banner or topic position
            // falls outside the lists.
            e.fillInStackTrace();
        }
        super.refreshRecycleView(list, type);
        // The adapter receives the same banner and topic entities after the base refresh.
        if (moodAdapter != null){
            ((MoodHomeAdapter)moodAdapter).setMoodHomeBannerEntity(presenter.getMoodHomeBannerEntity());
            ((MoodHomeAdapter)moodAdapter).setMoodHomeTopicsEntity(presenter.getMoodHomeTopicsEntity());
        }
        if (presenter != null && mHomeMoodTabAdapter != null) {
            if (itemHomeMoodTabViewRecycler != null && presenter.getMoodHomeTopicsEntity() != null && presenter.getMoodHomeTopicsEntity().getList() != null
                    && type != 4) {
                // Old tab views are cleared before the new topic list is set. This is skipped for
                // type 4, so the strip keeps its topics during a type 4 refresh.
                itemHomeMoodTabViewRecycler.removeAllViews();
                mHomeMoodTabAdapter.setData(presenter.getMoodHomeTopicsEntity().getList());
            }
        }
        // A type 5 refresh scrolls back to the cached recommend position.
        if (getCachePosition() != null && type == 5) {
            setVisiblePosition(getCachePosition().position);
        }
    }

    @Override
    protected ViewModelListPositionCache getCachePosition() {
        if (presenter != null){
            return presenter.getCacheRecommendPosition();
        }
        return null;
    }

    @Override
    protected Integer getCachePlayPosition() {
        if (presenter != null){
            return presenter.getCachePlayRecommendPosition();
        }
        return null;
    }

    @Override
    protected List<MoodHomeInfo> getCacheDate() {
        if (presenter != null){
            return presenter.getCacheRecommendData();
        }
        return null;
    }

    @Override
    public HomeRecommendMoodListFragment setInterceptListener(MoodHomeFragment.IMoodHomeFragmentInterceptListener interceptListener) {
        super.setInterceptListener(interceptListener);
        return this;
    }

    /**
     * While the strip is faded, this claims every touch on the tab recycler, so its items cannot
     * be tapped.
     */
    private final RecyclerView.SimpleOnItemTouchListener mSimpleOnItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            if (isSetNeedInterceptItem) {
                return true;
            }
            return super.onInterceptTouchEvent(rv, e);
        }
    };
    /**
     * While the strip is faded, its touch events are redispatched to the main list. Otherwise it
     * returns false and normal handling goes on.
     */
    private final View.OnTouchListener mOnTouchListener = (v, event) -> {
        if (this.isSetNeedInterceptItem) {
            return mRecyclerView.dispatchTouchEvent(event);
        }
        return false;
    };

    /**
     * True only while the strip is VISIBLE with alpha other than 1, and reset to false when it is
     * hidden.
     */
    private boolean isSetNeedInterceptItem = false;

    @Override
    public void setTabViewState(int viewStatus, float alpha) {
        super.setTabViewState(viewStatus, alpha);
        if (itemHomeMoodTabViewRoot != null && itemHomeMoodTabViewRecycler != null) {
            if (viewStatus == View.VISIBLE) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemHomeMoodTabViewRoot.getLayoutParams();
                if (layoutParams.height != dp45) {
                    layoutParams.height = dp45;
                    itemHomeMoodTabViewRoot.requestLayout();
                }
                itemHomeMoodTabViewRoot.setVisibility(viewStatus);
                itemHomeMoodTabViewRecycler.setVisibility(viewStatus);
                itemHomeMoodTabViewRoot.setAlpha(alpha);
                isSetNeedInterceptItem = alpha != 1;
            } else {
                if (itemHomeMoodTabViewRoot.getVisibility() != View.GONE) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) itemHomeMoodTabViewRoot.getLayoutParams();
                    if (layoutParams.height != 0) {
                        layoutParams.height = 0;
                        itemHomeMoodTabViewRoot.requestLayout();
                    }
                    itemHomeMoodTabViewRoot.setVisibility(viewStatus);
                    isSetNeedInterceptItem = false;
                }
            }
        }
    }

    private View addView() {
        // Inflated without a parent, then attached to mStateFrameLayout in onViewCreated. The
        // handles and the strip's adapter are created here.
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.item_home_mood_tab_view, null, false);
        itemHomeMoodTabViewRoot = view.findViewById(R.id.itemHomeMoodTabViewRoot);
        itemHomeMoodTabViewRecycler = view.findViewById(R.id.itemHomeMoodTabViewRecycler);
        mHomeMoodTabAdapter = new HomeMoodTabAdapter();
        mHomeMoodTabAdapter.setOnHomeMoodTopicItemListener((type, topicId, topicName) -> {
            if (presenter != null) {
                // A tab click of type 0 opens "view more"; any other type opens the clicked
                // topic's detail.
                if (type == 0) {
                    presenter.homeMoodTabViewMore();
                } else {
                    presenter.homeMoodTopicsToDetail(topicId, topicName);
                }
            }
        });
        itemHomeMoodTabViewRecycler.setAdapter(mHomeMoodTabAdapter);
        itemHomeMoodTabViewRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            final int dp15 = DipPxConversion.dip2px(15);
            final int dp10 = DipPxConversion.dip2px(10);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // The first item gets a 15dp left inset, the last a 10dp left and 15dp right
                // inset, and the others a 10dp left inset. With a single item, position 0 matches
                // first, so it gets no right inset.
                int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // With no adapter, lastIndex is -1, which no position can match.
                int lastIndex = parent.getAdapter() != null ? (parent.getAdapter().getItemCount() - 1) : -1;
                if (itemPosition == 0) {
                    outRect.set(dp15, 0, 0, 0);
                } else if (itemPosition == lastIndex) {
                    outRect.set(dp10, 0, dp15, 0);
                } else {
                    outRect.set(dp10, 0, 0, 0);
                }
            }
        });
        itemHomeMoodTabViewRoot.setOnTouchListener(mOnTouchListener);
        itemHomeMoodTabViewRecycler.setOnTouchListener(mOnTouchListener);
        itemHomeMoodTabViewRecycler.addOnItemTouchListener(mSimpleOnItemTouchListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        // As on the newest page, the source tag is set on every resume, and registration happens
        // only after a load through HC, here with "feedRecommend".
        if (appStatusConfig!=null) appStatusConfig.setCurrentMoodAccompanySource("feedRecommend");
        if(!hasLoadedByHomeHC) return;
        new Task(0, (task, code, output) -> {
            HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(HomeRecommendMoodListFragment.this);
        }).postToUI(300);
    }

    @Override
    public int getNextHomeStartJumpTarget(){
        // Fixed id for this page; the newest page returns 30004.
        return 30001;
    }
}
