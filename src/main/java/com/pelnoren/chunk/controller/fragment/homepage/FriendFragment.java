/*
 * Friends home tab showing follow and fan counts, a horizontal strip of online friends and a list
 * of recommended users. onViewCreated runs initView to bind widgets and click handlers, then
 * initData to build the data sources and adapters, attach listeners and fire the recommendation
 * and online-friend requests. Their callbacks post view changes through runOnUiThread once
 * checkRun passes. Remind updates, registered in onStart and removed in onDestroy, refresh the
 * new-fan badge and both counts. Recommendation taps open a chat or send a follow request, and
 * user-panel follow changes are written back into the recommendation adapter.
 */
package com.pelnoren.chunk.controller.fragment.homepage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.HorizontalListView;
import com.pelnoren.chunk.app.widget.NoScrollListView;
import com.pelnoren.chunk.app.widget.RemindLampView;
import com.pelnoren.chunk.app.widget.errorview.ErrorView;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.users.social.OnlineFriendsActivity;
import com.pelnoren.chunk.controller.activity.users.social.UserAttentionActivity;
import com.pelnoren.chunk.controller.activity.users.social.UserFansActivity;
import com.pelnoren.chunk.controller.adapter.home.FriendOnlineAdapter;
import com.pelnoren.chunk.controller.adapter.home.FriendRecommendAdapter;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.listener.OnRequestNetDataListener;
import com.pelnoren.chunk.model.home.FriendData;
import com.pelnoren.chunk.model.home.FriendInfo;
import com.pelnoren.chunk.model.home.FriendRecommendInfo;
import com.pelnoren.chunk.model.home.user.HomeUserInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.PanelUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.chunk.model.user.social.FriendsData;
import com.pelnoren.chunk.model.user.social.FriendsEnum;
import com.pelnoren.party.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Listens to remind changes and to user panel events, such as follow changes and room entry.
 */
public class FriendFragment extends RefreshRemindFragment implements RemindManager.IRemindListener,UserPanelDialog.UserPanelListener{
    private BaseTextView llAttentionTextView;//关注人数texview
    private BaseTextView btUserFollowerTextView;//粉丝人数textview
    private RemindLampView rlvRemindFollowerView;//最新粉丝数textview

    private HorizontalListView mHorizontalListView;//在线好友列表
    private BaseTextView btOnlineTextView;//在线好友人数
    private NoScrollListView mRecommendListView;//推荐好友列表
    private ErrorView erErrorView;//错误页面

    private View llFindFriendView;//找朋友
    private View listTitleLayout;//推荐好友标题布局

    private FriendData mFriendData;
    private FriendOnlineAdapter mFriendOnlineAdapter;
    private FriendRecommendAdapter mFriendRecommendAdapter;
    private FriendsData mFriendsData;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Applied on every view creation so the tab keeps a translucent status bar.
        StatusBarUtil.setStatusBarTranslucentMode(getActivity(), true);
        return inflater.inflate(R.layout.friend_fragment_layout, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initView must run first: initData sets adapters on list views and writes counts into
        // text views that initView looks up.
        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers on each start and asks for fresh remind data.
        RemindManager.instance().addListener(this);
        requestRemindOnline();
    }

    /**
     * 初始化控件
     */
    private void initView(){
        // When the status bar can be made translucent, the title is pushed down by its height so
        // it is not drawn under it. The cast requires the title's parent to be a LinearLayout.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            BaseTextView topView = (BaseTextView) findViewById(R.id.friendTitle);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topView.getLayoutParams();
            layoutParams.setMargins(0, StatusBarUtil.getStatusBarHeight(getActivity()), 0, 0);
            topView.setLayoutParams(layoutParams);
        }
        llAttentionTextView = (BaseTextView) findViewById(R.id.llAttentionTextView);
        findViewById(R.id.btUserFollowerView).setOnClickListener(onBaseClickListener);
        findViewById(R.id.llAttentionView).setOnClickListener(onBaseClickListener);
        llFindFriendView = findViewById(R.id.llFindFriendView);
        btUserFollowerTextView = (BaseTextView) findViewById(R.id.btUserFollowerTextView);
        rlvRemindFollowerView = (RemindLampView) findViewById(R.id.rlvRemindFollowerView);
        mHorizontalListView = (HorizontalListView) findViewById(R.id.hvOnlineFriendView);
        btOnlineTextView = (BaseTextView) findViewById(R.id.btOnlineTextView);
        findViewById(R.id.llChangeMoreView).setOnClickListener(onBaseClickListener);
        mRecommendListView = (NoScrollListView) findViewById(R.id.listView);
        mRecommendListView.setFocusable(false);
        findViewById(R.id.llMoreView).setOnClickListener(onBaseClickListener);
        erErrorView = (ErrorView) findViewById(R.id.erErrorView);
        erErrorView.setNewErrorView();
        // Retry reruns the recommendation request. Results arrive through the listener set in
        // initData.
        erErrorView.setContentViewOnClickListener(new ErrorView.IContentViewOnClickListener() {
            @Override
            public void onRequestData() {
                mFriendData.requestData();
            }
        });
        listTitleLayout = findViewById(R.id.list_title_layout);
    }

    /**
     * Does nothing while detached from an activity. Existing data sources and adapters are reused
     * when the view is rebuilt, and only re-attached to the new list views.
     */
    private void initData() {
        final FragmentActivity activity = getActivity();
        if(activity != null) {
            if(mFriendData == null) {
                mFriendData = new FriendData(activity);
            }
            if(mFriendOnlineAdapter == null) {
                mFriendOnlineAdapter = new FriendOnlineAdapter(activity);//在线好友
            }
            mHorizontalListView.setAdapter(mFriendOnlineAdapter);
            if(mFriendRecommendAdapter == null) {
                mFriendRecommendAdapter = new FriendRecommendAdapter(activity);//推荐好友
            }
            mRecommendListView.setAdapter(mFriendRecommendAdapter);
            mFriendData.setIOnFriendDataListener(new FriendData.IOnFriendDataListener() {
                @Override
                public void onSuccess(final ArrayList<FriendInfo> info) {
                    // The adapter is filled together with the view changes below on the UI thread.
                    FragmentActivity activity = getActivity();
                    // The callback may arrive off the UI thread, so view work is posted to the
                    // activity, and only when checkRun accepts it.
                    if(checkRun(activity)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mFriendRecommendAdapter != null) {
                                    mFriendRecommendAdapter.setData(info);
                                }
                                refAttentionNumAndFanNum();//刷新关注人数和粉丝人数
                                erErrorView.setVisibility(View.GONE);//隐藏底部错误页面
                                // The find-friends block may have been hidden by an earlier
                                // network error.
                                if(llFindFriendView.getVisibility() != View.VISIBLE) {
                                    llFindFriendView.setVisibility(View.VISIBLE);
                                }
                                // For example, 0 recommendations hides the title bar and 1 or more
                                // shows it.
                                listTitleLayout.setVisibility(mFriendRecommendAdapter.getCount() >= 1 ? View.VISIBLE : View.GONE);//显示或隐藏推荐标题栏
                            }
                        });
                    }
                }

                @Override
                public void onError(int errno) {
                    // Codes of 5 and above leave the current views unchanged.
                    if(mFriendRecommendAdapter != null && errno < 5) {//网络异常
                        FragmentActivity activity = getActivity();
                        if(checkRun(activity)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    erErrorView.setVisibility(View.VISIBLE);//显示底部错误页面
                                    llFindFriendView.setVisibility(View.GONE);//隐藏找朋友布局
                                    // This visibility is decided by the recommendation count.
                                    listTitleLayout.setVisibility(mFriendRecommendAdapter.getCount() >= 1 ? View.VISIBLE : View.GONE);//显示或隐藏推荐标题栏
                                }
                            });
                        }
                    }
                }
            });
            // Listener is attached before the request so no result is missed.
            mFriendData.requestData();
            // Counts shown right away from the stored config, before any request returns.
            llAttentionTextView.setText(String.valueOf(BaseUserConfig.ins().getFollowNum()));//关注人数
            btUserFollowerTextView.setText(String.valueOf(BaseUserConfig.ins().getFansNum()));//粉丝人数
            mFriendsData = new FriendsData(getActivity());
            mFriendRecommendAdapter.setIOnAttentionListener(new FriendRecommendAdapter.IOnAttentionListener() {
                @Override
                public void onClick(final BaseUserEntity entity, Integer followed) {
                    if(mFriendsData != null) {
                        // Relationship values 1 and 3 open a chat with the user. Any other value
                        // sends a follow request instead.
                        if(followed == 1 || followed == 3) {
                            // Uses the activity captured when initData ran, not the current one.
                            if (!activity.isFinishing()) {
                                Intent intent = new Intent(activity, ChatActivity.class);
                                intent.putExtra("base_user_entity", entity);
                                intent.putExtra("show_unread_tip", false);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            }
                        } else {
                            mFriendsData.addAttention(entity,new OnRequestNetDataListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // optInt yields 0 when the response has no relationShip field.
                                    // The value replaces the entity's relation in the adapter.
                                    int relationShip = jsonObject.optInt("relationShip");
                                    if(mFriendRecommendAdapter != null) {
                                        mFriendRecommendAdapter.onUpdateData(entity,relationShip);
                                    }
                                }

                                @Override
                                public void onFail(int errno, String strMsg) {

                                }
                            });
                        }
                    }
                }

                @Override
                public void onShowUserPanel(BaseUserEntity baseUserEntity) {
                    UserPanelDialog.show(getActivity(),baseUserEntity.getUserId(),baseUserEntity,false,FriendFragment.this);
                }
            });
            // Fetches online friends separately from the recommendation request, so the two lists
            // fill independently.
            mFriendsData.requestOnlineFriends(new OnRequestNetDataListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    FragmentActivity activity = getActivity();
                    final FriendRecommendInfo info = new FriendRecommendInfo(jsonObject);
                    if(checkRun(activity)){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list and count are set only when the response contains a
                                // user list.
                                if(info != null) {
                                    ArrayList<HomeUserInfo> homeUserInfo = info.getHomeUserInfo();
                                    if(mFriendOnlineAdapter != null && homeUserInfo != null) {
                                        mFriendOnlineAdapter.setData(homeUserInfo);
                                        // The shown number comes from the response's count, which
                                        // can differ from the size of the list shown in the strip.
                                        int count = info.getCount();
                                        btOnlineTextView.setText(String.valueOf(count));
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFail(int errno, String strMsg) {

                }
            });
            mFriendOnlineAdapter.setIOnOnlineListener(new FriendOnlineAdapter.IOnOnlineListener() {
                @Override
                public void onShowUserPanel(BaseUserEntity info) {
                    UserPanelDialog.show(getActivity(),info.getUserId(),info,false,FriendFragment.this);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onStart.
        RemindManager.instance().removeListener(this);
    }

    @Override
    public void onRemindChanged(RemindManager.RemindInfo info) {
        // Only touches views while the fragment is attached and checkRun passes.
        if(checkRun(getActivity()) && isAdded()) {
            // The badge shows the number of new fans, e.g. 0 hides it and 3 shows "3".
            rlvRemindFollowerView.setVisibility(BaseUserConfig.ins().getFansNew() == 0 ? View.GONE : View.VISIBLE);//最新的粉丝数
            rlvRemindFollowerView.setText(String.valueOf(BaseUserConfig.ins().getFansNew()));
            refAttentionNumAndFanNum();//刷新关注人数和粉丝人数
        }
    }

    /**
     * 刷新关注人数和粉丝人数
     */
    private void refAttentionNumAndFanNum() {
        llAttentionTextView.setText(String.valueOf(BaseUserConfig.ins().getFollowNum()));//关注人数
        btUserFollowerTextView.setText(String.valueOf(BaseUserConfig.ins().getFansNum()));//粉丝人数
    }

    /**
     * Created with the fragment, so it is already set when initView assigns it to the four
     * clickable views.
     */
    private OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.llChangeMoreView://好友推荐底部刷新
                    if(mFriendRecommendAdapter != null) {
                        // Swaps in a different set of recommendations without a new request from
                        // this fragment.
                        mFriendRecommendAdapter.onChangeData();
                    }
                    break;
                case R.id.llMoreView://更多在线好友
                    Bundle bundle = new Bundle();
                    // The enum's ordinal is passed as the friends type for the online friends
                    // screen.
                    bundle.putInt("friendsType", FriendsEnum.FOLLOW.ordinal());
                    startEnterActivity(OnlineFriendsActivity.class,bundle);
                    break;
                case R.id.btUserFollowerView://粉丝数
                    startEnterActivity(UserFansActivity.class);
                    break;
                case R.id.llAttentionView://关注人数
                    startEnterActivity(UserAttentionActivity.class);
                    break;
            }
        }
    };

    @Override
    public void onIntoRoomClicked(String roomId) {
        Context context = getContext();
        if(context != null) {
            new EnterRoomUtils(context).enterRoom(roomId);
        }
    }

    @Override
    public void onFollowStatusChanged(PanelUserEntity user, int relationShip) {
        // Keeps the follow button in the recommendation list in step with follow changes made from
        // the user panel.
        if(mFriendRecommendAdapter != null) {
            mFriendRecommendAdapter.onUpdateData(user,relationShip);
        }
    }

    @Override
    public void onAtTaClicked(String userId, String nickname) {

    }
}
