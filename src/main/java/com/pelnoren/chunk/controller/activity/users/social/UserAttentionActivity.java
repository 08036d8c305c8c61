/*
 * Shows the list of users the current user follows, with a search entry, paging, follow and
 * unfollow, and pinning. When it is opened from the main user page, it also offers a
 * relationship-type filter. initViews builds the views and the two concatenated adapters. initData
 * then registers for event 23 and for the FriendsData callbacks, and makes the first request. Each
 * request goes through requestUserAttention, which works out mOffset and calls FriendsData;
 * onSuccess hands the page to dealAllData, which either replaces the rows or merges them.
 * refreshData already touches views such as refresh_friends_list, so initViews must have run
 * before initData.
 */
package com.pelnoren.chunk.controller.activity.users.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.social.FriendsAdapter;
import com.pelnoren.chunk.controller.adapter.users.social.MineAttentionAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.popup.UserFansShipPopup;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.FollowResponseOfPostEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.room.SketchyRoomEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.user.social.FriendsEnum;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.Iterator;
import java.util.List;

/**
 * Serves as the event observer for message 23 and as the row-action listener for FriendsAdapter,
 * so row clicks come back here as requestUserInfo, dealRelation, enterRoom and moreClick.
 */
public class UserAttentionActivity extends BaseActivity implements EventObserver, FriendsAdapter.IOnDealDataListener {
    protected RecyclerView attention_list;
    protected NestedStateFrameLayout mStateFrame;
    protected TopView topView;
    protected FriendsAdapter friendsBeanAdapter;
    protected MineAttentionAdapter mineAttentionAdapter;
    protected SwipeRefreshSmartMoreLayout refresh_friends_list;
    protected LinearLayout ll_main_layout;
    /**
     * Created in initData. The request methods use it without a null check, so they must not run
     * before initData.
     */
    private FriendsData friendsData;
    protected NestedStateFrameLayout mAttentionListState;
    private BaseTextView tvRelationShip;
    private UserFansShipPopup mFansShipPopup;
    /**
     * Handles taps on the search row and on the relationship selector. The popup is built on the
     * first tap and reused after that, so its selection is kept between openings.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.ll_search_item) {
                Intent intent = new Intent(UserAttentionActivity.this, FriendSearchActivity.class);
                Bundle bundle = new Bundle();
                // The search screen receives the FOLLOW ordinal as "searchType".
                bundle.putInt("searchType", FriendsEnum.FOLLOW.ordinal());
                intent.putExtras(bundle);
                startActivityWithTransition(intent, R.anim.push_in,
                        R.anim.push_out);
            } else if (R.id.tv_relation_ship == v.getId()) {
                if (null == mFansShipPopup) {
                    mFansShipPopup = new UserFansShipPopup(UserAttentionActivity.this, v, new UserFansShipPopup.IAttentionPopListener() {
                        @Override
                        public void onSelectType(int friendsShipType, String selectShipStrValue) {
                            // Choosing the type that is already active does nothing. A new type
                            // resets paging and forces a reload without the loading UI, and it may
                            // be rolled back in onFail.
                            if (friendsShipType != mFriendShipType) {
                                mFriendShipType = friendsShipType;
                                tvRelationShip.setText(selectShipStrValue);
                                requestUserAttention(false, true, true);
                            }
                        }
                    });
                }
                mFansShipPopup.show();
            }
        }
    };

    /**
     * The "from" flag set here is read back in receiveParam. It decides the paging mode, the
     * request call and whether the relationship selector is visible.
     */
    public static void launchAct(Context ctx, boolean isFromMainUserPage) {
        Intent intent = new Intent(ctx, UserAttentionActivity.class);
        intent.putExtra("from", isFromMainUserPage);
        ctx.startActivity(intent);
    }

    /**
     * The paging cursor. It is 0 for the first page; after that it is either the last row's create
     * time or the number of rows already loaded (see requestUserAttention).
     */
    protected long mOffset = 0L;
    private boolean isFromMainUserPage = false;
    private boolean isFirstRequest = true;//是否第一次请求数据

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        isFromMainUserPage = intent.getBooleanExtra("from", false);
    }

    @Override
    public void initData() {
        // Paired with removeEventListener in onDestroy, so message 23 stops arriving once the
        // activity is gone.
        EventProxy.addEventListener(this, 23);
        friendsData = new FriendsData(this);
        friendsData.setOnFriendListener(new FriendsData.IFriendsListListener() {

            @Override
            public void onSuccess(List<FriendsInfo> besList, boolean next, int allRowCount, long offset) {
                // dealAllData runs before isFirstRequest is cleared, so the first successful
                // response is still treated as the first request.
                dealAllData(besList, allRowCount, offset);
                refresh_friends_list.setVisibility(View.VISIBLE);
                isFirstRequest = false;
                if (isFromMainUserPage) {
                    // Remembers the last filter type the server accepted, so that onFail can
                    // restore it.
                    mCurrentSuccessFriendShipType = mFriendShipType;
                }
            }

            @Override
            public void onFail(int errCode, int rcode, String message, long offset) {
                ToastUtils.showText(message);
                // The frame switches from state 1 to state 2 only when the failed request was for
                // the first page and no rows are shown. A failed page after that leaves the list
                // as it is.
                if (offset == 0 && friendsBeanAdapter.getItemCount() == 0
                        && mStateFrame != null && mStateFrame.getState() == 1) {
                    mStateFrame.setState(2);
                }
                refresh_friends_list.loadFinish();
                // offset != 0 is passed to setLoadMoreCompleted: true for a failed later page,
                // false when the first page failed.
                friendsBeanAdapter.setLoadMoreCompleted(offset != 0);
                if (isFromMainUserPage) {
                    // Undoes a filter switch that failed. For example, choosing type 2 while type
                    // 1 was last accepted sets mFriendShipType back to 1 and moves the popup
                    // selection and label back as well.
                    mFriendShipType = mCurrentSuccessFriendShipType;
                    if (null != mFansShipPopup) {
                        tvRelationShip.setText(mFansShipPopup.changeSelectAndGetItemStr(mFriendShipType));
                    }
                }
            }
        });
        refreshData();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_user_attention);
        mStateFrame = findViewById(R.id.friends_state);
        mAttentionListState = findViewById(R.id.attention_list_state);
        if (mStateFrame != null) {
            mStateFrame.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
                @Override
                public void onClicked() {
                    showLoadingUi();
                    requestUserAttention(true);
                }
            });
            // The starting frame state depends on the network state: 0 gives state 2, and any
            // other value gives state 3.
            final int netWorkState = NetworkUtils.getNetWorkState();
            if (netWorkState == 0) {
                mStateFrame.setState(2);
            } else {
                mStateFrame.setState(3);
            }
        }
        topView = findViewById(R.id.topView);
        LinearLayout linearLayout = findViewById(R.id.search_container);
        linearLayout.setBackgroundColor(Color.WHITE);
        LinearLayout search_layout = findViewById(R.id.search_layout);
        search_layout.setBackgroundResource(R.drawable.input_search_grey_bg);
        ImageView ivSearch = findViewById(R.id.iv_search);
        ivSearch.setImageResource(R.drawable.search_grey);
        BaseTextView searchHint = findViewById(R.id.tv_search);
        searchHint.setHint(R.string.user_search_tip);
        findViewById(R.id.ll_search_item).setOnClickListener(mOnBaseClickListener);
        refresh_friends_list = findViewById(R.id.refresh_friends_list);
        ll_main_layout = findViewById(R.id.ll_main_layout);
        attention_list = findViewById(R.id.attention_list);
        attention_list.setItemAnimator(null);
        tvRelationShip = findViewById(R.id.tv_relation_ship);
        tvRelationShip.setOnClickListener(mOnBaseClickListener);
        // The relationship selector only exists for the main-user-page mode, because only that
        // mode sends mFriendShipType with the request.
        tvRelationShip.setVisibility(isFromMainUserPage ? View.VISIBLE : View.GONE);
        mineAttentionAdapter = getMineAttentionAdapter();
        friendsBeanAdapter = new FriendsAdapter(this, true).setShowLocation(false, false, false);
        friendsBeanAdapter.setOnDealDataListener(this);
        // Scrolling to the end asks for the next page without the loading UI. The offset is
        // computed inside requestUserAttention.
        friendsBeanAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                requestUserAttention(false);
            }
        });
        topView.initCommonTop(getString(R.string.user_attention_title));
        if (isFromMainUserPage) {
            topView.showBottomLine(false);
        }
        initAdapter();
    }

    protected void initAdapter() {
        // The rows of mineAttentionAdapter come before the friend rows in the single RecyclerView.
        ConcatAdapter mAdapter = new ConcatAdapter(mineAttentionAdapter, friendsBeanAdapter);
        attention_list.setAdapter(mAdapter);
    }

    /**
     * Resets the cursor and shows the loading UI for a first-page request.
     */
    private void refreshData() {
        mOffset = 0;
        requestUserAttention(true);
    }

    protected void showLoadingUi() {
        refresh_friends_list.setRefreshing(true);
        if (null != mStateFrame) {
            mStateFrame.setState(1);
        }
    }

    public void requestUserAttention(boolean isShow) {
        requestUserAttention(isShow, false);
    }

    public void requestUserAttention(boolean isShow, boolean isRefreshData) {
        requestUserAttention(isShow, isRefreshData, false);
    }

    /**
     * How mOffset is chosen: isRefreshData forces 0. Otherwise, in main-user-page mode, the last
     * row's create time is used as a cursor. Otherwise the current row count is used; for example,
     * 20 loaded rows give mOffset 20. If the adapter is empty, the earlier mOffset is kept.
     * isForce is only passed on in main-user-page mode.
     */
    public void requestUserAttention(boolean isShow, boolean isRefreshData, boolean isForce) {
        if (isShow) {
            showLoadingUi();
        }
        if (isRefreshData) {
            mOffset = 0;
        } else if (isFromMainUserPage) {
            // If the adapter has no end item, mOffset keeps its earlier value, which is 0 after a
            // refresh.
            FriendsInfo mLastPageEndItem = friendsBeanAdapter.getEndItem();
            if (null != mLastPageEndItem) {
                mOffset = mLastPageEndItem.getCreateTime();
            }
        } else if (null != friendsBeanAdapter && friendsBeanAdapter.getItemCount() > 0) {
            mOffset = friendsBeanAdapter.getItemCount();
        }
        if (isFromMainUserPage) {
            friendsData.requestAllAttention(mOffset, false, mFriendShipType, isForce);
        } else {
            friendsData.requestAttention(mOffset, "");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventProxy.removeEventListener(23, this);
    }

    protected void dealAllData(List<FriendsInfo> besList, int allRowCount, long offset) {
        // The title shows the server's total count, for example "title 57", even when only one
        // page has been loaded.
        topView.initCommonTop(getString(R.string.user_attention_title) + " " + allRowCount);
        friendsBeanAdapter.setLoadMoreCompleted(true);
        refresh_friends_list.loadFinish();
        if (offset == 0) {
            // A first-page response replaces all rows. The second argument is whether the total
            // count is non-zero.
            friendsBeanAdapter.setData(besList, allRowCount != 0);
            if (allRowCount == 0) {
                if (mStateFrame != null) {
                    // The first empty response in main-user-page mode, and every empty response in
                    // the other mode, sets the outer frame to state 4. Once a request has
                    // succeeded in main-user-page mode, an empty result (for example after
                    // changing the filter) instead keeps the outer frame at state 3 and shows
                    // state 4 in the inner list frame.
                    if (isFromMainUserPage && !isFirstRequest) {
                        mStateFrame.setState(3);
                        if (null != mAttentionListState) {
                            mAttentionListState.setState(4);
                            View mEmptyVIew = mAttentionListState.findViewById(R.id.emptyRoot);
                            if (null != mEmptyVIew) {
                                mEmptyVIew.setBackgroundColor(Color.WHITE);
                            }
                        }
                    } else {
                        mStateFrame.setState(4);
                    }
                }
            } else {
                ll_main_layout.setVisibility(View.VISIBLE);
                if (mStateFrame != null) {
                    mStateFrame.setState(3);
                }
                if (isFromMainUserPage) {
                    // Unlike the empty branch above, this call has no null check on
                    // mAttentionListState.
                    mAttentionListState.setState(3);
                }
            }
        } else {
            ll_main_layout.setVisibility(View.VISIBLE);
            if (mStateFrame != null) {
                mStateFrame.setState(3);
            }
            // An empty later page sets load-more to false, while a non-empty one sets it to true.
            if (!CollectionUtils.isEmpty(besList)) {
                //若有需要重复数据处理
                List<FriendsInfo> allDataList = friendsBeanAdapter.getData();
                if (allDataList.size() > 0) {
                    for (Iterator<FriendsInfo> iteratorAllData = allDataList.iterator(); iteratorAllData.hasNext(); ) {
                        FriendsInfo friendsBeanTemp = iteratorAllData.next();

                        // Only an exact UserAttentionActivity instance takes this branch; a
                        // subclass takes the other one. Example: rows with ids [1,2,3] and a new
                        // page [3,4]. Here 3 is dropped from the page, so the result is [1,2,3,4].
                        // In a subclass, 3 is dropped from the list returned by getData and then
                        // re-added at the end, giving [1,2,4,3] in the list passed on.
                        if (getClass().getName().equals(UserAttentionActivity.class.getName())) {
                            //首先判断当前的类型是否为我关注的
                            for (Iterator<FriendsInfo> iteratorData = besList.iterator(); iteratorData.hasNext(); ) {
                                FriendsInfo friendsBean = iteratorData.next();
                                if (friendsBeanTemp.getUserId() == friendsBean.getUserId()) {
                                    iteratorData.remove();
                                    // Stops at the first match, so only one copy per existing row
                                    // is removed from the new page.
                                    break;
                                }
                            }
                        } else {
                            //关注我的
                            for (FriendsInfo friendsBean : besList) {
                                if (friendsBeanTemp.getUserId() == friendsBean.getUserId()) {
                                    iteratorAllData.remove();
                                    break;
                                }
                            }
                        }
                    }
                }
                // This is called even when every incoming item was a duplicate and was removed, in
                // which case the list is empty.
                friendsBeanAdapter.addFriendsData(besList);
                friendsBeanAdapter.setLoadMoreCompleted(true);
            } else {
                friendsBeanAdapter.setLoadMoreCompleted(false);
            }
        }
    }


    /**
     * Opens the user panel for the tapped row. A follow change made in the panel is written back
     * into this row's object, and the adapter's item count is passed to notify.
     */
    @Override
    public void requestUserInfo(final FriendsInfo friendsBean, final boolean change) {
        if (friendsBean == null) {
            return;
        }
        UserPanelDialog.show(this, "user_follow", friendsBean.getUserId(), friendsBean, false, FollowConfig.FollowSource.DEFAULT_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public void onFollowStatusChanged(final PanelUserEntity panelUser, final int relationship) {
                friendsBean.setRelationShip(relationship);
                if (null != friendsBeanAdapter) {
                    friendsBeanAdapter.notify(friendsBeanAdapter.getItemCount());
                }
            }
        });
    }

    @Override
    public void dealRelation(final FriendsInfo friendsBean, final boolean change) {
        if (friendsBean == null) {
            return;
        }
        // Relationship 1 or 3 asks for confirmation and then unfollows; any other value follows
        // right away without a dialog.
        if (1 == friendsBean.getRelationShip() || 3 == friendsBean.getRelationShip()) {//已关注
            DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.user_are_unfollow, R.string.confirm, new HintAction() {
                @Override
                public void onAction() {
                    if (friendsData != null) {
                        friendsData.cancelAttention(friendsBean, new FriendsData.CancelAttentionListener() {
                            @Override
                            public void onSuccess(int relationship) {
                                friendsBean.setRelationShip(relationship);
                                if (friendsBeanAdapter != null) {
                                    friendsBeanAdapter.notify(friendsBeanAdapter.getItemCount());
                                }
                                if (change) {
                                    // change controls whether an open user panel is told about the
                                    // new relationship.
                                    UserPanelDialog.refreshFollowStatus(friendsBean.getUserId(), relationship);
                                }
                                // An unfollowed user who was pinned is unpinned locally only, with
                                // position -1 passed to topFriend.
                                if (friendsBean.isTop()) {
                                    friendsBean.setTop(false);
                                    if (null != friendsBeanAdapter) {
                                        friendsBeanAdapter.topFriend(false, -1, friendsBean);
                                    }
                                }
                            }
                        });
                    }
                }
            }, R.string.cancel, null).show();
        } else {
            if (friendsData != null) {
                friendsData.addAttention(friendsBean, new FriendsData.AttentionListener() {
                    @Override
                    public void onSuccess(FollowResponseOfPostEntity followResponseOfPostEntity) {
                        int relation = followResponseOfPostEntity.getRelationShip();
                        friendsBean.setRelationShip(relation);
                        if (friendsBeanAdapter != null) {
                            friendsBeanAdapter.notify(friendsBeanAdapter.getItemCount());
                        }
                        if (change) {
                            UserPanelDialog.refreshFollowStatus(friendsBean.getUserId(), relation);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void enterRoom(SketchyRoomEntity sketchyRoomEntity) {
        if (sketchyRoomEntity != null) {
            EnterRoomUtils enterRoomUtils = new EnterRoomUtils((UserAttentionActivity.this));
            enterRoomUtils.enterRoom(sketchyRoomEntity.getRoomId(), sketchyRoomEntity.getTypeEnum());
        }
    }

    protected MineAttentionAdapter getMineAttentionAdapter() {
        if (mineAttentionAdapter == null) {
            mineAttentionAdapter = new MineAttentionAdapter(false, R.string.vip_gift_user_list_followed_tip, isFromMainUserPage);
        }
        return mineAttentionAdapter;
    }

    @Override
    public void moreClick(final int position, final FriendsInfo info) {
        // Stops the menu from being shown over an activity that is closing or already destroyed.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // The pinned flag is captured when the menu opens. The label, the request and the local
        // update all use this value, so a menu opened on a pinned row always unpins.
        final boolean mIsTop = info.isTop();
        OperatorTable.make(OperatorConfig.Type.One, this)
                .addItems(new OperatorConfig.OneItem<FriendsInfo>(
                                getResources().getString(mIsTop ? R.string.cancel_top_friend : R.string.top_friend))
                                .setData(info).setAction(new HintAction2<FriendsInfo>() {
                            @Override
                            public void onAction(final FriendsInfo friendsInfo) {
                                if (friendsData != null) {
                                    friendsData.changeTop(!mIsTop, friendsInfo, new FriendsData.ChangeTopListener() {
                                        @Override
                                        public void onSuccess() {
                                            friendsInfo.setTop(!mIsTop);
                                            if (null != friendsBeanAdapter) {
                                                friendsBeanAdapter.topFriend(!mIsTop, position, friendsInfo);
                                            }
                                            ToastUtils.showText(mIsTop ? R.string.cancel_top_friend_tip : R.string.top_friend_tip);
                                        }
                                    });
                                }
                            }
                        }
                ))
                .show();
    }

    //====start 切换关系===start===
    private int mFriendShipType = -1;
    /**
     * Both start at -1 and change only in main-user-page mode. mFriendShipType is the type
     * selected now, and mCurrentSuccessFriendShipType is the type of the last successful response.
     */
    private int mCurrentSuccessFriendShipType = -1;
    //====end 切换关系===end===

    @Override
    public void onNotify(Object sender, int messageId, Object... args) {
        if (messageId == 23) {
            // args[0] is cast directly, so message 23 must carry a FriendsInfo, or null, as its
            // first argument.
            FriendsInfo friendsInfo = (FriendsInfo) args[0];
            if (friendsInfo != null && friendsBeanAdapter != null) {
                friendsBeanAdapter.userFunUpdate(friendsInfo);
            }
        }
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }
}
