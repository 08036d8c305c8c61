/*
 * Shows a two-page gift ranking, one page per currency tab, with a tab view and a ViewPager2 kept
 * in step in both directions. The pager adapter builds each page's fragment once and keeps it in a
 * field, so pull-to-refresh can find the visible page. A refresh sends that fragment a result
 * keyed "tag_key" carrying the page index. The fragments report their loading state back through a
 * "request_key" result, which drives the spinner.
 */
package com.pelnoren.chunk.controller.activity.users.gift;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.fragment.gift.GiftRankFragment;
import com.pelnoren.chunk.thirdparty.widget.page.PageTabView;
import com.pelnoren.party.R;

public class GiftRankActivity extends BaseActivity {

    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;

    private PageTabView tabGiftTypeView;
    private ViewPager2 giftTypeViewPager;

    /**
     * Cached when the adapter first creates each page. It is null after the activity is recreated,
     * and getCurFragment then falls back to a tag lookup.
     */
    private GiftRankFragment beansGiftRankFragment;
    private GiftRankFragment goldGiftRankFragment;

    /**
     * Last tab tapped in the tab view; swipes do not update it and only move the tab indicator.
     */
    private int mCurrentTabPosition = 0;


    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_gift_rank);

        findViewById(R.id.backLayout).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                finish();
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        tabGiftTypeView = findViewById(R.id.tabGiftTypeView);
        giftTypeViewPager = findViewById(R.id.giftTypeViewPager);

        tabGiftTypeView.setTabView(R.string.consume_record_mood_gift_rank_tab_beans,R.string.consume_record_mood_gift_rank_tab_coins);
        tabGiftTypeView.setOnCheckedChangeListener(position -> {
            // Skips a tab that matches the last tapped one, so the pager is not reset to the page
            // it already shows.
            if (mCurrentTabPosition != position){
                mCurrentTabPosition = position;
                giftTypeViewPager.setCurrentItem(mCurrentTabPosition);
            }
        });

        giftTypeViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Moves the tab indicator to the swiped-to page.
                tabGiftTypeView.setCurrentIndex(position);
            }
        });
        giftTypeViewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                GiftRankFragment fragment;
                // Position 0 gets the beans fragment and every other position the coins fragment;
                // each receives its page index and is reused if already built.
                if (position == 0)
                    fragment = beansGiftRankFragment == null ? (beansGiftRankFragment = new GiftRankFragment().setArguments(position)) : beansGiftRankFragment;
                else
                    fragment = goldGiftRankFragment == null ? (goldGiftRankFragment = new GiftRankFragment().setArguments(position)) : goldGiftRankFragment;
                return  fragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh is forwarded to the visible page; load-more does nothing here.
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });

    }


    @Override
    protected void initData() {
        // Fragments post a boolean under "key_1" to start or stop the spinner; the listener is
        // tied to this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener("request_key",this,(requestKey, result) -> {
            if ("request_key".equals(requestKey)){
                boolean isFreshing = result.getBoolean("key_1");
                swipeRefreshLayout.setRefreshing(isFreshing);
            }
        });
    }

    /**
     * Picks the cached fragment for the current page (1 is coins, anything else beans). If that
     * field is null, it looks the fragment up by FragmentStateAdapter's default tag, "f" plus the
     * item id, which equals the position because getItemId is not overridden.
     */
    private Fragment getCurFragment(){
        Fragment fragment;
        int position = giftTypeViewPager.getCurrentItem();
        if (1 == position)
            fragment = goldGiftRankFragment;
        else
            fragment = beansGiftRankFragment;
        if (fragment == null)
            fragment = getSupportFragmentManager().findFragmentByTag("f" + position);

        return fragment;
    }

    private void loadData() {
        Fragment fragment = getCurFragment();
        if (fragment != null){
            int position = giftTypeViewPager.getCurrentItem();
            Bundle bundle = new Bundle();
            bundle.putInt("key_1",position);
            try {
                // getChildFragmentManager throws IllegalStateException when the fragment is not
                // attached; the fallback then posts the same bundle to its parent manager, if it
                // has one.
                fragment.getChildFragmentManager().setFragmentResult("tag_key",bundle);
            } catch (Exception e){
                FragmentManager fragmentManager = fragment.getFragmentManager();
                if (fragmentManager != null){
                    fragmentManager.setFragmentResult("tag_key",bundle);
                }
            }
        }
    }
}
