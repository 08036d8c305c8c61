/*
 * Shows the current user's fans as a paged list with pull-to-refresh and load-more. initData
 * builds a FriendsData source whose listener sends each successful page into dealAllData.
 * requestUserFans asks for the page starting at the shared offset field, and dealAllData either
 * replaces the list or merges a later page. The adapter calls back into this activity for row
 * actions: opening the user panel, following or unfollowing, and entering a room. Event 23 from
 * EventProxy updates a single row, and that listener is registered in initViews and removed in
 * onDestroy.
 */
package com.pelnoren.chunk.controller.activity.users.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.CustomLinearLayoutManager;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.users.social.FriendsAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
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
 * 粉丝
 */
public class UserFansActivity extends BaseActivity implements EventObserver ,FriendsAdapter.IOnDealDataListener {
    private TopView topView;
    private NestedStateFrameLayout mStateFrame;
    private SwipeRefreshSmartMoreLayout refreshFriendsList;
    private FriendsAdapter friendsBeanAdapter;
    private FriendsData friendsData;
    /**
     * Start position of the next page request. It is 0 for the first page and is reset to 0 by
     * initData and by the failed-page retry; load-more sets it to the adapter's item count.
     */
    private long offset = 0;
    private LinearLayout llMainLayout;

    @Override
    public void receiveParam() {

    }


    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    public void initData() {
        friendsData = new FriendsData(this);

        // The cursor each callback receives tells a first page (0) from a later one, and both
        // branches below depend on that.
        friendsData.setOnFriendListener(new FriendsData.IFriendsListListener() {
            @Override
            public void onSuccess(List<FriendsInfo> list, boolean isEnd, int total, long cursor) {
                // Called on every successful page, before the rows are applied.
                RemindManager.instance().setFansNew();
                dealAllData(list, total, cursor);
            }

            @Override
            public void onFail(int errorCode, int type, String errorInfo, long cursor) {
                ToastUtils.showText(errorInfo);
                // Only a failed first page switches the frame to state 2, the same state initViews
                // uses when there is no network. A failed later page leaves the loaded rows
                // visible.
                if (cursor == 0) {
                    if (mStateFrame != null) {
                        mStateFrame.setState(2);
                    }
                }
                if (friendsBeanAdapter != null) {
                    // Passes true only when a later page failed. dealAllData passes the same value
                    // after appending a non-empty page.
                    friendsBeanAdapter.setLoadMoreCompleted(cursor != 0);
                }
                if (null != refreshFriendsList) {
                    refreshFriendsList.loadFinish();
                }
            }
        });
        offset = 0;
        requestUserFans(true);
    }

    /**
     * With showLoading true, the refresh spinner and frame state 1 are shown. Load-more passes
     * false, so only the adapter's own footer reflects the request. Does nothing if friendsData
     * has not been created yet.
     */
    private void requestUserFans(boolean showLoading) {
        if (showLoading) {
            if (refreshFriendsList != null)
                refreshFriendsList.setRefreshing(true);
            if (mStateFrame != null)
                mStateFrame.setState(1);
        }
        if (friendsData != null){
            friendsData.requestFans(offset,"");
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_user_fans);
        // If the layout lacks this container, the activity finishes before the event listener is
        // registered and before any view field is bound.
        if (null == findViewById(R.id.ll_container)) {
            finish();
            return;
        }

        // Type 23 is the only event handled in onNotify. onDestroy removes the listener using the
        // same type.
        EventProxy.addEventListener(this, 23);

        mStateFrame = (NestedStateFrameLayout) findViewById(R.id.friends_state);
        mStateFrame.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
            @Override
            public void onClicked() {
                // Resetting offset to 0 makes the response arrive as a first page, so dealAllData
                // replaces the list instead of appending.
                offset = 0;
                requestUserFans(true);
            }
        });
        // The initial state depends on connectivity. A network state of 0 shows the failed state
        // 2, and anything else shows state 3, the same state used once rows are loaded.
        if (NetworkUtils.getNetWorkState() == 0) {
            mStateFrame.setState(2);
        } else {
            mStateFrame.setState(3);
        }


        topView = findViewById(R.id.topView);
        LinearLayout searchContainer = findViewById(R.id.search_container);
        // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
        searchContainer.setBackgroundColor(-1);
        LinearLayout searchItem = (LinearLayout) findViewById(R.id.search_layout);
        searchItem.setBackgroundResource(R.drawable.input_search_grey_bg);
        ImageView searchIcon = (ImageView) findViewById(R.id.iv_search);
        BaseTextView searchTip = (BaseTextView) findViewById(R.id.tv_search);
        searchIcon.setImageResource(R.drawable.search_grey);
        searchTip.setHint(R.string.user_search_tip);
        findViewById(R.id.ll_search_item).setOnClickListener(mOnBaseClickListener);

        refreshFriendsList = (SwipeRefreshSmartMoreLayout) findViewById(R.id.refresh_friends_list);

        RecyclerView list = (RecyclerView) findViewById(R.id.fans_list);
        friendsBeanAdapter = new FriendsAdapter(this, true, false);
        friendsBeanAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                // The next request starts after the rows already shown; for example, 20 loaded
                // rows give offset 20. If the adapter is empty, offset keeps its previous value.
                if (friendsBeanAdapter != null && friendsBeanAdapter.getItemCount() > 0) {
                    offset = friendsBeanAdapter.getItemCount();
                }
                requestUserFans(false);
            }
        });
        friendsBeanAdapter.setOnDealDataListener(this);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list.setItemAnimator(null);
        list.setAdapter(friendsBeanAdapter);
        llMainLayout = (LinearLayout) findViewById(R.id.ll_main_layout);
        findViewById(R.id.ll_online_friends).setOnClickListener(mOnBaseClickListener);
        // The initial title has no count. dealAllData rewrites it with the total once a page
        // arrives.
        topView.initCommonTop(getString(R.string.user_fans));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventProxy.removeEventListener(23, this);
    }

    /**
     * Applies one page of fans. For cursor 0 the adapter data is replaced, and total decides
     * between the empty state 4 and showing the main layout with state 3. For a later page,
     * existing rows whose user id appears in the new page are removed before the page is appended.
     * For example, existing ids [5,7,9] and page [9,11] give [5,7,9,11] with 9 listed once, at its
     * new position. An empty later page ends load-more with false.
     */
    private void dealAllData(List<FriendsInfo> list, int total, long cursor) {
        // The title becomes the fans label, a space, and the total reported by the server.
        topView.initCommonTop(getString(R.string.user_fans) + " " + total);
        if (refreshFriendsList != null)
            refreshFriendsList.loadFinish();
        if (cursor == 0) {
            friendsBeanAdapter.setData(list, total != 0);
            if (total == 0) {
                mStateFrame.setState(4);
            } else {
                llMainLayout.setVisibility(View.VISIBLE);
                mStateFrame.setState(3);
            }
        } else {
            if (!CollectionUtils.isEmpty(list)) {
                List<FriendsInfo> friendsInfoList = friendsBeanAdapter.getData();
                // Removal goes through the iterator so the list can shrink during traversal
                // without a ConcurrentModificationException. The break stops after the first
                // matching id in the new page.
                if (!friendsInfoList.isEmpty()) {
                    Iterator<FriendsInfo> itr = friendsInfoList.iterator();
                    while (itr.hasNext()) {
                        FriendsInfo infoBean = itr.next();
                        for (FriendsInfo bean : list) {
                            if (infoBean.getUserId() == bean.getUserId()) {
                                itr.remove();
                                break;
                            }
                        }
                    }
                }
                friendsBeanAdapter.addFriendsData(list);
                friendsBeanAdapter.setLoadMoreCompleted(true);
            } else {
                friendsBeanAdapter.setLoadMoreCompleted(false);
            }

        }
    }


    /**
     * One listener serves both the search row and the online-friends row, and a null view is
     * ignored.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == null) {
                return;
            }
            int id = v.getId();
            if (R.id.ll_search_item == id) {//搜索
                Intent intent = new Intent(UserFansActivity.this, FriendSearchActivity.class);
                Bundle bundle = new Bundle();
                // The search screen receives the list kind as the ordinal of FANS under the key
                // "searchType".
                bundle.putInt("searchType", FriendsEnum.FANS.ordinal());
                intent.putExtras(bundle);
                startActivityWithTransition(intent, R.anim.push_in, R.anim.push_out);
            }  else if (R.id.ll_online_friends == id) {
                Bundle bundle = new Bundle();
                // Same ordinal as for search, but stored under the key "friendsType".
                bundle.putInt("friendsType", FriendsEnum.FANS.ordinal());
                startEnterActivity(OnlineFriendsActivity.class, bundle);
            }
        }
    };

    /**
     * No action is taken for the more button on fan rows.
     */
    @Override
    public void moreClick(int position, FriendsInfo friendsBean) {

    }

    /**
     * Opens the user panel for the row's user with the FAN_FOLLOW source; isFollow is not read.
     * When the panel reports a new relationship, the row's bean is updated in place and the
     * adapter is notified, so the row redraws without a reload.
     */
    @Override
    public void requestUserInfo(final FriendsInfo friendsBean, final boolean isFollow) {
        if (friendsBean == null) {
            return;
        }
        UserPanelDialog.show(this, "user_fans", friendsBean.getUserId(), friendsBean, false, FollowConfig.FollowSource.FAN_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public void onFollowStatusChanged(PanelUserEntity panelUserEntity, int relationship) {
                friendsBean.setRelationShip(relationship);
                if (friendsBeanAdapter != null) {
                    friendsBeanAdapter.notify(friendsBeanAdapter.getItemCount());
                }
            }
        });
    }

    /**
     * Relationship values 1 and 3 take the unfollow path, which asks for confirmation first. Any
     * other value follows at once using the FAN_FOLLOW source. Both paths store the resulting
     * relationship on the bean and refresh the adapter. When updateDialogUi is true, they also
     * push the value to an open user panel so it shows the same state.
     */
    @Override
    public void dealRelation(final FriendsInfo friendsBean, final boolean updateDialogUi) {
        if (friendsBean == null) {
            return;
        }
        if (1 == friendsBean.getRelationShip() || 3 == friendsBean.getRelationShip()) {
            // cancelAttention only runs after the user confirms; the cancel button has no action.
            DialogHint dialog = DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.user_are_unfollow, R.string.confirm, new HintAction() {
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
                                if (updateDialogUi){
                                    UserPanelDialog.refreshFollowStatus(friendsBean.getUserId(),relationship);
                                }
                            }
                        });
                    }
                }
            }, R.string.cancel, null);
            dialog.show();
        } else {
            if (friendsData != null) {
                friendsData.addAttention(friendsBean, FollowConfig.FollowSource.FAN_FOLLOW.getSource(), new FriendsData.AttentionListener() {
                    @Override
                    public void onSuccess(FollowResponseOfPostEntity entity) {
                        // The new relationship comes from the server response rather than being
                        // worked out locally, so the row shows whatever state the server settled
                        // on.
                        int relationship = entity.getRelationShip();
                        friendsBean.setRelationShip(relationship);
                        if (friendsBeanAdapter != null) {
                            friendsBeanAdapter.notify(friendsBeanAdapter.getItemCount());
                        }
                        if (updateDialogUi){
                            UserPanelDialog.refreshFollowStatus(friendsBean.getUserId(),relationship);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void enterRoom(SketchyRoomEntity entity) {
        if (null != entity) {
            EnterRoomUtils enterRoomUtils = new EnterRoomUtils(this);
            enterRoomUtils.enterRoom(entity.getRoomId(), entity.getTypeEnum());
        }
    }

    /**
     * Event 23 carries a FriendsInfo as its first argument, which is handed to the adapter to
     * update the matching row. Other event types are ignored.
     */
    @Override
    public void onNotify(Object sender, int eventType, Object... args) {
        if (23 == eventType) {
            FriendsInfo friendsBean = (FriendsInfo) args[0];
            if (null != friendsBean) {
                if (null != friendsBeanAdapter) {
                    friendsBeanAdapter.userFunUpdate(friendsBean);
                }
            }
        }
    }
}
