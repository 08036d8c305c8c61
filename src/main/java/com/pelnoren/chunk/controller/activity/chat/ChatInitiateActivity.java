/*
 * Shows the user's friends in a paged list. Tapping a friend opens a chat, shares a room, or, with
 * multi-select, invites friends. receiveParam reads the room and party fields from the intent.
 * initViews builds the list, header and bottom bar for the current mode. initData creates the data
 * source and asks for the first page. Results arrive in onSuccess or onFailed, which set the
 * adapter data, the state layout and the refresh indicator. Because initData calls requestData,
 * which reads the adapter, initViews must run before it.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.intent.WebIntentCreator;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StandardButton1View;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.TopView;
import com.pelnoren.chunk.app.widget.recycler.refresh.LoadMoreAdapter;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.chat.ChatFriendListAdapter;
import com.pelnoren.chunk.model.chat.ChatData;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 发起私聊列表
 */
public class ChatInitiateActivity extends BaseActivity implements ChatData.IRequestFriendListener {

    /**
     * Created in initData; until then requestData does nothing.
     */
    private ChatData mChatData;

    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private StateFrameLayout stateFrameLayout;
    private ChatFriendListAdapter mFriendsAdapter;
    /**
     * Picks the title, colours, header layout, search hint, item-click path and bottom bar.
     * receiveParam resets it to DEFAULT, so the other branches apply only when it is changed after
     * that.
     */
    protected ChatFriendListAdapter.ModeEnum mModeEnum = ChatFriendListAdapter.ModeEnum.DEFAULT;
    private View listHeader;
    private ImageView selectAllView;
    private View rlBottomView;
    private LinearLayout content_view;

    /**
     * These room fields are forwarded both to the search screen and into the share link built for
     * a snatch click.
     */
    protected String roomCode; // 房间编号  ---- 邀请需要携带的字段
    protected String roomId;   // 房间编号  ---- 邀请需要携带的字段
    protected String roomType; // 房间类型  ---- 邀请需要携带的字段
    protected String roomMode; // 房间模式  ---- 邀请需要携带的字段
    protected boolean partyType = false;


    /**
     * A missing extra leaves the room fields null and partyType false.
     */
    @Override
    public void receiveParam() {
        mModeEnum = ChatFriendListAdapter.ModeEnum.DEFAULT;
        Intent intent = getIntent();
        if (intent != null) {
            roomCode = intent.getStringExtra("roomCode");
            roomId = intent.getStringExtra("roomId");
            roomType = intent.getStringExtra("roomType");
            roomMode = intent.getStringExtra("roomMode");
            partyType = intent.getBooleanExtra("partyType", false);
        }
    }

    @Override
    public void initData() {
        mChatData = new ChatData(this);
        requestData();
    }

    @Override
    public void initViews() {
        // The snatch mode uses a dark status bar with light icons; every other mode uses white.
        if (mModeEnum == ChatFriendListAdapter.ModeEnum.SNATCH_SHARE_IMAGE) {
            StatusBarUtil.setStatusBarMode(this, R.color.color_1e1c22 , false);
        }else{
            StatusBarUtil.setStatusBarMode(this, R.color.white);
        }
        setContentView(R.layout.activity_initiate_chat);
        TopView topView = (TopView) findViewById(R.id.topView);
        // Only DEFAULT gets the initiate title; the other modes share the invitation title.
        topView.initCommonTop(mModeEnum == ChatFriendListAdapter.ModeEnum.DEFAULT ? R.string.private_chat_initiate
                : R.string.private_chat_invitation_title);
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) findViewById(R.id.ll_container);
        if (mModeEnum == ChatFriendListAdapter.ModeEnum.SNATCH_SHARE_IMAGE) {
            int backgroundColor = ContextCompat.getColor(ChatInitiateActivity.this, R.color.color_1e1c22);
            //顶部导航栏背景色
            topView.setLayoutBackgroundColor(backgroundColor);
            //列表背景
            swipeRefreshSmartMoreLayout.setBackgroundColor(backgroundColor);
            //文本颜色
            topView.getAppTitleTextView().setTextColor(ContextCompat.getColor(ChatInitiateActivity.this, R.color.white));
            //下划线
            topView.showBottomLine(false);
            topView.setLeftImageResource(R.drawable.public_return_white);
        }else{
            swipeRefreshSmartMoreLayout.setBackgroundColor(ContextCompat.getColor(ChatInitiateActivity.this, R.color.yc_0b));
            topView.setLayoutBackgroundColor(ContextCompat.getColor(ChatInitiateActivity.this, R.color.app_title_bg));
        }

        // The callbacks below run for list taps; the last two constructor arguments are the mode
        // and false.
        mFriendsAdapter = new ChatFriendListAdapter(this, new ChatFriendListAdapter.IChatFriendListAdapterListener() {
            @Override
            public void onItemClick(FriendsInfo baseUserEntity) {
                // A null entry is ignored, so no chat opens.
                if (baseUserEntity != null) {
                    Intent intent = new Intent(ChatInitiateActivity.this, ChatActivity.class);
                    intent.putExtra("base_user_entity", baseUserEntity);
                    // Opens the chat with from-code 1 and with the unread hint hidden.
                    intent.putExtra("chat_from", 1);
                    intent.putExtra("show_unread_tip", false);
                    startActivity(intent);
                }
            }

            // Builds a share string from the room fields and the tapped user's id, sends it as a
            // grab message with the room mode and id, then confirms with a toast. It does not
            // leave the screen.
            @Override
            public void onSnatchItemClick(FriendsInfo baseUserEntity) {
                // 私聊房分享 - 抢麦页逻辑
                WebIntentCreator webIntentCreator = new WebIntentCreator();
                //生成私聊房分享链接
                String privateChatPartyShareIntent = webIntentCreator.buildPrivateChatRoomShareIntent(roomCode, roomId, roomType, "privateChatInvite", baseUserEntity.getUserId()).generatePrivateChatRoomShareString();
                //发送抢麦消息
                IMManagerParty.instance().getExtChat().getMessageSender().sendGrab(privateChatPartyShareIntent, roomMode, roomId, baseUserEntity);
                //Toast提示
                ToastUtils.showText(R.string.private_chat_invitation_send_hint);
            }

            // Keeps the select-all icon in step with single-item selection changes.
            @Override
            public void onItemSelectStatusChanged() {
                // Guards against a callback that arrives before the adapter field is assigned.
                if (mFriendsAdapter == null) {
                    return;
                }
                selectAllView.setImageResource(mFriendsAdapter.isSelectAll() ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
            }
        }, mModeEnum,false);
        // Vertical, non-reversed layout.
        RecyclerView refreshFriendsListView = (RecyclerView) findViewById(R.id.refresh_friends_list);
        refreshFriendsListView.setLayoutManager(new LinearLayoutManager(refreshFriendsListView.getContext(), RecyclerView.VERTICAL, false));
        refreshFriendsListView.setAdapter(mFriendsAdapter);

        // The bottom bar is found inside content_view, which is also where the list header is
        // later inserted at index 0.
        content_view = (LinearLayout) findViewById(R.id.content_view);
        rlBottomView = content_view.findViewById(R.id.rlBottomView);
        StandardButton1View sendInvitation = (StandardButton1View) rlBottomView.findViewById(R.id.sendInvitation);
        sendInvitation.setText(R.string.private_chat_invitation_btn_text);
        sendInvitation.setTextSize(14);
        sendInvitation.setOnClickListener(clickListener);
        rlBottomView.findViewById(R.id.llSelectAll).setOnClickListener(clickListener);
        selectAllView = (ImageView) rlBottomView.findViewById(R.id.imgSelect);

        // State code 1 is shown until the first response arrives.
        stateFrameLayout = (StateFrameLayout) findViewById(R.id.stateFrameLayout);
        // 1: 加载中
        stateFrameLayout.setState(1);
        // A retry shows the spinner and state 1 again, then asks for data with the current item
        // count.
        stateFrameLayout.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                swipeRefreshSmartMoreLayout.setRefreshing(true);
                stateFrameLayout.setState(1);
                requestData();
            }
        });

        // The header is inflated here but only attached in onSuccess, once the list has items.
        if (mModeEnum == ChatFriendListAdapter.ModeEnum.SNATCH_SHARE_IMAGE) {
            listHeader = LayoutInflater.from(this).inflate(R.layout.activity_snatch_chat_head, null);
        }else{
            listHeader = LayoutInflater.from(this).inflate(R.layout.activity_initiate_chat_head, null);
        }

        ImageView iv_search = (ImageView) listHeader.findViewById(R.id.iv_search);
        // The list title row is hidden only in INVITATION mode.
        if(mModeEnum == ChatFriendListAdapter.ModeEnum.INVITATION){
            listHeader.findViewById(R.id.list_title_layout).setVisibility(View.GONE);
        }
        BaseTextView tv_search = (BaseTextView) listHeader.findViewById(R.id.tv_search);
        iv_search.setImageResource(R.drawable.search_grey);

        // The invitation and snatch modes share one search hint; DEFAULT uses the chat-object
        // hint.
        if (mModeEnum == ChatFriendListAdapter.ModeEnum.INVITATION || mModeEnum == ChatFriendListAdapter.ModeEnum.SNATCH_SHARE_IMAGE) {
            tv_search.setHint(R.string.private_chat_invitation_seek_hint);
        } else {
            tv_search.setHint(R.string.private_chat_search_chat_object);
        }
        listHeader.findViewById(R.id.ll_search_item).setOnClickListener(clickListener);

        // 关闭下拉刷新
        swipeRefreshSmartMoreLayout.setCanRefresh(false);
        // The indicator stays visible until onSuccess or onFailed turns it off.
        swipeRefreshSmartMoreLayout.setRefreshing(true);

        // 为列表设置加载更多的回调
        mFriendsAdapter.setLoadMoreCallback(new LoadMoreAdapter.LoadMoreAdapterCallback() {
            @Override
            public void onLoadMore() {
                // With items present, the next request is sent; with none, it switches to state 3
                // and sends nothing.
                if (mFriendsAdapter.getItemCount() > 0) {
                    stateFrameLayout.setState(1);
                    requestData();
                } else {
                    stateFrameLayout.setState(3);
                }
            }
        });

    }

    /**
     * The adapter's item count is the first argument, which ties it to the list size; onSuccess
     * treats a returned pcursor of 0 as a fresh list.
     */
    private void requestData() {
        if (mChatData != null)
            mChatData.requestFriend(mFriendsAdapter.getItemCount(), "", this);
    }

    /**
     * Applies one page. The data replaces the list when pcursor is 0 and is appended otherwise.
     * Then the header, the state layout and the bottom bar are updated.
     */
    @Override
    public void onSuccess(ArrayList<FriendsInfo> dataList, int pcursor, int total) {
        // Passes true when the page held at least one item and false for a null or empty page.
        mFriendsAdapter.setLoadMoreCompleted(!CollectionUtils.isEmpty(dataList));
        mFriendsAdapter.setDataSource(pcursor == 0, dataList);
        selectAllView.setImageResource(mFriendsAdapter.isSelectAll() ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
        if (mFriendsAdapter.getItemCount() > 0) {
            // Adding a view that already has a parent throws, so the header is inserted only when
            // it is not already first.
            if (content_view.getChildAt(0) != listHeader) {
                content_view.addView(listHeader, 0);
            }
            stateFrameLayout.setState(3);
            // The bottom bar with select-all and send is shown only in INVITATION mode.
            rlBottomView.setVisibility(mModeEnum == ChatFriendListAdapter.ModeEnum.INVITATION ? View.VISIBLE : View.GONE);
        } else {
            // A successful but empty result shows state 4 instead of the list.
            stateFrameLayout.setState(4);
        }
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    /**
     * Keeps any items already loaded: state 2 only when the list is empty, otherwise the list
     * stays shown with state 3.
     */
    @Override
    public void onFailed(int httpCode, String errorMsg, int pcursor) {
        if (mFriendsAdapter.getItemCount() <= 0) {
            stateFrameLayout.setState(2);
        } else {
            stateFrameLayout.setState(3);
            rlBottomView.setVisibility(mModeEnum == ChatFriendListAdapter.ModeEnum.INVITATION ? View.VISIBLE : View.GONE);
        }
        // Always marks loading as finished so the footer does not stay in a loading state after an
        // error.
        mFriendsAdapter.setLoadMoreCompleted(true);
        swipeRefreshSmartMoreLayout.setRefreshing(false);
    }

    /**
     * One listener serves the search row, the select-all row and the send button, told apart by
     * view id.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_search_item) { //搜索
                Intent intent = new Intent(ChatInitiateActivity.this, ChatSearchFriendActivity.class);
                // The mode travels as its ordinal, so the receiver must map it back with the same
                // enum order.
                if (mModeEnum != null) {
                    intent.putExtra("ChatSearchFriendActivity.ModeEnum", mModeEnum.ordinal());
                    if(mModeEnum == ChatFriendListAdapter.ModeEnum.INVITATION || mModeEnum == ChatFriendListAdapter.ModeEnum.SNATCH_SHARE_IMAGE) {
                        //邀请
                        intent.putExtra("roomCode", roomCode);
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("roomType", roomType);
                        intent.putExtra("roomMode", roomMode);
                        // Party details are copied from this activity's own intent; a missing
                        // partyTime becomes 0.
                        if (partyType) {
                            Intent activityIntent = getIntent();
                            String partyName = activityIntent.getStringExtra("partyName");
                            String partyId = activityIntent.getStringExtra("partyId");
                            String partyDetailUrl = activityIntent.getStringExtra("partyDetailUrl");
                            long partyTime = activityIntent.getLongExtra("partyTime", 0L);
                            intent.putExtra("partyName", partyName);
                            intent.putExtra("partyId", partyId);
                            intent.putExtra("partyDetailUrl", partyDetailUrl);
                            intent.putExtra("partyTime", partyTime);
                        }
                    }
                }
                startActivity(intent);
            } else if (id == R.id.llSelectAll) {
                // The toggle is posted so it runs after the current click handling. The icon is
                // refreshed 100 ms later, which gives the adapter time to apply the change.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFriendsAdapter == null) {
                            return;
                        }
                        if (mFriendsAdapter.isSelectAll()) {
                            mFriendsAdapter.setCancelSelectAll();
                        } else {
                            mFriendsAdapter.setSelectAll();
                        }
                        selectAllView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectAllView.setImageResource(mFriendsAdapter.isSelectAll() ? R.drawable.checkbox_circle_selected : R.drawable.checkbox_circle_default);
                            }
                        }, 100);
                    }
                });
            } else if (id == R.id.sendInvitation) {
                // The activity returns RESULT_OK and closes only when onSendInvitation returns
                // true; with the default below it never does.
                if (mFriendsAdapter != null && onSendInvitation(mFriendsAdapter.getSelect())) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }
    };

    /**
     * A hook that receives the adapter's current selection. It returns false here, so the send
     * button does nothing unless this is overridden.
     */
    protected boolean onSendInvitation(ArrayList<BaseUserEntity> selectList) {
        return false;
    }




}
