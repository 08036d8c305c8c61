/*
 * Shows two leaderboards, contribution and charm, each with a week and a total sub-tab, through
 * one shared RecyclerView adapter. Tapping a category header calls showCurrentTabView. It clears
 * the list, restyles the headers, restores that category's own sub-tab and requests its data.
 * Tapping a sub-tab clears the list and calls showRank. Each request first serves a non-empty list
 * already cached in RankData, and goes to the network only when there is none. The network
 * callbacks compare mCurrentRankIndex and the stored sub-tab position with their captured values
 * and drop any reply the user has already moved away from.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.users.rank.user.RankConfig;
import com.pelnoren.chunk.controller.adapter.rank.RankingAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.rank.RankData;
import com.pelnoren.chunk.model.room.DetailedPresentRankUserEntity;
import com.pelnoren.chunk.model.room.RankingPeriodEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.thirdparty.widget.page.PageTabView;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Implements the adapter's item click so that a tapped row opens the user panel for that entry.
 */
public class RankingFragment extends RefreshRemindFragment implements RankingAdapter.OnItemClickListener {

    /**
     * Passed to the shared adapter's setItemType so its rows know which leaderboard they belong
     * to.
     */
    public enum RankEnum {
        CONTRIBUTE, CHARM
    }

    /**
     * Inflated once and kept across onCreateView calls, so view fields and the adapter survive
     * while the fragment's view is recreated.
     */
    private View contentView;

    private View llBackLayout;

    private View rank_contribute_layout;
    private View rank_charm_layout;
    private BaseTextView rank_contribute_title;
    private BaseTextView rank_charm_title;
    private ImageView rank_contribute_line;
    private ImageView rank_charm_line;

    private RecyclerView rankingRecycleView;
    private PageTabView pageTabView;

    /**
     * Possible values of mCurrentRankIndex: 0 for contribution, 1 for charm.
     */
    private final int RANK_CONTRIBUTE_INDEX = 0;
    private final int RANK_CHARM_INDEX = 1;

    private ErrorView errorView;

    private RankData rankData;

    private RankingAdapter mRankingAdapter;

    /**
     * Type strings sent to RankData. Sub-tab position 0 maps to WEEK_TYPE and any other position
     * maps to TOTAL_TYPE.
     */
    private final String WEEK_TYPE = "week";
    private final String TOTAL_TYPE = "total";
    /**
     * mCurrentRankIndex picks the category. Each category keeps its own sub-tab position, so
     * leaving charm on total and viewing contribution still shows total on return.
     */
    private int mCurrentRankIndex = 0;
    private int mCurrentContributeTabPosition = 0;
    private int mCurrentCharmTabPosition = 0;

    private OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Category clicks act only when the selection changes, so tapping the active header
            // again neither clears nor reloads the list.
            switch (v.getId()) {
                case R.id.llBackLayout:
                    if (checkRun(getActivity())) {
                        getActivity().finish();
                    }
                    break;
                case R.id.rank_contribute_layout:
                    if (mCurrentRankIndex != RANK_CONTRIBUTE_INDEX) {
                        mCurrentRankIndex = RANK_CONTRIBUTE_INDEX;
                        showCurrentTabView(mCurrentRankIndex);
                    }
                    break;
                case R.id.rank_charm_layout:
                    if (mCurrentRankIndex != RANK_CHARM_INDEX) {
                        mCurrentRankIndex = RANK_CHARM_INDEX;
                        showCurrentTabView(mCurrentRankIndex);
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();

        // Runs on every call, first or reused, so the white status bar style is applied each time
        // the view is shown.
        StatusBarUtil.setStatusBarMode(activity, true, getResources().getColor(R.color.white));
        // First call inflates, wires the views and loads the default selection. Later calls reuse
        // contentView and reset the selection through refreshData.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_user_ranking, container, false);
            initView();
            initData();
        } else {
            // A View can have only one parent, so the kept view is detached from its old container
            // before it is returned again.
            final ViewParent parent = contentView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(contentView);
            }
            refreshData();
        }

        // Called on both paths, so it runs each time the view is created.
        requestRemindOnline();

        return contentView;
    }

    /**
     * Resets to contribution with both sub-tabs on week. showCurrentTabView then reloads, and the
     * reload is served from the RankData cache unless cleanCacheData has emptied it.
     */
    private void refreshData() {
        if (mRankingAdapter != null) {
            mRankingAdapter.setDataList(null);
        }
        mCurrentRankIndex = RANK_CONTRIBUTE_INDEX;
        mCurrentContributeTabPosition = 0;
        mCurrentCharmTabPosition = 0;
        showCurrentTabView(mCurrentRankIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run before initData or showCurrentTabView, since those use errorView, the adapter and
     * the header views set here.
     */
    private void initView() {
        rank_contribute_layout = contentView.findViewById(R.id.rank_contribute_layout);
        rank_contribute_layout.setOnClickListener(mOnBaseClickListener);
        rank_charm_layout = contentView.findViewById(R.id.rank_charm_layout);
        rank_charm_layout.setOnClickListener(mOnBaseClickListener);
        rank_contribute_title = (BaseTextView) contentView.findViewById(R.id.rank_contribute_title);
        rank_charm_title = (BaseTextView) contentView.findViewById(R.id.rank_charm_title);
        rank_contribute_line = (ImageView) contentView.findViewById(R.id.rank_contribute_line);
        rank_charm_line = (ImageView) contentView.findViewById(R.id.rank_charm_line);

        pageTabView = (PageTabView) contentView.findViewById(R.id.pageTabView);

        errorView = (ErrorView) contentView.findViewById(R.id.errorView);
        // Retry hides the error view and reloads only the currently selected category and sub-tab.
        errorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                initData();
            }
        });
        // Shows the error view at once when no network is available. A later request may hide or
        // show it again.
        if (NetworkUtils.getNetWorkState() == NetworkUtils.NetWorkType.UNAVAILABLE) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
        // Label order must match the index mapping: index 0 is week and index 1 is total.
        String[] pageTabs = {getString(R.string.gift_week_list), getString(R.string.gift_total_list)};
        pageTabView.setTabView(pageTabs);
        pageTabView.setOnCheckedChangeListener(new PageTabView.OnCheckedChangeListener() {
            @Override
            public void onSelectIndex(int index) {
                // Compares the tapped index only with the position stored for the active category.
                // For example, on charm with week (0) selected, tapping total (1) stores 1 in
                // mCurrentCharmTabPosition and leaves contribution's position at 0.
                if (mCurrentRankIndex == RANK_CONTRIBUTE_INDEX) {
                    if (mCurrentContributeTabPosition != index) {
                        onClearDataBeforeChangeTab();
                        mCurrentContributeTabPosition = index;
                        pageTabView.setCurrentIndex(index);
                        showRank(index);
                    }
                } else {
                    if (mCurrentCharmTabPosition != index) {
                        onClearDataBeforeChangeTab();
                        mCurrentCharmTabPosition = index;
                        pageTabView.setCurrentIndex(index);
                        showRank(index);
                    }
                }
            }
        });

        llBackLayout = contentView.findViewById(R.id.llBackLayout);
        llBackLayout.setOnClickListener(mOnBaseClickListener);

        rankingRecycleView = (RecyclerView) contentView.findViewById(R.id.rankingRecycleView);

        rankingRecycleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rankingRecycleView.setLayoutManager(layoutManager);

        // Built with a RankConfig constant. showCurrentTabView then switches the item type
        // whenever the category changes.
        mRankingAdapter = new RankingAdapter(RankConfig.RANK_CONTRIBUTE_INDEX);
        mRankingAdapter.setOnItemClickListener(this);
        rankingRecycleView.setAdapter(mRankingAdapter);

    }

    /**
     * Empties the list before a sub-tab change so rows from the previous tab are not shown while
     * the new one loads.
     */
    private void onClearDataBeforeChangeTab() {
        if (mRankingAdapter != null) {
            mRankingAdapter.setDataList(null);
        }
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Loads only the active category, at its remembered sub-tab position.
     */
    private void initData() {
        if (mCurrentRankIndex == RANK_CONTRIBUTE_INDEX) {
            requestRankContributionData(mCurrentContributeTabPosition);
        } else {
            requestRankCharmData(mCurrentCharmTabPosition);
        }

    }

    private void requestRankContributionData(final int index) {
        // RankData is created lazily on first use and then kept, which lets its cached lists
        // persist between tab switches.
        if (rankData == null) {
            rankData = new RankData(getActivity());
        }
        String type;
        if (index == 0) {
            type = WEEK_TYPE;
        } else {
            type = TOTAL_TYPE;
        }

        // These cached lists are read before the request starts, and onFail uses these same
        // references to decide whether to show the error view.
        final List<DetailedPresentRankUserEntity> tempWeekRankList = rankData.getTempWeekRankContributionList();
        final List<DetailedPresentRankUserEntity> tempTotalRankList = rankData.getTempTotalRankContributionList();

        // A non-empty cached list is shown straight away with no network call. An empty or missing
        // one falls through to a request.
        if (TextUtils.equals(type, WEEK_TYPE) && !CollectionUtils.isEmpty(tempWeekRankList)) {
            errorView.setVisibility(View.GONE);
            mRankingAdapter.setDataList(tempWeekRankList);
        } else if (TextUtils.equals(type, TOTAL_TYPE) && !CollectionUtils.isEmpty(tempTotalRankList)) {
            errorView.setVisibility(View.GONE);
            mRankingAdapter.setDataList(tempTotalRankList);
        } else {
            final String requestType = type;
            rankData.requestRankContributionList(type, -1, new RankData.IRankContributionListener() {
                @Override
                public void onRequestSuccess(List<DetailedPresentRankUserEntity> rankInfoList) {
                    // The captured index guards against late replies. If week is requested and the
                    // user switches to total before it arrives, mCurrentContributeTabPosition is
                    // 1, not 0, so the week list is dropped.
                    if (mCurrentRankIndex == RANK_CONTRIBUTE_INDEX && mCurrentContributeTabPosition == index) {
                        mRankingAdapter.setDataList(rankInfoList);
                        errorView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onGetPeriodSuccess(RankingPeriodEntity rankingPeriod) {
                    // This screen shows only the current period, so the period info is unused.
                }

                @Override
                public void onFail(int errno, String errMsg) {
                    // A failure on a tab the user has already left shows neither a toast nor the
                    // error view.
                    if (mCurrentRankIndex == RANK_CONTRIBUTE_INDEX && mCurrentContributeTabPosition == index) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showText(errMsg);
                        }
                        // The error view appears only when no cached list exists for the requested
                        // type and errno is below 5. For example, errno 3 with an empty week cache
                        // shows it, while errno 7 hides it.
                        if (TextUtils.equals(requestType, WEEK_TYPE) && CollectionUtils.isEmpty(tempWeekRankList) && errno < 5) {
                            errorView.setVisibility(View.VISIBLE);
                        } else if (TextUtils.equals(requestType, TOTAL_TYPE) && CollectionUtils.isEmpty(tempTotalRankList) && errno < 5) {
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            errorView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

    }

    /**
     * Same as the contribution path, but it uses the charm cache lists and requestRankCharmList,
     * and guards on RANK_CHARM_INDEX and mCurrentCharmTabPosition.
     */
    private void requestRankCharmData(final int index) {
        if (rankData == null) {
            rankData = new RankData(getActivity());
        }
        String type;
        if (index == 0) {
            type = WEEK_TYPE;
        } else {
            type = TOTAL_TYPE;
        }
        final List<DetailedPresentRankUserEntity> tempWeekRankCharmList = rankData.getTempWeekRankCharmList();
        final List<DetailedPresentRankUserEntity> tempTotalRankCharmList = rankData.getTempTotalRankCharmList();
        if (TextUtils.equals(type, WEEK_TYPE) && !CollectionUtils.isEmpty(tempWeekRankCharmList)) {
            mRankingAdapter.setDataList(tempWeekRankCharmList);
            errorView.setVisibility(View.GONE);
        } else if (TextUtils.equals(type, TOTAL_TYPE) && !CollectionUtils.isEmpty(tempTotalRankCharmList)) {
            mRankingAdapter.setDataList(tempTotalRankCharmList);
            errorView.setVisibility(View.GONE);
        } else {
            final String requestType = type;
            rankData.requestRankCharmList(type, -1, new RankData.IRankCharmListener() {
                @Override
                public void onRequestSuccess(List<DetailedPresentRankUserEntity> rankInfoList) {
                    // Drops the reply unless charm and the same sub-tab are still selected.
                    if (mCurrentRankIndex == RANK_CHARM_INDEX && mCurrentCharmTabPosition == index) {
                        mRankingAdapter.setDataList(rankInfoList);
                        errorView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onGetPeriodSuccess(RankingPeriodEntity rankingPeriod) {
                }

                @Override
                public void onFail(int errno, String errMsg) {
                    if (mCurrentRankIndex == RANK_CHARM_INDEX && mCurrentCharmTabPosition == index) {
                        if (!TextUtils.isEmpty(errMsg)) {
                            ToastUtils.showText(errMsg);
                        }

                        // Same rule as contribution: the error view shows only with an empty charm
                        // cache for this type and errno below 5.
                        if (TextUtils.equals(requestType, WEEK_TYPE) && CollectionUtils.isEmpty(tempWeekRankCharmList) && errno < 5) {
                            errorView.setVisibility(View.VISIBLE);
                        } else if (TextUtils.equals(requestType, TOTAL_TYPE) && CollectionUtils.isEmpty(tempTotalRankCharmList) && errno < 5) {
                            errorView.setVisibility(View.VISIBLE);
                        } else {
                            errorView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the list and hides the error view for any index. Only 0 and 1 also restyle the
     * headers, set the adapter item type, restore that category's sub-tab and request data.
     */
    private void showCurrentTabView(int index) {
        if (mRankingAdapter != null) {
            mRankingAdapter.setDataList(null);
        }
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        if (index == RANK_CONTRIBUTE_INDEX) {
            rank_contribute_title.setTextColor(getResources().getColor(R.color.black));
            rank_charm_title.setTextColor(getResources().getColor(R.color.yc_50b));
            rank_contribute_line.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden underline's space, so the header layout
            // does not shift when the selection changes.
            rank_charm_line.setVisibility(View.INVISIBLE);
            mRankingAdapter.setItemType(RankEnum.CONTRIBUTE);
            pageTabView.setCurrentIndex(mCurrentContributeTabPosition);
            requestRankContributionData(mCurrentContributeTabPosition);
        } else if (index == RANK_CHARM_INDEX) {
            rank_contribute_title.setTextColor(getResources().getColor(R.color.yc_50b));
            rank_charm_title.setTextColor(getResources().getColor(R.color.black));
            rank_contribute_line.setVisibility(View.INVISIBLE);
            rank_charm_line.setVisibility(View.VISIBLE);
            mRankingAdapter.setItemType(RankEnum.CHARM);
            pageTabView.setCurrentIndex(mCurrentCharmTabPosition);
            requestRankCharmData(mCurrentCharmTabPosition);
        }
    }

    /**
     * The parameter is a sub-tab position. The category comes from mCurrentRankIndex.
     */
    private void showRank(int mCurrentTabPosition) {
        if (mCurrentRankIndex == RANK_CONTRIBUTE_INDEX) {
            requestRankContributionData(mCurrentTabPosition);
        } else if (mCurrentRankIndex == RANK_CHARM_INDEX) {
            requestRankCharmData(mCurrentTabPosition);
        }
    }

    /**
     * Empties RankData's cached lists so the next request for each tab goes to the network. Does
     * nothing if RankData was never created.
     */
    public void cleanCacheData() {
        if (rankData != null) {
            rankData.cleanTempData();
        }
    }

    @Override
    public void onItemClick(DetailedPresentRankUserEntity userEntity) {
        // Null rows are ignored. The panel's source tag string is chosen by the active category.
        if (userEntity == null) {
            return;
        }
        final Activity activity = getActivity();
        if (activity != null) {
            UserPanelDialog.show((FragmentActivity) activity, mCurrentRankIndex == RANK_CONTRIBUTE_INDEX ? "contribute_rank" : "charm_rank", userEntity.getUserId(),
                    userEntity, false, new UserPanelDialog.UserPanelListenerAdapter() {
                        @Override
                        public boolean onIntoRoomClicked(String roomId, RoomConfig.RoomTypeEnum roomTypeEnum) {
                            // Returns true on every path. Entering the room is skipped when roomId
                            // is empty or checkRun rejects the activity.
                            if (TextUtils.isEmpty(roomId) || !checkRun(activity)) {
                                return true;
                            }
                            EnterRoomUtils enterRoomUtils = new EnterRoomUtils(activity);
                            enterRoomUtils.enterRoom(roomId, roomTypeEnum);
                            return true;
                        }
                    });
        }

    }
}
