/*
 * Hosts a two-page pager for starting a chat: page 0 lists followed users and page 1 lists groups,
 * with tab titles taken from titles in the same order. initViews reuses fragments the pager
 * restored or makes new ones, hands them to the adapter, and asks the selected page's fragment to
 * load its data on each page change. Both fragments report loading through a callback that drives
 * one shared refresh indicator, which starts spinning and cannot be pulled by the user.
 */
package com.pelnoren.chunk.controller.activity.chat.launch;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.chat.launch.fr.ChatLaunchFollowedFragment;
import com.pelnoren.chunk.controller.activity.chat.launch.fr.ChatLaunchGroupFragment;
import com.pelnoren.party.R;

public class ChatLaunchActivity extends BaseActivity {

    /**
     * Tab labels by page index; its length must match the adapter's item count of 2.
     */
    private final Integer[] titles = new Integer[]{R.string.user_has_attention, R.string.group_invite_group_flag};

    /**
     * Each fragment instance is created once (or taken from the pages the pager restored, by its
     * "f" + position tag) and handed back by the adapter, so the activity can call requestData and
     * set callbacks on the same object the pager shows.
     */
    private ChatLaunchFollowedFragment chatLaunchFollowedFragment;
    private ChatLaunchGroupFragment chatLaunchGroupFragment;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.launch_activity_chat_layout);
        TopView topView = findViewById(R.id.topView);
        topView.showBottomLine(false);
        topView.initCommonTop(R.string.private_chat_initiate);
        topView.setLayoutBackgroundColor(ContextCompat.getColor(this, R.color.app_title_bg));

        ViewPager2 viewPager2 = findViewById(R.id.chatLaunchActivity_viewPager2);
        // FragmentStateAdapter tags its fragments "f" plus the item id, which by default equals
        // the position, so these lookups find pages the fragment manager kept after the activity
        // was recreated.
        Fragment followed = getSupportFragmentManager().findFragmentByTag("f0");
        Fragment group = getSupportFragmentManager().findFragmentByTag("f1");
        chatLaunchFollowedFragment = followed instanceof ChatLaunchFollowedFragment ? (ChatLaunchFollowedFragment) followed : new ChatLaunchFollowedFragment();
        chatLaunchGroupFragment = group instanceof ChatLaunchGroupFragment ? (ChatLaunchGroupFragment) group : new ChatLaunchGroupFragment();
        MaterialTabLayout tabLayout = findViewById(R.id.chatLaunchActivity_tabLayout);
        // A limit of 2 lets the pager keep both pages created instead of dropping the one not
        // shown.
        viewPager2.setOffscreenPageLimit(2);
        viewPager2.setAdapter(new FragmentStateAdapter(this) {

            @Override
            public Fragment createFragment(int position) {
                // Returns the held instance rather than a new one, so requestData and the
                // callbacks below reach the fragment actually on screen.
                if (position == 0) {
                    return chatLaunchFollowedFragment;
                } else {
                    return chatLaunchGroupFragment;
                }
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Data is requested on every selection, so switching tabs back and forth asks the
                // fragment again each time.
                if (position == 0) {
                    chatLaunchFollowedFragment.requestData(ChatLaunchActivity.this);
                } else if (position == 1) {
                    chatLaunchGroupFragment.requestData(ChatLaunchActivity.this);
                }
            }
        });
        tabLayout.attachTabText(viewPager2, titles);

        swipeRefreshSmartMoreLayout = findViewById(R.id.ll_container);
        swipeRefreshSmartMoreLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.yc_0b));
        // Pull-to-refresh is turned off and the indicator is shown at once; it stays on until a
        // fragment's callback reports false.
        swipeRefreshSmartMoreLayout.setCanRefresh(false);
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        // Both fragments drive the same indicator, so whichever reports last sets its state.
        chatLaunchFollowedFragment.setIChatLaunchFollowedFragmentCallback(isRefreshing -> swipeRefreshSmartMoreLayout.setRefreshing(isRefreshing));
        chatLaunchGroupFragment.setIChatLaunchFollowedFragmentCallback(isRefreshing -> swipeRefreshSmartMoreLayout.setRefreshing(isRefreshing));
    }

    @Override
    protected void initData() {}

    @Override
    public void receiveParam() {}
}
