/*
 * Shows a horizontal tab strip above a ViewPager2 holding one BaseMoodRankFragment page per tab
 * that the presenter delivers. Tab taps and page swipes keep the strip scroll, the adapter's
 * highlight and the presenter's selected page in step. Pages are recorded by position as the pager
 * creates them, so presenter callbacks (re-request, scroll to top, region change) can reach a
 * page. The REGION page is also kept on its own: it reports region picks here, they pass through
 * the presenter, and the result comes back to update the tab label and reload that page. Loading
 * state is forwarded to a parent fragment that implements IRefreshChildCallback.
 */
package com.pelnoren.chunk.controller.fragment.homepage.mood.rank;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2;
import com.pelnoren.chunk.app.widget.recycler.refresh.IRefreshChildCallback;
import com.pelnoren.chunk.controller.activity.mood.MoodConfig;
import com.pelnoren.chunk.controller.adapter.mood.rank.MoodRankTabAdapter;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.IFragmentPagerStatus;
import com.pelnoren.chunk.model.mood.rank.MoodRankRegionEntity;
import com.pelnoren.chunk.model.mood.rank.MoodRankTabEntity;
import com.pelnoren.party.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MoodRankFragment extends BaseMVPFrameFragment2<MoodRankFragmentContract.IPresenter, MoodRankFragmentContract.IModel>
    implements MoodRankFragmentContract.IView, IFragmentPager, BaseMoodRankFragment.IMoodRankListener,
    IRefreshChildCallback, IFragmentPagerStatus {
    /**
     * The flag travels in the arguments Bundle so it survives the framework recreating the
     * fragment.
     */
    public static MoodRankFragment newInstance(boolean isNormalLayout) {
        MoodRankFragment moodRankFragment = new MoodRankFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_1", isNormalLayout);
        moodRankFragment.setArguments(bundle);
        return moodRankFragment;
    }

    /**
     * Filled lazily as the pager calls createFragment and emptied whenever a new tab list arrives,
     * so it holds only pages created since the last list.
     */
    private final Map<Integer, BaseMoodRankFragment> moodRankFragments = new HashMap<>();

    private RecyclerView tabRecyclerView;
    private MoodRankTabAdapter mMoodRankTabAdapter;
    private ViewPager2 viewPage2;

    /**
     * Target of region changes; null until the pager creates the page whose rank type matches
     * REGION.
     */
    private BaseMoodRankFragment regionMoodRankFragment;

    @Override
    protected MoodRankFragmentContract.IPresenter providePresenter() {
        return new MoodRankFragmentPresenter();
    }

    @Override
    protected MoodRankFragmentContract.IModel provideModel() {
        return new MoodRankFragmentModel();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_mood_rank_layout;
    }

    @Override
    protected void onInitViews(View rootView) {

        tabRecyclerView = rootView.findViewById(R.id.tabRecyclerView);
        // With no item animator, tabs rebound on selection change skip the default change
        // animation.
        tabRecyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tabRecyclerView.setLayoutManager(linearLayoutManager);
        mMoodRankTabAdapter = new MoodRankTabAdapter(onBaseClickListener);
        tabRecyclerView.setAdapter(mMoodRankTabAdapter);

        viewPage2 = rootView.findViewById(R.id.viewPage2);
        // Keeps up to five pages on each side of the current one alive, so nearby pages are
        // created, and entered in moodRankFragments, before the user reaches them.
        viewPage2.setOffscreenPageLimit(5);
        viewPage2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // On each page change the strip scrolls, the highlight moves and the presenter
                // records the page; the parent's loader then follows the new page, and
                // isInitLoading reports true if that page is not yet created.
                tabRecyclerView.scrollToPosition(position);
                mMoodRankTabAdapter.onPageSelected(position);
                mPresenter.setSelectPage(position);
                showRefreshLoading(isInitLoading());
            }
        });
    }

    @Override
    public void toTopAndRefresh() {
        if (mPresenter != null) {
            mPresenter.toTopAndRefresh();
        }
    }

    /**
     * Only asks the presenter to clear its data; nothing in this method starts a request.
     */
    public void clearAndRequest() {
        if (mPresenter != null) {
            mPresenter.clearData();
        }
    }

    @Override
    public void onReceivedMoodRankTabList(List<MoodRankTabEntity> requestMoodRankTabList, int selectPage) {
        if (mMoodRankTabAdapter != null) {
            mMoodRankTabAdapter.setData(requestMoodRankTabList);
            mMoodRankTabAdapter.onPageSelected(selectPage);
        }
        if (viewPage2 != null) {
            moodRankFragments.clear();
            regionMoodRankFragment = null;
            viewPage2.setAdapter(new FragmentStateAdapter(this) {

                @Override
                public Fragment createFragment(int position) {
                    // A page is created even for a null entry; it then has no arguments and can
                    // never become the region page.
                    BaseMoodRankFragment moodRankFragment = new BaseMoodRankFragment();
                    MoodRankTabEntity moodRankTabEntity = requestMoodRankTabList.get(position);
                    if (moodRankTabEntity != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("mood_rank_type", moodRankTabEntity.getRankType());
                        bundle.putString("mood_rank_code", moodRankTabEntity.getRankCode());
                        moodRankFragment.setArguments(bundle);
                        // Only the REGION tab's page gets this fragment as its listener, and the
                        // return value of setListener is what gets stored as the region page.
                        if (TextUtils.equals(moodRankTabEntity.getRankType(), MoodConfig.MoodRankTabEnum.REGION.rankType)) {
                            regionMoodRankFragment = moodRankFragment.setListener(MoodRankFragment.this);
                        }
                    }
                    moodRankFragments.put(position, moodRankFragment);
                    return moodRankFragment;
                }

                @Override
                public int getItemCount() {
                    return requestMoodRankTabList.size();
                }
            });
            // Jumps straight to the presenter's chosen page without a smooth scroll.
            viewPage2.setCurrentItem(selectPage, false);
        }

    }

    @Override
    public void onReceivedReRequestData(int position) {
        // The upper bound is the count of pages created so far; a position with no entry in the
        // map gives null and is skipped.
        if (position >= 0 && position < moodRankFragments.size()) {
            BaseMoodRankFragment moodRankFragment = moodRankFragments.get(position);
            if (moodRankFragment != null) {
                moodRankFragment.reRequestRankData();
            }
        }
    }

    @Override
    public void toTopAndRefresh(int position) {
        if (position >= 0 && position < moodRankFragments.size()) {
            BaseMoodRankFragment moodRankFragment = moodRankFragments.get(position);
            if (moodRankFragment != null) {
                moodRankFragment.toTopAndRefresh(true);
            }
        }
    }


    @Override
    public void resetMoodRankTabMenu() {
        mMoodRankTabAdapter.resetMoodRankRegionTabMenu();
    }

    @Override
    public int getNextHomeStartJumpTarget() {
        return 30002;
    }

    @Override
    public void scrollListToTop() {

    }

    @Override
    public void onPageIn() {

    }

    @Override
    public void onPageOut() {

    }


    @Override
    public void onReceivedRegionChangedFromChild(MoodRankRegionEntity moodRankRegionEntity) {
        mPresenter.changeRegion(moodRankRegionEntity, false);
    }

    @Override
    public void onReceivedRegionChanged(MoodRankRegionEntity moodRankRegionEntity, boolean clear) {
        mMoodRankTabAdapter.changeMoodRankRegionTabMenu(moodRankRegionEntity);
        if (regionMoodRankFragment != null) {
            regionMoodRankFragment.requestRegionData(moodRankRegionEntity, clear);
        }
    }

    @Override
    public void showRefreshLoading(boolean initLoading) {
        // Loading UI belongs to the parent; when the parent does not implement
        // IRefreshChildCallback the call is dropped.
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof IRefreshChildCallback) {
            ((IRefreshChildCallback) parentFragment).showRefreshLoading(initLoading);
        }
    }

    @Override
    public void loadFinish() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof IRefreshChildCallback) {
            ((IRefreshChildCallback) parentFragment).loadFinish();
        }
    }

    @Override
    public boolean isInitLoading() {
        if (viewPage2 != null) {
            int currentPosition = viewPage2.getCurrentItem();
            BaseMoodRankFragment moodRankFragment = moodRankFragments.get(currentPosition);
            if (moodRankFragment != null) {
                return moodRankFragment.isInitLoading();
            }
        }
        return true;
    }

    /**
     * Tab views carry their MoodRankTabEntity in the view tag; clicks on other views or without
     * that tag are ignored.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View target) {
            int i = target.getId();
            if (i == R.id.rootTabView) {
                Object tag = target.getTag();
                if (tag instanceof MoodRankTabEntity) {
                    MoodRankTabEntity moodRankTabEntity = (MoodRankTabEntity) tag;
                    // Tapping the tab that is already selected and has a submenu opens the region
                    // popup anchored to the tab strip. Any other tap switches pages without
                    // animation, using the entity's index, which has to equal its pager position.
                    if (moodRankTabEntity.isSelect() && moodRankTabEntity.isHasSubMenu()) {
                        mMoodRankTabAdapter.setMoodRankRegionTabMenu(moodRankTabEntity);
                        mPresenter.openRegionPopup(tabRecyclerView);
                    } else {
                        viewPage2.setCurrentItem(moodRankTabEntity.getIndex(), false);
                    }
                }
            }
        }
    };
}
