/*
 * Shows a two-tab screen for sharing or inviting: one tab is filled from local recent
 * conversations and the other from friend pages loaded through the presenter. The presenter picks
 * a theme by calling setDarkBackgroundTopView or setWhiteBackgroundTopView. Each of these builds
 * both adapters, sets the state layouts and retry listener on both tab fragments, and then fills
 * the recent tab. Both rely on views found in initViews, so they have to run after it. initData
 * asks for the first friends page at offset 0, and requestInviteFriendSucceed or
 * requestInviteFriendFailed then updates the friends tab and stops the spinner.
 */
package com.pelnoren.chunk.controller.activity.share.invite;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelnoren.chunk.app.base.BaseFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.MaterialTabLayout;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.share.invite.adapter.DarkShareInviteAdapter;
import com.pelnoren.chunk.controller.activity.share.invite.adapter.ShareInviteAdapter;
import com.pelnoren.chunk.controller.activity.share.invite.adapter.WhiteShareInviteAdapter;
import com.pelnoren.chunk.controller.activity.share.invite.fr.ShareRecentFragment;
import com.pelnoren.chunk.controller.activity.share.invite.fr.ShareRecentFriendsFragment;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.group.ChatGroupPersonalAttrsEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Serves as the MVP view for the invite presenter, as the retry listener for both fragments'
 * failed states, and as the click target of every invite adapter it creates.
 */
public class ShareInviteActivity extends BaseMVPFrameActivity<ShareInviteContract.IPresenter, ShareInviteContract.IModel> implements ShareInviteContract.IView, StateFrameLayout.OnRetryListener, ShareInviteAdapter.IInvitationClickEvent {

    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private MaterialTabLayout mShareInviteGuessFriendTabLayout;
    private LinearLayout mShareInviteGuessFriendLiner;
    private TopView mTopView;
    private View topRightView;

    /**
     * Friends-tab adapter. It stays null until a theme method runs and is replaced on each such
     * call, which is why the callbacks below check it.
     */
    private ShareInviteAdapter mShareInviteFriendsAdapter;
    /**
     * Recent-tab adapter, filled only by setData from local conversations.
     */
    private ShareInviteAdapter mShareInviteRecentAdapter;
    /**
     * Created on the first pin or unpin action and reused for later ones.
     */
    private FriendsData mFriendsData;

    /**
     * Shared by the search header of both themes; only a click on search_container opens the
     * search screen.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.search_container:
                    mPresenter.openShareInviteSearchActivity();
                    break;
            }
        }
    };
    /**
     * Pager pages in tab order: index 0 is recent chats and index 1 is friends, matching the title
     * array in initViews.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Created once with the activity and returned as-is by createFragment, so the layouts and
     * adapters set by the theme methods land on the same instances the pager shows.
     */
    private final ShareRecentFriendsFragment shareRecentFriendsFragment = new ShareRecentFriendsFragment();
    private final ShareRecentFragment shareRecentFragment = new ShareRecentFragment();

    @Override
    protected ShareInviteContract.IPresenter providePresenter() {
        return new ShareInvitePresenter();
    }

    @Override
    protected ShareInviteContract.IModel provideModel() {
        return new ShareInviteModel();
    }

    @Override
    protected void initData() {
        // Shows the spinner before the first page; the success or failure callback turns it off
        // again.
        swipeRefreshSmartMoreLayout.setRefreshing(true);
        // Offset 0 asks for the first page, which requestInviteFriendSucceed treats as a replace
        // rather than an append.
        mPresenter.requestInviteFriend(0);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.share_invite_layout);
        mShareInviteGuessFriendTabLayout = findViewById(R.id.mShareInviteGuessFriendTabLayout);
        ViewPager2 mShareInviteGuessFriendViewPager = findViewById(R.id.mShareInviteGuessFriendViewPager);
        mShareInviteGuessFriendLiner = findViewById(R.id.mShareInviteGuessFriendLiner);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshSmartMoreLayout);
        // The order of these two adds fixes the page order and must match the order of the titles
        // array below.
        fragments.add(shareRecentFragment);
        fragments.add(shareRecentFriendsFragment);
        // Hands out the prebuilt fragments rather than new ones, so each position always maps to
        // the same instance.
        FragmentStateAdapter fragmentAdapter = new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                return fragments.size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                return fragments.get(position);
            }
        };
        mShareInviteGuessFriendViewPager.setAdapter(fragmentAdapter);
        // String resource ids for the tab titles, one for each entry in fragments, in the same
        // order.
        Integer[] strings = new Integer[]{R.string.share_recent_chat, R.string.user_friends_followed};
        mShareInviteGuessFriendTabLayout.attachTabText(mShareInviteGuessFriendViewPager,strings);
        mTopView = findViewById(R.id.top_view);
    }

    @Override
    public void setDarkBackgroundTopView() {
        int backgroundColor = ContextCompat.getColor(this, R.color.color_1e1c22);
        StatusBarUtil.setStatusBarMode(this,false,backgroundColor);
        shareRecentFriendsFragment.setLoadingRes(R.layout.item_state_invite_dark_loading);
        shareRecentFriendsFragment.setEmptyRes(R.layout.invite_dark_item_empty_layout);
        shareRecentFriendsFragment.setFailedRes(R.layout.public_network_error_1e1c22_layout);
        shareRecentFriendsFragment.resetOnRetryListener(this);
        mTopView.setLayoutBackgroundColor(backgroundColor);
        mTopView.setBackgroundColor(backgroundColor);
        mTopView.initCommonTop(R.string.private_chat_invitation_title);
        mTopView.showBottomLine(false);
        mTopView.getAppTitleTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        mTopView.setLeftImageResource(R.drawable.public_return_white);
        mShareInviteGuessFriendLiner.setBackgroundColor(backgroundColor);
        // Inflated without a parent and inserted at index 0, so the search header comes before the
        // other children of the container.
        View view = LayoutInflater.from(this).inflate(R.layout.invite_activity_snatch_chat_head, null);
        view.findViewById(R.id.search_container).setOnClickListener(onBaseClickListener);
        mShareInviteGuessFriendLiner.addView(view, 0);
        mShareInviteFriendsAdapter = new DarkShareInviteAdapter(this, true, true);
        mShareInviteFriendsAdapter.setIInvitationClickEvent(this);
        // Load more uses the current friends count as the next offset. For example, with 20
        // friends shown it requests offset 20, and with no adapter it requests 0.
        shareRecentFriendsFragment.setAdapter(mShareInviteFriendsAdapter,backgroundColor, new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                int itemCount = 0;
                if (mShareInviteFriendsAdapter != null) {
                    itemCount = mShareInviteFriendsAdapter.getItemCount();
                }
                mPresenter.requestInviteFriend(itemCount);
            }
        });

        mShareInviteRecentAdapter = new DarkShareInviteAdapter(this, true, false);
        mShareInviteRecentAdapter.setIInvitationClickEvent(this);
        // The recent tab gets no load-more callback because setData builds its whole list locally
        // in one pass.
        shareRecentFragment.setAdapter(mShareInviteRecentAdapter,backgroundColor);
        shareRecentFragment.setLoadingRes(R.layout.item_state_invite_dark_loading);
        shareRecentFragment.setEmptyRes(R.layout.invite_dark_group_item_empty_layout2);
        shareRecentFragment.setFailedRes(R.layout.public_network_error_1e1c22_layout);
        shareRecentFragment.resetOnRetryListener(this);
        mShareInviteGuessFriendTabLayout.setTabTextColors(ContextCompat.getColor(mShareInviteGuessFriendTabLayout.getContext(), R.color.design_white_70), ContextCompat.getColor(mShareInviteGuessFriendTabLayout.getContext(), R.color.white));
        mShareInviteGuessFriendTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mShareInviteGuessFriendTabLayout.getContext(), R.color.white));
        // Must come after mShareInviteRecentAdapter is assigned above, since setData hands its
        // list to that adapter.
        setData();
    }

    @Override
    public void setWhiteBackgroundTopView(int titleRes) {
        shareRecentFriendsFragment.setLoadingRes(R.layout.item_state_loading_empty_bg_white);
        shareRecentFriendsFragment.setEmptyRes(R.layout.invite_white_item_empty_layout);
        shareRecentFriendsFragment.setFailedRes(R.layout.public_network_error_tabbarbackground_layout);
        shareRecentFriendsFragment.resetOnRetryListener(this);
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        int yc_ob = ContextCompat.getColor(this, R.color.yc_0b);
        int white = ContextCompat.getColor(this, R.color.white);
        mTopView.initCommonTop(titleRes);
        mTopView.setBackgroundColor(yc_ob);
        mTopView.setLayoutBackgroundColor(ContextCompat.getColor(this, R.color.app_title_bg));
        mTopView.showBottomLine(false);
        mShareInviteGuessFriendLiner.setBackgroundColor(white);
        View view = LayoutInflater.from(this).inflate(R.layout.invite_activity_initiate_chat_head, null);
        view.findViewById(R.id.search_container).setOnClickListener(onBaseClickListener);
        mShareInviteGuessFriendLiner.addView(view, 0);
        // Set only in the white theme; in the dark theme it stays null and showRightTextView does
        // nothing.
        topRightView = view.findViewById(R.id.topRightView);
        mShareInviteFriendsAdapter = new WhiteShareInviteAdapter(this, true, true);
        mShareInviteFriendsAdapter.setIInvitationClickEvent(this);
        // Same offset rule as in the dark theme: the next request starts at the number of friends
        // already shown.
        shareRecentFriendsFragment.setAdapter(mShareInviteFriendsAdapter,yc_ob,new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                int itemCount = 0;
                if (mShareInviteFriendsAdapter != null) {
                    itemCount = mShareInviteFriendsAdapter.getItemCount();
                }
                mPresenter.requestInviteFriend(itemCount);
            }
        });

        mShareInviteRecentAdapter = new WhiteShareInviteAdapter(this, true, false);
        mShareInviteRecentAdapter.setIInvitationClickEvent(this);
        shareRecentFragment.setAdapter(mShareInviteRecentAdapter,yc_ob);
        shareRecentFragment.setLoadingRes(R.layout.item_state_invite_loading);
        shareRecentFragment.setEmptyRes(R.layout.invite_white_group_item_empty_layout);
        shareRecentFragment.setFailedRes(R.layout.public_network_error_tabbarbackground_layout);
        shareRecentFragment.resetOnRetryListener(this);
        mShareInviteGuessFriendTabLayout.setTabTextColors(ContextCompat.getColor(mShareInviteGuessFriendTabLayout.getContext(), R.color.design_80b), ContextCompat.getColor(mShareInviteGuessFriendTabLayout.getContext(), R.color.design_main_v2));
        mShareInviteGuessFriendTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mShareInviteGuessFriendTabLayout.getContext(), R.color.design_main_v2));
        setData();
    }

    /**
     * Builds the recent tab from local recent conversations. With none, it shows state 4 and
     * returns. For share origins 1000, 1001 and 26 it drops group chats. Each remaining entry
     * becomes a FriendsInfo, the list stops at 300 entries, and the adapter gets the result under
     * state 3, or state 4 if nothing is left.
     */
    private void setData() {
        ArrayList<ChatRecentInfo> chatRecentInfos = IMManagerParty.instance().getExtChat().queryFriendRecentConversations();
        if (chatRecentInfos == null || chatRecentInfos.size() == 0) {
            shareRecentFragment.setStateSurely(4);
            return;
        }

        int shareOrigin = mPresenter.getShareOrigin();
        // For these three origins, group conversations are removed in place; the iterator's remove
        // keeps the loop valid while deleting.
        if ((shareOrigin == 1000) || (shareOrigin == 1001) || (shareOrigin == 26)) {
            //过滤群聊
            for (Iterator<ChatRecentInfo> iterator = chatRecentInfos.iterator(); iterator.hasNext(); ) {
                ChatRecentInfo info = iterator.next();
                if (info != null && info.getGroup() != null) {
                    iterator.remove();
                }
            }
        }
        shareRecentFragment.setStateSurely(3);
        ArrayList<FriendsInfo> friendsInfo = new ArrayList<>();
        for (int i = 0; i < chatRecentInfos.size(); i++) {
            ChatRecentInfo info = chatRecentInfos.get(i);
            if (info != null) {
                BaseUserEntity user = info.getUser();
                AbsChatGroupEntity group = info.getGroup();
                ChatGroupPersonalAttrsEntity personalAttrs = info.getGroupPersonalAttrs();
                // A user with a positive id takes priority over a group. An entry with neither
                // such a user nor both a group and its personal attributes is skipped.
                if (user != null && user.getUserId() > 0) {
                    friendsInfo.add(new FriendsInfo(user));
                } else if (group != null && personalAttrs != null) {
                    friendsInfo.add(new FriendsInfo(group, personalAttrs));
                }
                // Caps the list: with 450 usable conversations, only the first 300 reach the
                // adapter.
                if (friendsInfo.size() >= 300) break;
            }
        }
        // The list can be empty even when conversations existed, for example when every one was a
        // group removed by the filter above, so the empty state is checked again.
        if (friendsInfo.size() == 0) {
            shareRecentFragment.setStateSurely(4);
            return;
        }
        shareRecentFragment.setStateSurely(3);
        mShareInviteRecentAdapter.setData(friendsInfo);
    }

    @Override
    public void setWhiteBackgroundEmptyView() {
        if (shareRecentFriendsFragment != null) {
            shareRecentFriendsFragment.setEmptyRes(R.layout.invite_white_search_item_empty_v2_layout);
        }
    }

    @Override
    public void requestInviteFriendSucceed(int data, ArrayList<FriendsInfo> list) {
        if (mShareInviteFriendsAdapter != null && mShareInviteFriendsAdapter.getItemCount() == 0 && data == 0 && (list == null || list.size() == 0)) {
            shareRecentFriendsFragment.setStateSurely(4);
        } else {
            shareRecentFriendsFragment.setStateSurely(3);
            if (data == 0) {
                mShareInviteFriendsAdapter.setData(list);
            } else {
                mShareInviteFriendsAdapter.addData(list);
            }
            if (mShareInviteFriendsAdapter != null) {
                mShareInviteFriendsAdapter.setLoadMoreCompleted(list.size() != 0);
            }
        }
        if (swipeRefreshSmartMoreLayout != null) {
            swipeRefreshSmartMoreLayout.setRefreshing(false);
            // Pull-to-refresh is switched off once any page has arrived, leaving load more and
            // retry as the ways to fetch again.
            swipeRefreshSmartMoreLayout.setCanRefresh(false);
        }
    }

    @Override
    public void requestInviteFriendFailed(int resCode, String resMsg) {
        if (mShareInviteFriendsAdapter != null) {
            if (mShareInviteFriendsAdapter.getItemCount() == 0) {
                shareRecentFriendsFragment.setStateSurely(2);
            } else {
                shareRecentFriendsFragment.setStateSurely(3);
            }
        }
        if (mShareInviteFriendsAdapter != null) {
            // Closes the current load-more round and stops the spinner, whether the failure came
            // from the first page or a later one.
            mShareInviteFriendsAdapter.setLoadMoreCompleted(true);
            swipeRefreshSmartMoreLayout.setRefreshing(false);
        }
    }

    @Override
    public void onUpdateSelected(FriendsInfo info) {
        mShareInviteFriendsAdapter.onUpdateSelected(info);
        mShareInviteRecentAdapter.onUpdateSelected(info);
    }

    @Override
    public void onSelectText(int text, int type) {
        mShareInviteFriendsAdapter.onSelectText(text, type);
        mShareInviteRecentAdapter.onSelectText(text, type);
    }

    @Override
    public void showRightTextView(int size) {
        if (topRightView != null) {
            topRightView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRetry() {
        int itemCount = 0;
        if (mShareInviteFriendsAdapter != null) {
            shareRecentFriendsFragment.setStateSurely(1);
            itemCount = mShareInviteFriendsAdapter.getItemCount();
        }
        mPresenter.requestInviteFriend(itemCount);
        swipeRefreshSmartMoreLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View v, FriendsInfo info) {
        mPresenter.inviteFriends(info);
    }

    @Override
    public void onTopClick(FriendsInfo info) {
        // Skips the menu while the activity is closing or destroyed.
        if (isDestroyed() || isFinishing()) return;
        // The flag is read once before the menu opens; the action, the local update and the tip
        // all use this snapshot and its negation.
        final boolean isTop = info.isTop();
        OperatorConfig.OneItem oneItem = (OperatorConfig.OneItem) ((OperatorConfig.OneItem) new OperatorConfig.OneItem<FriendsInfo>(getResources().getString(isTop ? R.string.cancel_top_friend : R.string.top_friend))
                .setData(info))
                .setAction(new HintAction2<FriendsInfo>() {
                    @Override
                    public void onAction(final FriendsInfo data) {
                        if (mFriendsData == null) {
                            mFriendsData = new FriendsData(ShareInviteActivity.this);
                        }
                        mFriendsData.changeTop(!isTop, data, new FriendsData.ChangeTopListener() {
                            @Override
                            public void onSuccess() {
                                // The entry's own flag is changed only inside the success
                                // callback, so a failed change leaves it as it was.
                                data.setTop(!isTop);
                                if (mShareInviteFriendsAdapter != null) {
                                    mShareInviteFriendsAdapter.topFriend(!isTop, -1, data);
                                }
                                ToastUtils.showText(isTop ? R.string.cancel_top_friend_tip : R.string.top_friend_tip);
                            }
                        });
                    }
                });

        OperatorTable.make(OperatorConfig.Type.One, this)
                .addItems(new OperatorConfig.OneItem[]{oneItem})
                .show();
    }

}
