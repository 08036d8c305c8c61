/*
 * Shows the recent conversations of one list type (the listener reports type 2) in a paged list; a
 * long press can delete one, and a tap opens it in ChatActivity. initData registers
 * mCallbackRecentListener with the shared chat core. The core's callbacks fill the adapter, set
 * the StateFrameLayout state and turn load-more on or off. When a callback reports the load as
 * unfinished, mRequest fetches the next page, and mRequestCallback hands that page back to the
 * core to merge. The core is reached only through a WeakReference, and the listener is removed in
 * onDestroy before that reference is cleared.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.refresh.SwipeRefreshSmartMoreLayout;
import com.pelnoren.chunk.controller.adapter.chat.ChatDefaultAdapter;
import com.pelnoren.chunk.model.chat.ChatRecentInfo;
import com.pelnoren.chunk.model.chat.recent.RecentConversationsRequest;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ChatStrangerActivity extends BaseActivity implements ChatDefaultAdapter.IChatRecentAdapter {
    private StateFrameLayout chatStrangerActivity_sfl_state;
    private SwipeRefreshSmartMoreLayout swipeRefreshSmartMoreLayout;
    private RecyclerView chatStrangerActivity_rv_content;
    private ChatDefaultAdapter mAdapter;
    /**
     * Weak handle to the chat core from IMManagerParty; getCore returns null once it is cleared or
     * collected, and every caller checks for that null.
     */
    private WeakReference<IMManagerPartyExtChat> mCoreReference;
    /**
     * Only the back button is wired to this listener, so any other id is ignored.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v.getId() == R.id.chatActivity_fl_back) {
                finish();
            }
        }
    };

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    protected void receiveParam() {

    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarMode(this, R.color.white);
        setContentView(R.layout.chat_stranger_layout);
        findViewById(R.id.chatActivity_fl_back).setOnClickListener(onBaseClickListener);
        chatStrangerActivity_sfl_state = findViewById(R.id.chatStrangerActivity_sfl_state);
        swipeRefreshSmartMoreLayout = findViewById(R.id.swipeRefreshLayout);
        chatStrangerActivity_rv_content = findViewById(R.id.chatStrangerActivity_prv_content);
        // The activity itself is the adapter's callback. Non-friend mode with no header leaves the
        // header callbacks below (AI friend, online friend, mood) empty.
        mAdapter = new ChatDefaultAdapter(this, this);
        mAdapter.setFriendMode(false);
        mAdapter.showHeader(false);
        chatStrangerActivity_rv_content.setLayoutManager(new LinearLayoutManager(chatStrangerActivity_rv_content.getContext(), RecyclerView.VERTICAL, false));
        // With no item animator, each full refresh from the core is drawn at once instead of
        // animating every changed row.
        chatStrangerActivity_rv_content.setItemAnimator(null);
        chatStrangerActivity_rv_content.setAdapter(mAdapter);
        swipeRefreshSmartMoreLayout.setOnRefreshListener(new SwipeRefreshSmartMoreLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Asks the core for the next page; the result comes back through
                // mCallbackRecentListener.onLoadMore.
                IMManagerPartyExtChat core = getCore();
                boolean success = false;
                if (core != null) {
                    core.loadMoreRecentConversations();
                    success = true;
                }
                // Without a core nothing will answer, so the footer is stopped and further
                // load-more is turned off; otherwise the spinner would stay up.
                if (!success) {
                    swipeRefreshSmartMoreLayout.loadFinish();
                    swipeRefreshSmartMoreLayout.setCanLoadMore(false);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The listener's callbacks use mAdapter and the views, so they depend on initViews having
        // already built them.
        IMManagerPartyExtChat core = IMManagerParty.instance().getExtChat();
        mCoreReference = new WeakReference<>(core);
        core.addRecentConversationListener(mCallbackRecentListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After logout the list is emptied by refreshing with null and no more data.
        if (!BaseUserConfig.ins().isLogin()) {
            if (mAdapter != null) {
                mAdapter.refresh(null, false);
            }
        }
    }

    @Override
    public void onItemClick(ChatRecentInfo chatRecentInfo) {
        if (chatRecentInfo == null) {
            return;
        }
        BaseUserEntity userEntity = chatRecentInfo.getUser();
        // A row whose user is missing or fails its own non-null check opens nothing.
        if (userEntity == null || !userEntity.assertSelfNonNull()) {
            return;
        }
        // Passes the row's first unread message id or sequence, so ChatActivity can start there.
        startActivity(new Intent(this, ChatActivity.class)
                .putExtra("base_user_entity", userEntity)
                .putExtra("from", true)
                .putExtra("chat_from", 9)
                .putExtra("chat_current_msg_id", chatRecentInfo.getCurrentFirstUnreadMsgIdOrSeq()));
    }

    @Override
    public void gotoSystemNotification() {

    }

    @Override
    public void onItemLongClick(ChatRecentInfo chatRecentInfo) {
        if (chatRecentInfo != null) {
            // Deletion runs only after the user confirms; choosing no just closes the dialog.
            DialogHint.make(DialogConfig.Type.Cancelable, this, R.string.private_chat_default_del_hint,
                    R.string.public_yes, () -> {
                        final IMManagerPartyExtChat core = getCore();
                        if (core != null) {
                            core.deleteChatRecent(this, chatRecentInfo);
                        }
                    }, R.string.public_no, null).show();
        }
    }

    @Override
    public boolean canItemDelete(ChatRecentInfo chatRecentInfo) {
        return true;
    }

    @Override
    public void onAiFriendClick() {

    }

    @Override
    public void onOnlineFriendClick() {

    }

    @Override
    public void onMoodCommentMessagesClicked() {

    }

    @Override
    public void onMoodChorusMessagesClicked() {

    }

    @Override
    public void onMoodGiftMessagesClicked() {

    }

    @Override
    public void onMoodVisitorsClicked() {

    }

    /**
     * Returns null both before initData and after clearCore.
     */
    private IMManagerPartyExtChat getCore() {
        return mCoreReference != null ? mCoreReference.get() : null;
    }

    /**
     * Clearing the reference and nulling the field makes any later getCore return null, so late
     * callbacks skip the core.
     */
    private void clearCore() {
        if (mCoreReference != null) {
            mCoreReference.clear();
            mCoreReference = null;
        }
    }

    @Override
    public void onDestroy() {
        // The listener must be removed before clearCore, because afterwards getCore returns null
        // and the core could no longer be reached to unregister it.
        IMManagerPartyExtChat core = getCore();
        if (core != null) {
            core.removeRecentConversationListener(mCallbackRecentListener);
        }
        clearCore();
        super.onDestroy();
    }


    /**
     * One request object is shared by both the onCallback and onLoadMore paths; each result goes
     * to mRequestCallback.
     */
    private final RecentConversationsRequest mRequest = new RecentConversationsRequest();
    private final RecentConversationsRequest.RecentConversationsRequestCallback mRequestCallback = new RecentConversationsRequest.RecentConversationsRequestCallback() {
        @Override
        public void onRequestRecentConversationsSucceed(long sequence, List<ChatRecentInfo> recentInfoList) {
            // Responses can arrive after the activity starts finishing; they are dropped then.
            if (isFinishing()) {
                return;
            }
            final IMManagerPartyExtChat core = getCore();
            if (core != null) {
                // The page is not put into the adapter here; the core merges it, with a flag
                // telling whether any items came back (null or empty gives false).
                core.mergeRecentConversations(recentInfoList != null && recentInfoList.size() > 0, recentInfoList);
            }
        }

        @Override
        public void onRequestRecentConversationsFailed(long sequence, int errorCode, String msg) {
            if (isFinishing()) {
                return;
            }
            swipeRefreshSmartMoreLayout.loadFinish();
            // The retry state is shown only when nothing is listed; with rows already shown, the
            // footer is just stopped.
            if (mAdapter.getDataItemCount() <= 0) {
                chatStrangerActivity_sfl_state.setState(2);
                chatStrangerActivity_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                    @Override
                    public void onRetry() {
                        final IMManagerPartyExtChat core = getCore();
                        if (core != null) {
                            // The retry listener is removed first, so a second tap cannot start
                            // another load while this one runs.
                            chatStrangerActivity_sfl_state.resetOnRetryListener(null);
                            chatStrangerActivity_sfl_state.setState(1);
                            core.loadMoreRecentConversations();
                        }
                    }
                });
            }
        }
    };

    private final IMManagerPartyExtChat.ICallbackRecentListener mCallbackRecentListener = new IMManagerPartyExtChat.ICallbackRecentListener() {
        @Override
        public void onCallback(long sequence, boolean loadFinish, long nextSequence, long maxSequence, boolean hasMoreData, List<ChatRecentInfo> recentInfoList) {
            // Like every data callback here, this is skipped once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            // Replaces the whole list with the core's current list.
            mAdapter.refresh(recentInfoList, hasMoreData);
            // Example: an empty list with loadFinish false sets state 3, not 4, because a page is
            // still being fetched; 4 is set only when the list is empty and loading is done.
            if (recentInfoList != null && recentInfoList.size() > 0) {
                chatStrangerActivity_sfl_state.setState(3);
            } else if (loadFinish) {
                chatStrangerActivity_sfl_state.setState(4);
            } else {
                chatStrangerActivity_sfl_state.setState(3);
            }
            // Example: nextSequence 0 requests from 0; nextSequence 50 with maxSequence 30
            // requests from 50; nextSequence 20 with maxSequence 30 sends no request.
            if (!loadFinish) {
                if (nextSequence <= 0) {
                    mRequest.requestRecentConversations(ChatStrangerActivity.this, sequence, 0, mRequestCallback);
                } else if (nextSequence > maxSequence) {
                    mRequest.requestRecentConversations(ChatStrangerActivity.this, sequence, nextSequence, mRequestCallback);
                }
            }
            // Load-more follows the core's flag, so it is turned back on when more data appears.
            swipeRefreshSmartMoreLayout.setCanLoadMore(hasMoreData);
        }

        @Override
        protected void onMoodMessageUnreadCountChanged(int moodVisitorCount, int moodLikeVisitorCount, int moodFavouriteVisitorCount, int moodChorusVisitorCount, int messageUnreadCount) {

        }

        @Override
        protected int getConversationListType() {
            return 2;
        }

        @Override
        public void onLoadMore(long sequence, boolean loadFinish, long nextSequence, long maxSequence, boolean hasMoreData, List<ChatRecentInfo> recentInfoList) {
            if (isFinishing()) {
                return;
            }
            // The footer is always stopped. An empty page leaves the current list as it is instead
            // of clearing it.
            swipeRefreshSmartMoreLayout.loadFinish();
            if (recentInfoList != null && recentInfoList.size() > 0) {
                mAdapter.refresh(recentInfoList, hasMoreData);
            }
            swipeRefreshSmartMoreLayout.setCanLoadMore(hasMoreData);
            // Unlike onCallback, an unfinished load requests nextSequence with no range check.
            if (!loadFinish) {
                mRequest.requestRecentConversations(ChatStrangerActivity.this, sequence, nextSequence, mRequestCallback);
            }
        }

        @Override
        public void onMergedWithoutDataChange(boolean hasMoreData, boolean nullOrEmpty) {
            if (isFinishing()) {
                return;
            }
            // This path only turns load-more off; it never turns it back on.
            if (!hasMoreData) {
                swipeRefreshSmartMoreLayout.setCanLoadMore(false);
            }
            // The list is marked with state 4 only when the merged page was empty and the adapter
            // holds no rows.
            if (nullOrEmpty && mAdapter.getDataItemCount() <= 0) {
                chatStrangerActivity_sfl_state.setState(4);
            }
        }

        @Override
        public void onFailedByFriendshipSynchronize() {
            chatStrangerActivity_sfl_state.setState(2);
            chatStrangerActivity_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
                @Override
                public void onRetry() {
                    final IMManagerPartyExtChat core = getCore();
                    if (core != null) {
                        // The core retries the sync; the state is not changed here, so onReloading
                        // or a later callback sets it.
                        chatStrangerActivity_sfl_state.resetOnRetryListener(null);
                        core.processRecentConversationFailedByFriendshipSynchronize();
                    }
                }
            });
        }

        @Override
        public void onReloading() {
            // The same state 1 that the failure retry sets before it reloads.
            chatStrangerActivity_sfl_state.setState(1);
        }
    };
}
