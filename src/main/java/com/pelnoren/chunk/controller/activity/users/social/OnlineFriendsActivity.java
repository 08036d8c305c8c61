/*
 * Shows the online users from either the fan list or the followed list, fetched page by page
 * through FriendsData and shown in a RecyclerView with pull-to-refresh, load-more and a
 * NestedStateFrameLayout for page states. Every page result comes back through the listener set in
 * initData: it appends rows to friendsBeanList, retitles the top bar with the online count and
 * sets the state frame and load-more flag. The adapter calls back into this activity to open a
 * user panel, follow or unfollow, enter a room or pin a friend. After each successful change the
 * shared FriendsInfo is updated, EventProxy gets event 23 and the rows are redrawn.
 */
package com.pelnoren.chunk.controller.activity.users.social;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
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
import com.pelnoren.chunk.controller.adapter.users.social.OnlineFriendsAdapter;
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

import java.util.ArrayList;
import java.util.List;

public class OnlineFriendsActivity extends BaseActivity implements OnlineFriendsAdapter.IOnDealDataListener {

    private TopView topView;
    private SwipeRefreshSmartMoreLayout swipeRefreshLayout;
    private RecyclerView friends_list;
    private NestedStateFrameLayout mStateFrame;
    /**
     * Holds every page loaded so far, in load order; its last element supplies the paging offset,
     * and this same list is handed to the adapter.
     */
    private final List<FriendsInfo> friendsBeanList = new ArrayList<>();
    private OnlineFriendsAdapter friendsAdapter;
    private FriendsData friendsData;

    /**
     * Stays null when no "friendsType" extra is given, and a null value takes the followed-list
     * branch in requestOnLineData.
     */
    private FriendsEnum friendsEnum;

    /**
     * Created lazily in onMoreClick and used only for pin changes, separate from friendsData,
     * which serves paging and follow calls.
     */
    private FriendsData mFriendsData;

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    public void receiveParam() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey("friendsType")) {
            // The extra is an ordinal index into FriendsEnum.values(); a value outside the enum's
            // range throws ArrayIndexOutOfBoundsException.
            int ordinal = bundle.getInt("friendsType");
            friendsEnum = FriendsEnum.values()[ordinal];
        }
    }

    @Override
    public void initData() {
        friendsData = new FriendsData(this);
        friendsData.setOnFriendListener(new FriendsData.IFriendsListListener() {

            @Override
            public void onSuccess(List<FriendsInfo> friendsInfos, boolean hasMore, int onLineCount, long timeStamp) {
                if (topView != null) {
                    // The count is appended directly to the label, for example the label followed
                    // by 5 when onLineCount is 5.
                    topView.initCommonTop(getString(R.string.user_online) + onLineCount);
                }
                swipeRefreshLayout.loadFinish();//请求完成了
                if (!CollectionUtils.isEmpty(friendsInfos)) {
                    // Pages are appended, never replaced, so a refresh while rows are already
                    // loaded keeps them and adds the new page after them.
                    friendsBeanList.addAll(friendsInfos);
                    friendsAdapter.setFriendsData(friendsBeanList);
                    if (mStateFrame != null) {
                        mStateFrame.setState(3);
                    }
                    friendsAdapter.setLoadMoreCompleted(true);
                } else {
                    // State 4 is set only when nothing at all is loaded; an empty later page keeps
                    // the rows already shown.
                    if (friendsAdapter != null && friendsAdapter.getItemCount() == 0) {
                        if (mStateFrame != null) {
                            mStateFrame.setState(4);
                        }
                    }
                    // Deferred onto the list's message queue so the load-more flag changes after
                    // the current callback returns rather than during it.
                    friends_list.post(new Runnable() {
                        @Override
                        public void run() {
                            friendsAdapter.setLoadMoreCompleted(false);
                        }
                    });
                }
            }

            @Override
            public void onFail(int code, int busCode, String msg, long timeStamp) {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.loadFinish();
                }
                // A zero timeStamp sets state 2 and passes false to setLoadMoreCompleted; any
                // other value leaves the state frame unchanged and passes true.
                if (timeStamp == 0 && mStateFrame != null) {
                    mStateFrame.setState(2);
                }
                friendsAdapter.setLoadMoreCompleted(timeStamp != 0);
            }
        });

        if (mStateFrame != null) {
            // A network state of 0 shows state 2 at once, but the request below is still sent
            // either way.
            int netWorkState = NetworkUtils.getNetWorkState();
            if (netWorkState == 0) {
                mStateFrame.setState(2);
            } else {
                mStateFrame.setState(3);
            }
        }

        requestOnLineData(true);
    }

    /**
     * Paging cursor, 0 for the first request. After any load it holds the createTime of the last
     * loaded row.
     */
    private long offsetTime = 0;

    /**
     * 获取在线数据
     */
    private void requestOnLineData(boolean refresh) {
        // The cursor is recomputed from the list before every request, whether refreshing or
        // loading more. With an empty list it keeps its previous value.
        if (!CollectionUtils.isEmpty(friendsBeanList)) {
            offsetTime = friendsBeanList.get(friendsBeanList.size() - 1).getCreateTime();
        }
        if (refresh && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Only FANS requests online fans; every other value, null included, requests online
        // followed users.
        if (FriendsEnum.FANS == friendsEnum) {
            friendsData.requestAllOnlineFans(offsetTime);
        } else {
            friendsData.requestAllOnlineAttention(offsetTime);
        }
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.activity_online_friends);
        topView = (TopView) findViewById(R.id.topView);
        swipeRefreshLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.swipeRefreshLayout);
        mStateFrame = findViewById(R.id.friends_state);

        if (topView != null) {
            topView.initCommonTop(getString(R.string.user_online));
        }

        friends_list = (RecyclerView) findViewById(R.id.friends_list);
        if (friends_list != null) {
            // Removing the item animator means the full-range notifyItemRangeChanged calls below
            // redraw rows without change animations.
            friends_list.setItemAnimator(null);
            friendsAdapter = new OnlineFriendsAdapter(OnlineFriendsActivity.this);
            friendsAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
                @Override
                public void onLoadMore() {
                    // Load-more passes false so the refresh spinner is not shown; the offset still
                    // comes from the last loaded row.
                    requestOnLineData(false);
                }
            });
            friendsAdapter.setOnDealDataListener(this);
            friendsAdapter.setShowCurrentRoom(true);//显示当前房间
            friendsAdapter.showFriendship(false);//不显示第几枚好友
            friends_list.setAdapter(friendsAdapter);
        }

        if (mStateFrame != null) {
            mStateFrame.setFailedPageClickedListener(new NestedStateFrameLayout.StateClickedListener() {
                @Override
                public void onClicked() {
                    if (mStateFrame != null) {
                        // State 1 is set before the retry request, which also turns the refresh
                        // spinner on.
                        mStateFrame.setState(1);
                    }
                    requestOnLineData(true);
                }
            });
        }
    }

    @Override
    public void requestUserInfo(FriendsInfo friendsBean, boolean updateDialogUi) {
        if (friendsBean == null) {
            return;
        }
        // The follow source sent with the panel depends on which list this screen shows:
        // FAN_FOLLOW for fans, DEFAULT_FOLLOW otherwise.
        UserPanelDialog.show(this, "online_friend", friendsBean.getUserId(), friendsBean, false, FriendsEnum.FANS == friendsEnum ?
                FollowConfig.FollowSource.FAN_FOLLOW : FollowConfig.FollowSource.DEFAULT_FOLLOW, new UserPanelDialog.UserPanelListenerAdapter() {
            @Override
            public void onFollowStatusChanged(PanelUserEntity userInfo, int relationship) {
                // The same FriendsInfo instance sits in friendsBeanList, so changing it here and
                // redrawing every row shows the new relationship.
                friendsBean.setRelationShip(relationship);
                EventProxy.notifyEvent(23, friendsBean);
                //通知adapter更新状态
                if (friendsAdapter != null) {
                    int size = friendsAdapter.getItemCount();
                    friendsAdapter.notifyItemRangeChanged(0, size);
                }
            }
        });
    }

    @Override
    public void dealRelation(final FriendsInfo friendsBean, final boolean updateDialogUi) {
        if (friendsBean == null) {
            return;
        }
        // Relationships 1 and 3 go through a confirmation dialog that unfollows. Any other value
        // follows at once without asking.
        if (1 == friendsBean.getRelationShip() || 3 == friendsBean.getRelationShip()) {
            //已关注
            DialogHint.make(DialogConfig.Type.Cancelable, OnlineFriendsActivity.this,
                    R.string.user_are_unfollow, R.string.confirm, new HintAction() {
                        @Override
                        public void onAction() {
                            if (friendsData != null) {
                                friendsData.cancelAttention(friendsBean, new FriendsData.CancelAttentionListener() {
                                    @Override
                                    public void onSuccess(int relationShip) {
                                        //取消关注成功
                                        friendsBean.setRelationShip(relationShip);
                                        EventProxy.notifyEvent(23, friendsBean);
                                        //更新adapter UI
                                        if (friendsAdapter != null) {
                                            int size = friendsAdapter.getItemCount();
                                            friendsAdapter.notifyItemRangeChanged(0, size);
                                        }

                                        // The open user panel is told the new status only when the
                                        // action started from it, as flagged by updateDialogUi.
                                        if (updateDialogUi) {
                                            UserPanelDialog.refreshFollowStatus(friendsBean.getUserId(), relationShip);
                                        }

                                        // 取消关注 如果点了置顶 去掉置顶状态
                                        if (friendsBean.isTop()) {
                                            friendsBean.setTop(false);
                                            if (friendsAdapter != null) {
                                                friendsAdapter.topFriend(false, -1, friendsBean);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }, R.string.cancel, null).show();
        } else {
            // A local copy of the field is null-checked once and then used for the request.
            FriendsData friendsData = this.friendsData;
            if (friendsData != null) {
                friendsData.addAttention(friendsBean, new FriendsData.AttentionListener() {
                    @Override
                    public void onSuccess(FollowResponseOfPostEntity followResponseOfPostEntity) {
                        // The relationship is read from the server response rather than assumed,
                        // and then applied exactly as in the unfollow path.
                        int relationShip = followResponseOfPostEntity.getRelationShip();
                        friendsBean.setRelationShip(relationShip);
                        EventProxy.notifyEvent(23, friendsBean);
                        //更新adapter UI
                        if (friendsAdapter != null) {
                            int size = friendsAdapter.getItemCount();
                            friendsAdapter.notifyItemRangeChanged(0, size);
                        }

                        if (updateDialogUi) {
                            UserPanelDialog.refreshFollowStatus(friendsBean.getUserId(), relationShip);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void enterRoom(SketchyRoomEntity entity) {
        if (entity != null) {
            EnterRoomUtils enterRoomUtils = new EnterRoomUtils(this);
            // A null entity is ignored; the "onlineUserList" tag is passed to EnterRoomUtils
            // together with the room id and type.
            enterRoomUtils.enterRoom(entity.getRoomId(), entity.getTypeEnum(), "onlineUserList");
        }

    }

    @Override
    public void onMoreClick(int position, FriendsInfo info) {
        // Returning early stops the operator table from being shown on an activity that is
        // finishing or already destroyed.
        if (isDestroyed() || isFinishing()) return;
        // The pin state is captured once, so the menu label, the request, the local update and the
        // toast all agree even if the row changes later.
        final boolean isTop = info.isTop();
        OperatorTable.make(OperatorConfig.Type.One, this).addItems(
                new OperatorConfig.OneItem<FriendsInfo>(getResources().getString(isTop ? R.string.cancel_top_friend : R.string.top_friend)).setData(info).setAction(new HintAction2<FriendsInfo>() {
                    @Override
                    public void onAction(final FriendsInfo data) {
                        if (mFriendsData == null) {
                            mFriendsData = new FriendsData(OnlineFriendsActivity.this);
                        }

                        mFriendsData.changeTop(!isTop, data, new FriendsData.ChangeTopListener() {
                            @Override
                            public void onSuccess() {
                                // The local row is flipped only after the server accepts the
                                // change; a failed request leaves the row as it was.
                                data.setTop(!isTop);
                                if (friendsAdapter != null) {
                                    friendsAdapter.topFriend(!isTop, -1, data);
                                }
                                // The toast is chosen from the old state: a row that was pinned
                                // shows the unpin tip, and one that was not shows the pin tip.
                                ToastUtils.showText(isTop ? R.string.cancel_top_friend_tip : R.string.top_friend_tip);
                            }
                        });
                    }
                })
        ).show();
    }
}
