/*
 * Hosts five gift record pages in a ViewPager2 with a horizontal RecyclerView tab strip above it.
 * Tapping a tab only moves the pager. The page-change callback then updates mCurrentIndex,
 * highlights the tab and scrolls the strip to it, so both kinds of input end in one place. Pages
 * share one pull-to-refresh spinner through showRefreshLoading, which lets only the page that
 * started a refresh stop it.
 */
package com.pelnoren.chunk.controller.activity.users.gift;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.rank.GiftRankTabAdapter;
import com.pelnoren.chunk.controller.fragment.gift.OtherFragment;
import com.pelnoren.chunk.controller.fragment.gift.ReceiveGiftFragment;
import com.pelnoren.chunk.controller.fragment.gift.RechargeFragment;
import com.pelnoren.chunk.controller.fragment.gift.RedEnvelopeFragment;
import com.pelnoren.chunk.controller.fragment.gift.SendGiftFragment;
import com.pelnoren.chunk.pay.google5.GPReporter;
import com.pelnoren.party.R;

public final class GiftStatisticsActivity extends BaseActivity {

    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    private GiftRankTabAdapter mTabsAdapter;

    private ViewPager2 mViewPager2;
    private RecyclerView recyclerViewTabs;

    /**
     * Index of the page shown, written only by the page-change callback.
     */
    private int mCurrentIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {

    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_gift_statistics_layout);

        LinearLayout backLayout = this.findViewById(R.id.backLayout);
        if (backLayout != null){
            backLayout.setOnClickListener(clickListener);
        }

        swipeRefreshLayout = this.findViewById(R.id.swipeRefreshLayout);
        recyclerViewTabs = this.findViewById(R.id.recyclerViewTabs);
        recyclerViewTabs.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // With no item animator, selection changes redraw the tabs without animation.
        recyclerViewTabs.setItemAnimator(null);

        mTabsAdapter = new GiftRankTabAdapter(this);
        mTabsAdapter.setListener(new GiftRankTabAdapter.TabClickListener() {
            @Override
            public void onPositionClicked(int position) {
                // Highlighting is left to onPageSelected, which fires once the pager moves.
                if (mCurrentIndex != position) {
                    mViewPager2.setCurrentItem(position);
                }
            }
        });
        recyclerViewTabs.setAdapter(mTabsAdapter);

        mViewPager2 = this.findViewById(R.id.giftViewPager2);
        // Two pages on each side stay alive, so from the middle page, index 2, all five fragments
        // are kept.
        mViewPager2.setOffscreenPageLimit(2);
        mViewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Repeated callbacks for the same page leave the tabs untouched.
                if (position != mCurrentIndex){
                    mCurrentIndex = position;
                    mTabsAdapter.setSelectedPosition(mCurrentIndex);
                    recyclerViewTabs.smoothScrollToPosition(mCurrentIndex);
                }
            }
        });
        mViewPager2.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                Fragment fragment;
                // Positions 0 to 3 map to the received, sent, recharge and red envelope pages, and
                // position 4 gets the other page. The recharge and red envelope fragments have
                // setRequestData called before they are attached.
                if (position == 0)
                    fragment = new ReceiveGiftFragment();
                else if (position == 1)
                    fragment = new SendGiftFragment();
                else if (position == 2){
                    fragment = new RechargeFragment().setRequestData();
                }else if (position == 3){
                    fragment = new RedEnvelopeFragment().setRequestData();
                }else
                    fragment = new OtherFragment();
                return fragment;
            }

            @Override
            public int getItemCount() {
                // Must match the branches in createFragment; index 4 is the last page.
                return 5;
            }
        });
        // Set explicitly because mCurrentIndex already starts at 0, so onPageSelected(0) is
        // skipped and would not highlight the first tab.
        mViewPager2.setCurrentItem(0);
        mTabsAdapter.setSelectedPosition(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just on creation.
        GPReporter.autoCheckReport(this);
    }

    /**
     * Shared click handler; only the back layout is handled.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.backLayout)
                finish();
        }
    };

    @Override
    public void initData() {

    }

    /**
     * 刷新
     * */
    public void showRefreshLoading(boolean refreshing,String fragmentTag){
        // Starting a refresh stores the caller's tag on the layout. Stopping takes effect only
        // when no tag is stored or the tags match: if page A starts and page B then finishes, the
        // spinner keeps going until A finishes. The tag is not cleared on stop.
        if (refreshing){
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setTag(fragmentTag);
        }else {
            Object tag = swipeRefreshLayout.getTag();
            if (tag == null || fragmentTag.equals(tag)) //当刷新tag与结束刷新tag对应时，才结束刷新
                swipeRefreshLayout.setRefreshing(false);
        }
    }
}
