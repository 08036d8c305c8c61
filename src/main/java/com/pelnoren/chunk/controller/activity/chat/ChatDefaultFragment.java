/*
 * Shows the recent-conversation list, with its title bar, loading indicator and menus, and opens
 * the matching screen when a row or menu item is tapped. onCreateView builds the views once and
 * reuses them afterwards, subscribes mSubscriber to the chat core from IMManagerParty, and posts
 * initData. The core pushes lists and row changes through mSubscriber; that listener decides
 * whether RecentConversationsRequest must fetch more from the server, and mRequestCallback hands
 * each fetched page back to the core. The core is held through a weak reference, and onDestroyView
 * unsubscribes and drops it. The scroll position is saved to an activity-scoped ViewModel in
 * onPause and restored in onViewCreated, and isFromDefaultActivity picks which of two title bars
 * and loading views are used.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.HintAction2;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig;
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView;
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.activity.ad.manage.InAppRatingsExaminer;
import com.pelnoren.chunk.controller.activity.chat.add.ChatAddFriendActivity;
import com.pelnoren.chunk.controller.activity.chat.ai.list.AiChatListActivity;
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatActivity;
import com.pelnoren.chunk.controller.activity.chat.group.panel.CreateGroupChatPanel;
import com.pelnoren.chunk.controller.activity.chat.launch.ChatLaunchActivity;
import com.pelnoren.chunk.controller.activity.chat.mood.ChatChorusActivity;
import com.pelnoren.chunk.controller.activity.chat.mood.ChatCommentActivity;
import com.pelnoren.chunk.controller.activity.chat.mood.ChatGiftActivity;
import com.pelnoren.chunk.controller.activity.notification.NotificationSettingActivity;
import com.pelnoren.chunk.controller.activity.qrcode.ScanActivity;
import com.pelnoren.chunk.controller.activity.users.login.LoginCheckActivity;
import com.pelnoren.chunk.controller.activity.users.privacy.PrivacyActivity;
import com.pelnoren.chunk.controller.activity.users.social.OnlineFriendsActivity;
import com.pelnoren.chunk.controller.activity.users.social.recommendfriend.RecommendFriendActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.users.visitor.VisitorLogActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.chunk.controller.adapter.chat.ChatDefaultAdapter;
import com.pelnoren.chunk.controller.fragment.IFragmentPager;
import com.pelnoren.chunk.controller.fragment.homepage.HomeRedirection;
import com.pelnoren.chunk.controller.fragment.homepage.RefreshRemindFragment;
import com.pelnoren.chunk.controller.popup.ChatFragmentMorePopup;
import com.pelnoren.chunk.controller.popup.ChatFragmentSettingsPopup;
import com.pelnoren.chunk.model.ViewModelListPositionCache;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.chat.recent.RecentConversationsRequest;
import com.pelnoren.chunk.model.home.FriendRecommendData;
import com.pelnoren.chunk.model.home.FriendRecommendInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.notice.NoticeConfig;
import com.pelnoren.chunk.model.user.social.FriendsEnum;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatDefaultFragment extends RefreshRemindFragment implements IFragmentPager, HomeRedirection {
    /**
     * Request code for ChatCommentActivity; when that screen returns RESULT_OK, onActivityResult
     * runs the in-app rating check.
     */
    private static final int REQUEST_CODE_MOOD_LIKE = 0xAD;
    /**
     * Request code handled in onActivityResult, which opens RecommendFriendActivity when the
     * result is OK and carries non-null data.
     */
    private static final int REQUEST_GUIDE_INTEREST_SET_CODE = 0xAE;

    /**
     * Read in setArguments, so arguments must be set before onCreateView. When true, the fragment
     * uses the activity title bar, back button and loading views and a white status bar, skips the
     * notification hint, and passes false to the more popup.
     */
    private boolean isFromDefaultActivity = false;

    /**
     * View
     */
    private NestedStateFrameLayout stateFrameLayout;
    /**
     * Inflated on the first onCreateView only; later calls detach and return the same view, so
     * every view field and mAdapter outlive a destroyed view.
     */
    private View mRoot;

    /**
     * Inner state container for the list; the callbacks below switch it between states 1 to 4.
     */
    private StateFrameLayout chatDefaultFragment_sfl_state;
    private RecyclerView chatDefaultFragment_rv_content;
    /**
     * Points at one of two loading views chosen in initViews by isFromDefaultActivity; the sync
     * callbacks show it, hide it, or turn it into a check mark.
     */
    private InfiniteRotateImageView chatDefaultFragment_iv_home_Page_loading;
    private BaseTextView chatDefaultFragment_iv_homePageloadingText;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;

    /**
     * Adapter
     */
    private ChatDefaultAdapter mAdapter;
    /**
     * Scoped to the host activity, so the saved scroll position survives recreation of this
     * fragment's view.
     */
    private ChatDefaultViewModel mViewModel;

    /**
     * Core
     */
    private WeakReference<IMManagerPartyExtChat> mCoreReference;
    /**
     * Time of the last ten-minute rebind in onStart. Starting at 0 makes the first onStart always
     * rebind, because the current time minus 0 is far over ten minutes.
     */
    private long lastUpdateTime = 0;

    /**
     * Request
     */
    private final RecentConversationsRequest mRequest = new RecentConversationsRequest();
    /**
     * Receives server pages requested by mSubscriber and passes each successful page to the core
     * to merge.
     */
    private final RecentConversationsRequest.RecentConversationsRequestCallback mRequestCallback = new RecentConversationsRequest.RecentConversationsRequestCallback() {
        @Override
        public void onRequestRecentConversationsSucceed(long taskId, List<ChatRecentInfo> lastLoadedRecents) {
            FragmentActivity activity = getActivity();
            // Drops the result when the fragment no longer has a usable activity.
            if (checkRun(activity)) {
                IMManagerPartyExtChat core = getCore();
                if (core != null) {
                    // The flag is true only for a non-null, non-empty page. For example, an empty
                    // list passes false along with that same empty list.
                    core.mergeRecentConversations(!(lastLoadedRecents == null || lastLoadedRecents.isEmpty()), lastLoadedRecents);
                }
            }
        }

        @Override
        public void onRequestRecentConversationsFailed(long taskId, int errorCode, String errorMessage) {
            // A failed fetch only hides the loading indicator and text; the state layout keeps its
            // current state.
            chatDefaultFragment_iv_home_Page_loading.setVisibility(View.GONE);
            chatDefaultFragment_iv_homePageloadingText.setVisibility(View.GONE);
        }
    };

    /**
     * Listener
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        // The ids from both title-bar variants map to the same handlers, so either layout works
        // with this one listener.
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.more_icon || id == R.id.more_icon_from_activity) {
                FragmentActivity dependentActivity = getActivity();
                if (checkRun(dependentActivity)) {
                    // The popup is kept in a field so the create-group callbacks can dismiss it
                    // later; the flag is the inverse of isFromDefaultActivity.
                    chatFragmentMorePopup = new ChatFragmentMorePopup(dependentActivity, v, !isFromDefaultActivity, mChatMorePopListener);
                    chatFragmentMorePopup.show();
                }
            }
            else if (id == R.id.setting_icon || id == R.id.setting_icon_from_activity) {
                FragmentActivity dependentActivity = getActivity();
                if (checkRun(dependentActivity)) {
                    ChatFragmentSettingsPopup chatFragmentSettingsPopup = new ChatFragmentSettingsPopup(dependentActivity, v, mChatSettingsPopListener);
                    chatFragmentSettingsPopup.show();
                }
            } else if (id == R.id.chatDefaultFragment_fl_back){
                FragmentActivity activity = getActivity();
                if (activity != null && !activity.isFinishing()){
                    activity.finish();
                }
            }
        }

        // Repeated taps on the chat title scroll the list to the top and reload the online
        // friends.
        @Override
        protected void onMultiClick(View v, int clickCount) {
            if (v.getId() == R.id.tv_chat_title) {
                scrollToTop();
            }
        }
    };
    /**
     * Holds the most recently opened more popup and is overwritten on each open; the create-group
     * callbacks dismiss whichever popup is stored when they run.
     */
    private ChatFragmentMorePopup chatFragmentMorePopup;
    /**
     * 右上角“更多”按钮处弹窗监听器
     * <p>
     * 常规的子项有：添加好友 / 发起聊天 / 扫一扫
     * 会员子项有：建群
     */
    private final ChatFragmentMorePopup.ChatMorePopListener mChatMorePopListener = new ChatFragmentMorePopup.ChatMorePopListener() {
        @Override
        public void onAddFriend() {
            startEnterActivity(ChatAddFriendActivity.class);
        }

        @Override
        public void onChat() {
            startEnterActivity(ChatLaunchActivity.class);
        }

        @Override
        public void onScan() {
            startEnterActivity(ScanActivity.class);
        }

        // Creating a group goes through a server check first; the popup is dismissed only when
        // that check answers.
        @Override
        public void onCreateGroup() {
            FragmentActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (mRequest != null) {
                mRequest.requestCreateGroupChat(activity, new RecentConversationsRequest.CreateGroupChatCallback() {
                    @Override
                    public void onCreateGroupChatCallbackSucceed() {
                        if (chatFragmentMorePopup != null) {
                            chatFragmentMorePopup.dismiss();
                        }
                        // Even after the server check succeeds, the local VIP flag decides the
                        // outcome: VIP users get the create-group panel, others go to the VIP shop
                        // with Origin 25.
                        if (BaseUserConfig.ins().isVipAvailable()) {
                            CreateGroupChatPanel createGroupChatPanel = new CreateGroupChatPanel();
                            createGroupChatPanel.setDependentActivity(activity);
                            DialogHint.make(createGroupChatPanel).show();
                        } else {
                            Intent intent = new Intent(activity, VipShopActivity.class);
                            intent.putExtra("Origin", 25);
                            activity.startActivity(intent);
                        }
                    }

                    @Override
                    public void onCreateGroupChatCallbackFailed(int errorCode, String errorMessage) {
                        if (chatFragmentMorePopup != null) {
                            chatFragmentMorePopup.dismiss();
                        }
                        // Only two error codes get a reaction: 130031 shows a dialog with the
                        // server message that can open the VIP center page, and 460062 opens the
                        // VIP shop. Any other code only dismisses the popup.
                        if (130031 == errorCode) {
                            DialogHint.make(DialogConfig.Type.Cancelable, 4, activity, errorMessage, R.string.user_mood_collect_goto, () -> {
                                MainWebActivity.openPage(activity, BaseUserConfig.ins().getVipCenterUrl());
                            }, R.string.cancel, null).show();
                        } else if (460062 == errorCode) {
                            Intent intent = new Intent(activity, VipShopActivity.class);
                            intent.putExtra("Origin", 25);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }
    };

    //聊天页面设置弹窗 - 监听器
    private final ChatFragmentSettingsPopup.ChatSettingsPopListener mChatSettingsPopListener = new ChatFragmentSettingsPopup.ChatSettingsPopListener() {
        @Override
        public void onNoticeSettings() {
            startEnterActivity(NotificationSettingActivity.class);
        }

        @Override
        public void onPrivacySettings() {
            startEnterActivity(PrivacyActivity.class);
        }
    };

    /**
     * Receives row and header events from the adapter and turns them into navigation or core
     * requests.
     */
    private final ChatDefaultAdapter.IChatRecentAdapter mAdapterListener = new ChatDefaultAdapter.IChatRecentAdapter() {
        @Override
        public void onMoodCommentMessagesClicked() {
            startEnterActivityForResult(ChatCommentActivity.class, REQUEST_CODE_MOOD_LIKE);
        }

        @Override
        public void onMoodGiftMessagesClicked() {
            startEnterActivity(ChatGiftActivity.class);
        }

        @Override
        public void onMoodChorusMessagesClicked() {
            startEnterActivity(ChatChorusActivity.class);
        }

        @Override
        public void onMoodVisitorsClicked() {
            // 点击访客，则清除访客总数值
            RemindManager.instance().clearChatVisitorsRemind();
            // The visitor reminder is cleared before the visitor log opens, so the count is gone
            // even if that screen fails to show.
            startEnterActivity(VisitorLogActivity.class);
        }

        @Override
        public void onItemClick(ChatRecentInfo chatRecentInfo) {
            if (chatRecentInfo == null) {
                return;
            }
            int conversationType = chatRecentInfo.getConversationType();
            // Type 2 rows open the stranger list. Every other row is tried as a one-to-one chat
            // first and then as a group chat; a row with neither a valid user nor a group does
            // nothing.
            if (conversationType == 2) {
                startEnterActivity(ChatStrangerActivity.class);
            } else {
                BaseUserEntity chatUserEntity = chatRecentInfo.getUser();
                // A row whose user passes assertSelfNonNull opens ChatActivity even when it also
                // carries a group.
                if (chatUserEntity != null && chatUserEntity.assertSelfNonNull()) {
                    Bundle extra = new Bundle();
                    extra.putParcelable("base_user_entity", chatUserEntity);
                    // The long first-unread value is narrowed with an int cast for this extra,
                    // while the group branch below passes the full long.
                    extra.putInt("chat_current_msg_id", (int) chatRecentInfo.getCurrentFirstUnreadMsgIdOrSeq());
                    extra.putInt("chat_from", 2);
                    startEnterActivity(ChatActivity.class, extra);
                } else {
                    AbsChatGroupEntity group = chatRecentInfo.getGroup();
                    if (group != null) {
                        long currentFirstUnreadOrSeq = chatRecentInfo.getCurrentFirstUnreadMsgIdOrSeq();
                        FragmentActivity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            // The group screen is opened only while the activity is alive and not
                            // finishing.
                            GroupChatActivity.Companion.openGroupActivity(activity, group.getGroupId(), group.getGroupType(), currentFirstUnreadOrSeq, null);
                        }
                    }
                }
            }
        }

        // A long press shows a two-item menu: toggle pin, and delete after confirmation.
        @Override
        public void onItemLongClick(ChatRecentInfo recentConversation) {
            final FragmentActivity dependentActivity = getActivity();
            if (!checkRun(dependentActivity)) {
                return;
            }
            if (recentConversation == null) {
                return;
            }

            OperatorTable table = OperatorTable.make(OperatorConfig.Type.One, dependentActivity);
            // The first label shows the current pin state: cancel_top for a pinned row, otherwise
            // the pin text.
            table.addItem(new OperatorConfig.OneItem<ChatRecentInfo>(dependentActivity.getString(recentConversation.isTop() ? R.string.cancel_top : R.string.private_chat_top_conversation)).setData(recentConversation)
                    .setAction(new HintAction2<ChatRecentInfo>() {
                        @Override
                        public void onAction(ChatRecentInfo t) {
                            IMManagerPartyExtChat core = getCore();
                            if (core != null) {
                                AbsChatGroupEntity group = t.getGroup();
                                BaseUserEntity user = t.getUser();
                                // The id that is missing goes as null or 0. For example, a group
                                // row sends userId 0 together with its group id.
                                String groupId = group != null ? group.getGroupId() : null;
                                int userId = user != null ? user.getUserId() : 0;
                                // Asks for the opposite of the row's current pin flag; the adapter
                                // learns of the change only through the core's callbacks.
                                core.requestConversationTop(!t.isTop(), userId, groupId, null);
                            }
                        }
                    }));
            table.addItem(new OperatorConfig.OneItem<ChatRecentInfo>(dependentActivity.getString(R.string.delete)).setData(recentConversation)
                    .setAction(new HintAction2<ChatRecentInfo>() {
                        @Override
                        public void onAction(ChatRecentInfo t) {
                            // The core is fetched only when the user confirms, so if the view was
                            // destroyed in between, getCore returns null and nothing is deleted.
                            DialogHint.make(DialogConfig.Type.Cancelable, 1, dependentActivity, R.string.private_chat_default_del_hint, R.string.public_yes, () -> {
                                IMManagerPartyExtChat core = getCore();
                                if (core != null) {
                                    core.deleteChatRecent(dependentActivity, recentConversation);
                                }
                            }, R.string.public_no, null).show();
                        }
                    }));
            table.show();
        }

        @Override
        public boolean canItemDelete(ChatRecentInfo chatRecentInfo) {
            // Only rows of conversation type 1 may be deleted; the caller must not pass null,
            // since the type is read without a check.
            return chatRecentInfo.getConversationType() == 1;
        }

        @Override
        public void onAiFriendClick() {
            onToggleShowInterestSettingGuide();
        }

        @Override
        public void onOnlineFriendClick() {
            Bundle bundle = new Bundle();
            // The friends type is sent as the FOLLOW ordinal, so reordering FriendsEnum changes
            // the value the receiving screen reads.
            bundle.putInt("friendsType", FriendsEnum.FOLLOW.ordinal());
            startEnterActivity(OnlineFriendsActivity.class, bundle);
        }

        @Override
        public void gotoSystemNotification() {
            FragmentActivity context = getActivity();
            if (checkRun(context)) {
                NoticeConfig.Companion.gotoSystemNotification(context);
            }
        }
    };

    /**
     * Interface Callback
     */
    private final IMManagerPartyExtChat.ICallbackRecentListener mSubscriber = new IMManagerPartyExtChat.ICallbackRecentListener() {
        // Main list update from the core. It replaces the adapter data, picks the state, decides
        // whether the server must be asked for more, and then reloads the online friends.
        @Override
        public void onCallback(long taskId, boolean callbacksBySticky, long firstUnreadMsgIdOrSeq, long lastLoadedIndex,
                               boolean canLoadMore, List<ChatRecentInfo> recents) {
            FragmentActivity dependentActivity = getActivity();
            if (!checkRun(dependentActivity)) {
                return;
            }
            if (mAdapter != null) {
                mAdapter.refresh(recents, canLoadMore);

                // An empty list shows state 4 only when the callback is sticky; a non-sticky empty
                // list and any non-empty list show state 3.
                if (recents == null || recents.isEmpty()) {
                    if (callbacksBySticky) {
                        chatDefaultFragment_sfl_state.setState(4);
                    } else {
                        chatDefaultFragment_sfl_state.setState(3);
                    }
                } else {
                    chatDefaultFragment_sfl_state.setState(3);
                }

                // The first matching case wins. A sticky callback hides the loader with no fetch.
                // A first-unread value of 0 or less fetches from index 0. A value past the loaded
                // index shows the loader and fetches from there. Anything else shows the check
                // mark. For example, first unread 50 with 30 loaded fetches from 50, while first
                // unread 20 with 30 loaded shows the check mark.
                if (callbacksBySticky) {
                    chatDefaultFragment_iv_home_Page_loading.setVisibility(View.GONE);
                    chatDefaultFragment_iv_homePageloadingText.setVisibility(View.GONE);
                } else if (firstUnreadMsgIdOrSeq <= 0){
                    mRequest.requestRecentConversations(dependentActivity, taskId ,0,mRequestCallback);
                } else if (firstUnreadMsgIdOrSeq > lastLoadedIndex){
                    chatDefaultFragment_iv_home_Page_loading.setVisibility(View.VISIBLE);
                    chatDefaultFragment_iv_homePageloadingText.setVisibility(View.VISIBLE);
                    mRequest.requestRecentConversations(dependentActivity, taskId, firstUnreadMsgIdOrSeq,mRequestCallback);
                } else {
                    stopRotateShowGreen();
                }

                //会话加载完获取在线好友列表
                FriendRecommendData recommendData = new FriendRecommendData(dependentActivity);
                // The online-friends request runs after every onCallback, sticky or not, and its
                // result reaches the adapter through friendOnlineListener.
                recommendData.setRecommendDataListener(friendOnlineListener);
                recommendData.requestOnlineFriends();
                // Load-more follows the core's canLoadMore for every list update.
                swipeRefreshSmartMoreLayout.setCanLoadMore(canLoadMore);
            }
        }

        @Override
        public void onLoadMore(long taskId, boolean isNewTask, long firstUnreadMsgIdOrSeq, long lastLoadedIndex,
                               boolean canLoadMore, List<ChatRecentInfo> recents) {
            FragmentActivity dependentActivity = getActivity();
            if (!checkRun(dependentActivity)) {
                return;
            }
            if (mAdapter != null) {
                // loadFinish runs first so the footer spinner stops even when the page brings no
                // rows.
                swipeRefreshSmartMoreLayout.loadFinish();
                // A null or empty page leaves the adapter unchanged, but the can-load-more flag is
                // still updated.
                if (recents != null && !recents.isEmpty()) {
                    mAdapter.refresh(recents, canLoadMore);
                }
                swipeRefreshSmartMoreLayout.setCanLoadMore(canLoadMore);

                // When the core is not starting a new task, the server fetch continues from the
                // given first-unread position.
                if (!isNewTask) {
                    mRequest.requestRecentConversations(dependentActivity, taskId, firstUnreadMsgIdOrSeq,mRequestCallback);
                }
            }
        }

        @Override
        public void onFailedByFriendshipSynchronize() {
            chatDefaultFragment_iv_home_Page_loading.setVisibility(View.GONE);
            chatDefaultFragment_iv_homePageloadingText.setVisibility(View.GONE);
            chatDefaultFragment_sfl_state.setState(2);
            chatDefaultFragment_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                @Override
                public void onRetry() {
                    IMManagerPartyExtChat core = getCore();
                    if (core != null) {
                        // The retry listener is removed before retrying so further taps do not
                        // start it again; if the core is already gone, the listener stays and does
                        // nothing.
                        chatDefaultFragment_sfl_state.resetOnRetryListener(null);
                        core.processRecentConversationFailedByFriendshipSynchronize();
                    }
                }
            });
        }

        @Override
        public void onReloading() {
            chatDefaultFragment_iv_home_Page_loading.setVisibility(View.VISIBLE);
            chatDefaultFragment_iv_homePageloadingText.setVisibility(View.VISIBLE);
            chatDefaultFragment_sfl_state.setState(1);
        }

        @Override
        protected int getConversationListType() {
            return 1;
        }

        @Override
        public void onMergedWithoutDataChange(boolean canLoadMore, boolean isLastTask) {
            stopRotateShowGreen();
            if (!canLoadMore) {
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            }
            // State 4 is set only when this was the last task and the adapter holds no data items.
            if (isLastTask && mAdapter.getDataItemCount() <= 0) {
                chatDefaultFragment_sfl_state.setState(4);
            }
        }

        @Override
        protected void onMoodMessageUnreadCountChanged(int commentCount, int giftCount, int chorusCount, int visitorsCount, int otherCount) {
            if (mAdapter != null) {
                mAdapter.updateMoodMessagesUnreadCount(commentCount, giftCount, chorusCount, visitorsCount, otherCount);
            }
        }

        @Override
        protected void onFriendRecentConversationInserted(ChatRecentInfo chatRecentInfo, int msgNum) {
            if (mAdapter != null) {
                // Inserting at the top also forces state 3, so an empty page gives way to the
                // list.
                mAdapter.appendInTop(chatRecentInfo, msgNum);
                chatDefaultFragment_sfl_state.setState(3);
            }
        }

        @Override
        protected void onFriendRecentConversationUpdated(ChatRecentInfo chatRecentInfo) {
            if (mAdapter != null) {
                mAdapter.update(chatRecentInfo);
            }
        }

        @Override
        protected void onFriendRecentConversationMoveToTop(ChatRecentInfo chatRecentInfo, int msgNum) {
            if (mAdapter != null) {
                mAdapter.moveToTop(chatRecentInfo, msgNum);
                // Moving a row to the top also forces state 3, as with an insert.
                chatDefaultFragment_sfl_state.setState(3);
            }
        }


        // Stops the spinner and resets its angle to 0 so the check icon is upright, swaps in the
        // success text, and hides both views 2000 ms later through the loading view's message
        // queue.
        private void stopRotateShowGreen() {
            //显示绿色的完成图片
            chatDefaultFragment_iv_home_Page_loading.stopRotate();
            chatDefaultFragment_iv_home_Page_loading.setRotation(0);
            chatDefaultFragment_iv_home_Page_loading.setImageResource(R.drawable.public_icn_checked_green_36);
            chatDefaultFragment_iv_homePageloadingText.setText(R.string.synchronization_successful_txt);
            //两秒后隐藏onHomePageloading
            chatDefaultFragment_iv_home_Page_loading.postDelayed(()->{
                chatDefaultFragment_iv_home_Page_loading.setVisibility(View.GONE);
                chatDefaultFragment_iv_homePageloadingText.setVisibility(View.GONE);
            }, 2 * 1000);
        }

    };
    /**
     * Only the online-friends result is used; the general list callbacks are intentionally empty.
     */
    private final FriendRecommendData.RecommendDataListener friendOnlineListener = new FriendRecommendData.RecommendDataListener() {
        @Override
        public void onListError(int status) {
        }

        @Override
        public void onListSuccess(List<? extends FriendRecommendInfo> list) {
        }

        @Override
        public void onSuccessForFriendOnline(List<? extends BaseUserEntity> onlineFriendRecommend, int totalOnlineFriendRecommend) {
            if (mAdapter != null) {
                // Passes the online users and their total to the adapter for its online-friends
                // area.
                mAdapter.setOnlineList(onlineFriendRecommend, totalOnlineFriendRecommend);
            }
        }
    };

    private final EventObserver eventObserverListener = new EventObserver() {
        @Override
        public void onNotify(Object sender, int eventType, Object... args) {
            // Event type 77 makes the adapter rebind, passing its current item count to notify.
            if (eventType == 77) {
                if (mAdapter != null) {
                    int itemCount = mAdapter.getItemCount();
                    mAdapter.notify(itemCount);
                }
            }
        }
    };

    /**
     * Fragment
     */
    @Override
    public void setArguments(Bundle args) {
        // The flag is read when arguments are attached, which happens before onCreateView reads
        // it.
        super.setArguments(args);
        //检查参数
        if (args != null && args.containsKey("is_from_default_activity")){
            // Left unchanged when the key is missing; the getBoolean default of false applies only
            // if the key exists with a non-boolean value.
            isFromDefaultActivity = args.getBoolean("is_from_default_activity",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // The activity-hosted variant uses a white status bar; the embedded variant uses a
        // translucent one, which initViews offsets with a top margin.
        if (isFromDefaultActivity == true){
            StatusBarUtil.setStatusBarMode(activity, R.color.white);
        } else {
            StatusBarUtil.setStatusBarTranslucentMode(activity,true);
        }
        // On a repeat call the cached root is reused without running initViews again.
        if (mRoot == null) {
            mRoot = initViews(inflater, container, savedInstanceState);
        } else {
            // The cached root is removed from its old parent first, because an Android view can
            // have only one parent and attaching it elsewhere would throw.
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }

        // 后台按需初始化AI聊天会话
        final IMManagerPartyExtChat core = IMManagerParty.instance().getExtChat();
        // Runs off the UI thread. The AI conversation is created only when the core finds friend
        // -3 and the user config asks for the conversation to be built.
        new Task(0, (task, type, data) -> {
            if (core.getFriend(-3) != null && BaseUserConfig.ins().shouldUserBuildAIChatConversation()) {
                core.initialAIChatRecentConversation();
            }
        }).postToBackground();

        // The core is held weakly. The listener is added on each onCreateView and removed in
        // onDestroyView, so the two calls must stay paired.
        mCoreReference = new WeakReference<>(core);
        core.addRecentConversationListener(mSubscriber);
        // initData runs after the subscription, so its posted work cannot come before the listener
        // is registered.
        initData();
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity dependentActivity = getActivity();
        if (dependentActivity != null) {
            // The ViewModel belongs to the host activity, so a position saved by an earlier view
            // of this fragment is still there.
            ChatDefaultViewModel viewModel = new ViewModelProvider(dependentActivity).get(ChatDefaultViewModel.class);
            this.mViewModel = viewModel;
            ViewModelListPositionCache value = viewModel.getPositionData().getValue();
            if (value != null) {
                // The cast relies on the LinearLayoutManager installed in initViews; the saved
                // offset is applied as the pixel distance from the list's top edge.
                LinearLayoutManager layoutManager = (LinearLayoutManager) chatDefaultFragment_rv_content.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(value.position, value.offset);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_MOOD_LIKE:
                    new InAppRatingsExaminer().inspect(getActivity());
                    break;
                case REQUEST_GUIDE_INTEREST_SET_CODE:
                    if (data != null) {
                        startEnterActivity(RecommendFriendActivity.class);
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentActivity ctx = getActivity();
        // The hint is checked only when the global flag is set and the fragment is not
        // activity-hosted; the adapter shows it when notifications are disabled and hides it when
        // they are enabled.
        if (checkRun(ctx) && mAdapter != null) {
            if (BaseApplication.showNotificationPermissionHint && !isFromDefaultActivity) {
                NotificationManagerCompat managerCompat = NotificationManagerCompat.from(ctx);
                boolean isEnabled = managerCompat.areNotificationsEnabled();
                int visibility = isEnabled ? View.GONE : View.VISIBLE;
                mAdapter.requestCloseHint(visibility);
            }
        }

        long currentTimeMillis = System.currentTimeMillis();
        // Rebinding is throttled to once every ten minutes (600000 ms). For example, an onStart 5
        // minutes after the last rebind is skipped, while one 12 minutes after it rebinds and
        // resets the timestamp.
        if (mAdapter != null && currentTimeMillis - lastUpdateTime >= 10 * 60 * 1000) {
            int itemCount = mAdapter.getItemCount();
            mAdapter.notify(itemCount);
            lastUpdateTime = currentTimeMillis;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user is logged out, the adapter is cleared and load-more is turned off on each
        // resume.
        if (!BaseUserConfig.ins().isLogin()) {
            if (mAdapter != null) {
                mAdapter.refresh(null, false);
            }
        }
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            appStatusConfig.setCurrentMoodAccompanySource("chat");
        }
        // 300 ms after resume, this fragment is registered on the UI thread as the next home
        // launch target, and its value comes from getNextHomeStartJumpTarget.
        new Task(0, (task, type, data) -> {
            HelperUtils.getHelperAppInstance().setNextLaunchHomePageTarget(this);
        }).postToUI(300);
    }

    @Override
    public void onPause() {
        // Saves the first visible row and its top offset before super.onPause; if the row view is
        // not found, the offset keeps the cache's default.
        if (mViewModel != null && chatDefaultFragment_rv_content != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatDefaultFragment_rv_content.getLayoutManager();
            if (layoutManager != null) {
                ViewModelListPositionCache cache = new ViewModelListPositionCache();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                cache.position = firstVisibleItemPosition;
                View childAt = layoutManager.findViewByPosition(firstVisibleItemPosition);
                if (childAt != null) {
                    // getTop is negative when the first row is partly scrolled above the list.
                    cache.offset = childAt.getTop();
                }
                mViewModel.getPositionData().setValue(cache);
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // After the listener is removed and the reference cleared, getCore returns null, so later
        // retries, deletes and load-more calls do nothing or fall back.
        super.onDestroyView();
        IMManagerPartyExtChat core = getCore();
        if (core != null) {
            core.removeRecentConversationListener(mSubscriber);
        }
        clearCore();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The event observer is removed only when the fragment itself is destroyed, not when its
        // view is.
        EventProxy.removeEventListener(eventObserverListener);
    }

    /**
     * Init
     */
    private View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because onCreateView returns the view and the fragment
        // manager adds it to the container.
        final View view = inflater.inflate(R.layout.activity_chat_list, container, false);
        //顶部标题栏
        final View titleLayout = view.findViewById(R.id.chat_title_layout);
        //fromDefaultActivity显示的头部标题
        final RelativeLayout rl_title = (RelativeLayout) view.findViewById(R.id.chatDefaultFragment_rl_title);
        // Only one of the two title bars is visible, and only its icons get click listeners; the
        // loading views are chosen from that same variant.
        if (isFromDefaultActivity == true) {
            rl_title.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            view.findViewById(R.id.setting_icon_from_activity).setOnClickListener(mClickListener);
            view.findViewById(R.id.more_icon_from_activity).setOnClickListener(mClickListener);
            view.findViewById(R.id.chatDefaultFragment_fl_back).setOnClickListener(mClickListener);
            //同步消息loading
            chatDefaultFragment_iv_home_Page_loading = view.findViewById(R.id.chatDefaultFragment_iv_defaultActivityLoading);
            chatDefaultFragment_iv_homePageloadingText = view.findViewById(R.id.chatDefaultFragment_iv_defaultHomePageloadingText);
        } else {
            rl_title.setVisibility(View.GONE);
            titleLayout.setVisibility(View.VISIBLE);
            // The top margin equals the status bar height so the title sits below the translucent
            // status bar; the cast assumes the title's parent is a LinearLayout.
            if (StatusBarUtil.isAbleToSetStatusBar()) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
                layoutParams.setMargins(0,StatusBarUtil.getStatusBarHeight(titleLayout.getContext()),0,0);
                titleLayout.setLayoutParams(layoutParams);
            }
            titleLayout.findViewById(R.id.more_icon).setOnClickListener(mClickListener);
            titleLayout.findViewById(R.id.setting_icon).setOnClickListener(mClickListener);
            titleLayout.findViewById(R.id.tv_chat_title).setOnClickListener(mClickListener);
            //同步消息loading
            chatDefaultFragment_iv_home_Page_loading = view.findViewById(R.id.chatDefaultFragment_iv_homePageloading);
            chatDefaultFragment_iv_homePageloadingText = view.findViewById(R.id.chatDefaultFragment_iv_homePageloadingText);
        }
        //HomePageloading 默认显示
        chatDefaultFragment_iv_home_Page_loading.setVisibility(View.VISIBLE);
        chatDefaultFragment_iv_homePageloadingText.setVisibility(View.VISIBLE);

        chatDefaultFragment_sfl_state = (StateFrameLayout) view.findViewById(R.id.chatDefaultFragment_sfl_state);
        swipeRefreshSmartMoreLayout = (SwipeRefreshSmartMoreLayout) view.findViewById(R.id.swipeRefreshLayout);
        chatDefaultFragment_rv_content = (RecyclerView) view.findViewById(R.id.chatDefaultFragment_prv_content);
        // The adapter is created only together with a new root, so it lasts as long as the cached
        // mRoot.
        mAdapter = new ChatDefaultAdapter(inflater.getContext(), mAdapterListener);
        chatDefaultFragment_rv_content.setLayoutManager(new LinearLayoutManager(chatDefaultFragment_rv_content.getContext(), RecyclerView.VERTICAL, false));
        // With no item animator, adapter updates appear at once without change animations.
        chatDefaultFragment_rv_content.setItemAnimator(null);
        chatDefaultFragment_rv_content.setAdapter(mAdapter);
        // Pull-to-refresh does nothing here; only load-more is handled.
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // If the core is gone, the footer is stopped and load-more turned off so the
                // spinner does not keep running.
                boolean requestCatch = false;
                IMManagerPartyExtChat core = getCore();
                if (core != null) {
                    core.loadMoreRecentConversations();
                    requestCatch = true;
                }
                if (!requestCatch) {
                    swipeRefreshSmartMoreLayout.loadFinish();
                    swipeRefreshSmartMoreLayout.setCanLoadMore(false);
                }
            }
        });

        // The outer state layout is optional; it starts in state 1, and tapping its failed page
        // runs the guest check again.
        stateFrameLayout = view.findViewById(R.id.stateFrameLayout);
        if (stateFrameLayout != null) {
            stateFrameLayout.setFailedPageClickedListener(() -> {
                requestGuestOauthCheck(getActivity());
            });
            stateFrameLayout.setState(1);
        }

        return view;
    }

    private void initData() {
        // Posted to the UI thread, so the reminder and guest-check requests run after onCreateView
        // has returned.
        new Task(0,(task, type, data) -> {
            requestRemindOnline();
            requestGuestOauthCheck(getActivity());
        }).postToUI();
    }

    @Override
    public void scrollListToTop() {

    }

    private void scrollToTop() {
        if (chatDefaultFragment_rv_content != null) {
            // A smooth scroll to position 0; the online-friends reload below is skipped when the
            // activity is not usable.
            chatDefaultFragment_rv_content.smoothScrollToPosition(0);
        }
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            FriendRecommendData recommendData = new FriendRecommendData(activity);
            recommendData.setRecommendDataListener(friendOnlineListener);
            recommendData.requestOnlineFriends();
        }
    }

    /**
     * Core
     */
    private IMManagerPartyExtChat getCore() {
        // Returns null when the reference was never set, has been cleared, or the core has been
        // collected.
        return mCoreReference != null ? mCoreReference.get() : null;
    }

    private void clearCore() {
        if (mCoreReference != null) {
            mCoreReference.clear();
            mCoreReference = null;
        }
    }

    /**
     * About Data
     */
    private void onToggleShowInterestSettingGuide(){
        startEnterActivity(AiChatListActivity.class);
    }

    @Override
    public void toTopAndRefresh() {
        scrollToTop();
    }

    public void refreshVisitorCount(int visitorsCount) {
        if (mAdapter != null) {
            mAdapter.updateMoodChatVisitorsUnreadCount(visitorsCount);
        }
    }

    private void requestCloseHint() {
        // Clearing the global flag stops every later onStart from checking, and the hint is hidden
        // right away.
        BaseApplication.showNotificationPermissionHint = false;
        if (mAdapter != null) {
            mAdapter.requestCloseHint(View.GONE);
        }
    }

    private void requestGuestOauthCheck(Context context) {
        // The success path uses this captured local, while the failure path reads the field when
        // the callback runs.
        NestedStateFrameLayout nestedStateFrameLayout = stateFrameLayout;
        // Only guest sessions trigger the server check; any other session sets state 3 directly.
        if (BaseUserConfig.ins().isGuestLogin()) {
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback() {
                @Override
                protected void onRequestFailed(int errorCode, String errorMsg) {
                    if (stateFrameLayout != null) {
                        stateFrameLayout.setState(2);
                    }
                    // Error 100005 opens LoginCheckActivity with the same interface path; every
                    // failure first shows state 2.
                    if (errorCode == 100005) {
                        LoginCheckActivity.open(context, "/v2/api/guest/check/oauth");
                    }
                }

                @Override
                protected void onRequestSuccess(Object result) {
                    if (nestedStateFrameLayout != null) {
                        nestedStateFrameLayout.setState(3);
                    }
                }
            }).interfaceName("/v2/api/guest/check/oauth")
                    .httpMethodEnum(HttpMethodEnum.GET)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                    .filterErrorCode(240019)
                    .param("appTime", String.valueOf(System.currentTimeMillis()))
                    .buildOwn().enqueue();
        } else if (nestedStateFrameLayout != null) {
            nestedStateFrameLayout.setState(3);
        }
    }


    @Override
    public void onPageIn() {

    }

    @Override
    public void onPageOut() {

    }

    /**
     * Returns a fixed target value, read after onResume has registered this fragment as the next
     * home launch target.
     */
    @HomeJumpTarget
    @Override
    public int getNextHomeStartJumpTarget() {
        return 90000;
    }
}
