/*
 * Search screen with two pages, rooms then users, held in a ViewPager2 whose fragments come from
 * the presenter. The tab strip and the pager keep each other in sync. Selecting a page asks the
 * presenter to search that page with a false flag. The search bar's right-side action sends the
 * trimmed keyword with a true flag for the current page. Pull-to-refresh refreshes the current
 * page, and the presenter drives the spinner through the show, hide and swipeable methods. Taps on
 * the root layout, back presses and fragment requests all hide the keyboard.
 */
package com.pelnoren.chunk.controller.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.edittext.DesignV100SearchBarView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.search.HomeSearchContract;
import com.pelnoren.chunk.controller.activity.search.HomeSearchModel;
import com.pelnoren.chunk.controller.activity.search.HomeSearchPresenter;
import com.pelnoren.chunk.controller.fragment.IActionFromFragment;
import com.pelnoren.chunk.thirdparty.widget.page.PageTabView;
import com.pelnoren.party.R;

/**
 * 搜索
 */

public class RoomSearchActivity extends BaseMVPFrameActivity<HomeSearchContract.IPresenter, HomeSearchContract.IModel> implements HomeSearchContract.IView, HomeSearchContract.ISwipeRefreshListener, IActionFromFragment {


    /**
     * Pull-to-refresh container; the presenter-facing methods null-check it so they do nothing if
     * they run before initViews.
     */
    private SwipeRefreshSmartMoreLayout swipeLayout;
    private ViewPager2 mVpViewPager;
    private PageTabView searchActivity_ptv_tab;
    private DesignV100SearchBarView mSearchView;

    /**
     * Moves the tab highlight to match the page and asks the presenter to search the newly shown
     * page. It stays registered until onReceivedUnbindPagerCallback removes it.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            searchActivity_ptv_tab.setCurrentIndex(position);

            mPresenter.search(position, false);
        }
    };

    @Override
    protected HomeSearchContract.IPresenter providePresenter() {
        return new HomeSearchPresenter();
    }

    @Override
    protected HomeSearchContract.IModel provideModel() {
        return new HomeSearchModel();
    }

    @Override
    protected void onInitFuture() {
        super.onInitFuture();
        StatusBarUtil.setStatusBarMode(this, R.color.white);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.activity_search);
        swipeLayout = findViewById(R.id.rootSwipeRefreshLayout);
        findViewById(R.id.rootLayout).setOnClickListener(clickListener);
        mSearchView = findViewById(R.id.searchView);
        searchActivity_ptv_tab = findViewById(R.id.searchActivity_ptv_tab);
        // Two labels, room then user, matching the two pager positions returned by getItemCount.
        searchActivity_ptv_tab.setTabView(R.string.room_management_log_room, R.string.tab_user);
        if (mSearchView != null) {
            // A keyword that is null or blank after trimming, such as "   ", is ignored, so no
            // search starts and the keyboard stays up.
            mSearchView.setOnRightOperateClickListener((keyword, fromKeyboard) -> {
                if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
                    return;
                }
                mSearchView.hideKeyboard();
                // mVpViewPager is assigned further down in initViews, but it is only read when the
                // button is clicked, by which time it has been set.
                mPresenter.search(mVpViewPager.getCurrentItem(), getSearchKeyInEditText(), true);
            });
        }

        // Tab to pager here; the page callback handles pager to tab, so either side can drive the
        // other.
        searchActivity_ptv_tab.setOnCheckedChangeListener(position -> mVpViewPager.setCurrentItem(position));
        // The keyboard is forced visible on entry; hideInput later switches the window to
        // always-hidden.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
        );
        mVpViewPager = findViewById(R.id.searchActivity_vpViewPager);
        // A limit of 4 is above the 2 pages, so neither fragment is destroyed when it goes off
        // screen.
        mVpViewPager.setOffscreenPageLimit(4);
        mVpViewPager.registerOnPageChangeCallback(pageChangeCallback);

        mVpViewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                return mPresenter.provideTarget(position);
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        swipeLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page currently shown is refreshed.
                mPresenter.refresh(mVpViewPager.getCurrentItem());
            }

            @Override
            public void onLoadMore() {

            }
        });

    }

    @Override
    public void initData() {
    }

    /**
     * Returns null when the bar has no text, otherwise the text with surrounding whitespace
     * removed.
     */
    private String getSearchKeyInEditText() {
        final String search = mSearchView.getInputText();
        return search == null ? null : search.trim();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is intentionally not saved
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Only taps on the root layout hide the keyboard; other views using this listener are
            // ignored.
            if (v.getId() == R.id.rootLayout) {
                hideInput();
            }
        }
    };

    /**
     * Detaches the page callback so later page changes no longer trigger searches or tab updates.
     */
    @Override
    public void onReceivedUnbindPagerCallback() {
        if (mVpViewPager != null) {
            mVpViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Hides the keyboard before finish so it does not linger during the slide animation.
     */
    private void back() {
        hideInput();
        finish();
        animRightToLeft();
    }

    @Override
    public void onReceivedHideInput() {
        hideInput();
    }

    /**
     * Hides the keyboard now and switches the window's soft-input mode to hidden, undoing the
     * always-visible mode set in initViews.
     */
    private void hideInput() {
        mSearchView.hideKeyboard();
        Window w = getWindow();
        if (w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams
                    .SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    @Override
    public void hideSwipeRefresh() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public void showSwipeRefresh() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void setLoadingSwipeable(boolean swipeable) {
        if (swipeLayout != null) {
            swipeLayout.setCanRefresh(swipeable);
        }
    }

    @Override
    public boolean onSearch(boolean fromRightBtn, int position) {
        return false;
    }

    @Override
    public void onHideInput() {
        hideInput();
    }
}
