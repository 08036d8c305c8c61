/*
 * Shows a room's weekly and total rankings as two tabbed pages in a ViewPager2 inside a
 * pull-to-refresh layout. A pull is forwarded as doRefresh to the fragment on the current page,
 * and selecting a page calls resumeLoading on it, in both cases only when that fragment implements
 * SwipeRefreshCallback.Action. In the other direction, the activity implements
 * SwipeRefreshCallback.View, whose methods switch refresh and load-more on or off and stop the
 * indicator. The right icon in the top bar opens a record screen, choosing one of two activities
 * by room type.
 */
package com.pelnoren.chunk.controller.activity.roomsub;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.roomsub.record.PopBeansAndTreasureChestActivity;
import com.pelnoren.chunk.controller.activity.voicechat.pop.VoiceChatRoomPopGiftAndTreasureActivity;
import com.pelnoren.chunk.controller.fragment.gift.BaseRankListFragment;
import com.pelnoren.chunk.controller.fragment.roomsub.RoomRankListTotalFragment;
import com.pelnoren.chunk.controller.fragment.roomsub.RoomRankListWeekFragment;
import com.pelnoren.chunk.controller.listener.swipe.SwipeRefreshCallback;
import com.pelnoren.party.R;

public class RoomRankListActivity extends BaseActivity implements SwipeRefreshCallback.SwipeRefreshAttribute, SwipeRefreshCallback.View {

    /**
     * Tab titles in page order, index 0 weekly and index 1 total, matching the fragment chosen by
     * createFragment and both listeners.
     */
    private final Integer[] titles = {R.string.room_week_ranking, R.string.room_total_ranking};
    private String mRoomId;

    private SwipeRefreshSmartMoreLayout refreshSmartMoreLayout;
    private ViewPager2 mViewPager;
    private TopView topView;
    private RoomRankListWeekFragment listWeekFragment;
    private RoomRankListTotalFragment listTotalFragment;
    private MaterialTabLayout tab;
    private String roomType;

    @Override
    public void receiveParam() {
        // Both extras stay null when absent; the record click turns a missing roomId into 0.
        final Intent intent = getIntent();
        if (intent != null) {
            mRoomId = intent.getStringExtra("roomId");
            this.roomType = intent.getStringExtra("roomType");
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.room_rank_list_activity);
        setKeepScreenOn();
        refreshSmartMoreLayout = findViewById(R.id.roomRank_refreshLayout);
        // Pull and load-more start off and are turned on only through enableRefresh,
        // enableLoadMore or onReceivedLoadFinish.
        enableRefresh(false);
        enableLoadMore(false);
        refreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Picks the fragment by page index: 0 is weekly, any other index is total.
                BaseRankListFragment currentFragment = mViewPager.getCurrentItem() == 0 ? listWeekFragment : listTotalFragment;
                if (currentFragment instanceof SwipeRefreshCallback.Action) {
                    ((SwipeRefreshCallback.Action) currentFragment).doRefresh();
                }
            }

            // Load-more does nothing here, even if it is enabled.
            @Override
            public void onLoadMore() {

            }
        });
        topView = findViewById(R.id.topView);
        topView.initCommonTop(R.string.room_rank_title);
        topView.setRightImageVisibility(View.VISIBLE);
        topView.setRightImageDrawable(R.drawable.public_icn_room_record);
        topView.showBottomLine(false);
        topView.getRightLayout().setOnClickListener(mClickListener);
        tab = findViewById(R.id.tab);
        mViewPager = findViewById(R.id.roomRank_vpViewPager);

        // After recreation the pager restores its fragments under the tags "f0" and "f1" instead of
        // calling createFragment, so the fields take those restored instances when present.
        Fragment restoredWeek = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment restoredTotal = getSupportFragmentManager().findFragmentByTag("f1");
        listWeekFragment = restoredWeek instanceof RoomRankListWeekFragment ? (RoomRankListWeekFragment) restoredWeek : new RoomRankListWeekFragment();
        listTotalFragment = restoredTotal instanceof RoomRankListTotalFragment ? (RoomRankListTotalFragment) restoredTotal : new RoomRankListTotalFragment();
        // One bundle carries roomId and roomType to both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("roomId", mRoomId);
        bundle.putString("roomType", this.roomType);
        // Arguments are set only on fragments that have none, so a restored fragment keeps the
        // arguments it was saved with.
        if (listWeekFragment.getArguments() == null) {
            listWeekFragment.setArguments(bundle);
        }
        if (listTotalFragment.getArguments() == null) {
            listTotalFragment.setArguments(bundle);
        }
        mViewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the instances held in the fields, so the refresh and page callbacks
                // reach the same fragments the pager shows.
                return position == 0 ? listWeekFragment : listTotalFragment;
            }

            @Override
            public int getItemCount() {
                // Two pages, matching the two titles.
                return 2;
            }
        });
        tab.attachTabText(mViewPager, titles);
        mViewPager.registerOnPageChangeCallback(onPageChangeCallback);
    }

    final ViewPager2.OnPageChangeCallback onPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            BaseRankListFragment currentFragment = position == 0 ? listWeekFragment : listTotalFragment;
            if (currentFragment instanceof SwipeRefreshCallback.Action) {
                ((SwipeRefreshCallback.Action) currentFragment).resumeLoading();
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the page callback registered in initViews.
        mViewPager.unregisterOnPageChangeCallback(onPageChangeCallback);
    }

    @Override
    public void initData() {

    }

    @Override
    public void enableRefresh(boolean canRefresh) {
        refreshSmartMoreLayout.setCanRefresh(canRefresh);
    }

    @Override
    public void enableLoadMore(boolean canLoadMore) {
        refreshSmartMoreLayout.setCanLoadMore(canLoadMore);
    }

    @Override
    public void onReceivedRefresh() {
        refreshSmartMoreLayout.setRefreshing(true);
    }

    @Override
    public void onReceivedLoadFinish(boolean hasRefresh, boolean hasLoadMore) {
        // Stops the refresh or load-more indicator, then applies the flags the page reports; for
        // example, (true, false) allows pulling again but keeps load-more off.
        refreshSmartMoreLayout.loadFinish();
        enableRefresh(hasRefresh);
        enableLoadMore(hasLoadMore);
    }

    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.ll_right_layout) {
                // Stays 0 when roomId is null or not a number, because Integer.parseInt throws
                // NumberFormatException for both; for example, "abc" gives 0.
                int roomId = 0;
                try {
                    roomId = Integer.parseInt(mRoomId);
                } catch (NumberFormatException e) {
                }
                Intent intent;
                // 聊天房间样式单独处理
                if (TextUtils.equals(roomType, RoomConfig.RoomTypeEnum.VoiceChat.type)){
                    intent = new Intent(RoomRankListActivity.this, VoiceChatRoomPopGiftAndTreasureActivity.class);
                }else{
                    intent = new Intent(RoomRankListActivity.this, PopBeansAndTreasureChestActivity.class);
                }
                // The room id is passed on as an int extra, not as the string this screen
                // received.
                intent.putExtra("roomId", roomId);
                startActivity(intent);
            }
        }
    };
}
