package com.pelnoren.chunk.controller.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.input.BaseSoftKeyboardInputActivity;
import com.pelnoren.chunk.app.base.input.InputType;
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsConversationMessage;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager;
import com.pelnoren.chunk.app.widget.user.NicknameView;
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity;
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailContract;
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailModel;
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailPresenter;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency;
import com.pelnoren.chunk.controller.activity.chat.fragment.ChatSendExtFragment;
import com.pelnoren.chunk.controller.adapter.chat.ChatDetailAdapter;
import com.pelnoren.chunk.controller.album.online.OnlineAlbumActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.controller.dialog.cp.CpInviteCardDialog;
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment;
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener;
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo;
import com.pelnoren.chunk.controller.listener.TransPagePermissionListener;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.cp.CoupleInviteCardInfo;
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase;
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView;
import com.pelnoren.party.R;

import java.util.List;

public class ChatActivity extends BaseSoftKeyboardInputActivity<ChatDetailContract.IView, ChatDetailContract.IPresenter, ChatDetailContract.IModel>
        implements ChatDetailContract.IView, PrivateChatImmersiveHintDependency {

    /**
     * 是否显示未读消息
     */
    public static final String KEY_SHOW_UNREAD_TIP = "show_unread_tip";

    private NicknameView chatActivity_itv_title;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView chatActivity_rv_content;
    private PullToRefreshRecyclerView chatActivity_ptr_content;
    private StateFrameLayout chatActivity_sfl_state;
    private TextView chatActivity_tv_unreadHint;
    private TextView chatActivity_tv_newMessageHint;
    private ChatDetailAdapter mChatAdapter;
    private EditText chatActivity_et_textInput;
    private TextView chatActivity_tv_send;
    private ImageView chatActivity_iv_emoji;
    private ImageView chatActivity_iv_moreInput;
    private LinearLayout chatActivity_ll_bottomArea;
    private ImageView chatActivity_iv_blockHint;
    private View chatActivity_iv_follow;
    private int mUnreadCount = -1;
    private FrameLayout chatActivity_fl_rightAction;
    private ImageView chatActivity_iv_rightAction;
    private ActivityResultLauncher<String[]> mActivityResultLauncher;
    private ChatActivityInputBarHolder mInputHolder;
    private boolean haveWindowToken = false;

    private LinearLayout bottomExtLayout;
    private View chatActivity_iv_lineHint;

    private View locking_bottom_edit_tips;
    private View locking_bottom_edit;
    private BaseTextView level_tv;
    private BaseTextView level_tv_tips;
    private ChatGiftPopupWindow mGiftPopup;
    private FrameLayout cpIcon;
    private boolean isActStopped = false;

    private final DipPxConversionCache mDipPxConversation = new DipPxConversionCache();

    @Override
    protected ChatDetailContract.IPresenter providePresenter() {
        ChatDetailPresenter presenter = new ChatDetailPresenter();
        mActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                presenter.onProvideActivityResultCallback()
        );
        return presenter;
    }

    @Override
    protected ChatDetailContract.IModel provideModel() {
        return new ChatDetailModel();
    }

    @Override
    protected void onInitFuture() {
        configEmojiInputTypeAreaHeight(DipPxConversion.dip2px(this, 260f));
        configExtInputTypeAreaHeight(DipPxConversion.dip2px(this, 120f));
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!haveWindowToken) {
            try {
                haveWindowToken = true;
                retryShowGiftAnimation();
            } catch (WindowManager.BadTokenException e) {
                haveWindowToken = false;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.isActStopped = false;
        chatActivity_tv_newMessageHint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chatActivity_tv_newMessageHint.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (mLayoutManager != null && chatActivity_rv_content != null) {
                    int lastItemVisibleIndex = mLayoutManager.findLastVisibleItemPosition();
                    boolean lastItemIsVisible = lastItemVisibleIndex >= mChatAdapter.getItemCount() - 1;
                    if (lastItemIsVisible) {
                        chatActivity_tv_newMessageHint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.isActStopped = true;
    }

    @Override
    public ActivityResultLauncher<String[]> onProvideActivityResultLauncher() {
        return mActivityResultLauncher;
    }

    @Override
    public void onReceivedOpenTextInputInstructions() {
        openSoftKeyboardInput(1, 1);
    }

    @Override
    public void onReceivedConfigurations(boolean inputAreaEnabled, boolean titleItemEnabled) {
        if (inputAreaEnabled) {
            chatActivity_ll_bottomArea.setVisibility(View.VISIBLE);
            bottomExtLayout.setVisibility(View.VISIBLE);
            chatActivity_fl_rightAction.setVisibility(View.VISIBLE);
            chatActivity_fl_rightAction.setOnClickListener(onClickListener);
        } else {
            chatActivity_ll_bottomArea.setVisibility(View.GONE);
            bottomExtLayout.setVisibility(View.GONE);
            if (titleItemEnabled) {
                chatActivity_fl_rightAction.setVisibility(View.VISIBLE);
                chatActivity_fl_rightAction.setOnClickListener(onClickListener);
                chatActivity_iv_rightAction.setImageResource(R.drawable.public_icn_setting_80b_48);
            } else {
                chatActivity_fl_rightAction.setVisibility(View.GONE);
                chatActivity_fl_rightAction.setOnClickListener(null);
            }
        }
    }

    @Override
    public void onReceivedSelfInformation(BaseUserEntity userEntity, String ownPendant) {
        if (userEntity != null) {
            mInputHolder.updateSelfUseId(userEntity.getUserId());
        }
        mChatAdapter.updateOwnInformation(userEntity, ownPendant);
    }

    @Override
    public void onReceivedTargetUserInformation(BaseUserEntity userEntity) {
        if (userEntity != null) {
            mInputHolder.updateTargetUseId(userEntity.getUserId());
            chatActivity_itv_title.setNickname(userEntity);
            mChatAdapter.updateTargetInformation(userEntity);
        }
    }

    @Override
    public void onReceivedTargetUserPendant(String pendant) {
        mChatAdapter.updateTargetPendant(pendant);
    }

    @Override
    public void onReceivedFollowStatusChanged(boolean isFollowed) {
        if (isFollowed) {
            chatActivity_iv_follow.setVisibility(View.GONE);
        } else {
            chatActivity_iv_follow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedBlockStatusChanged(boolean isBlocked) {
        if (isBlocked) {
            chatActivity_iv_blockHint.setImageResource(R.drawable.public_icn_forbid_20b_36);
            chatActivity_iv_blockHint.setVisibility(View.VISIBLE);
        } else {
            chatActivity_iv_blockHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBlacklistedOrBeDisturbListed(boolean isListed) {
        if (isListed) {
            chatActivity_iv_blockHint.setImageResource(R.drawable.public_icn_noinform_20b_36);
            chatActivity_iv_blockHint.setVisibility(View.VISIBLE);
        } else {
            chatActivity_iv_blockHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceivedSavedTextChanged(String savedText) {
        chatActivity_et_textInput.setText(savedText);
        chatActivity_et_textInput.setSelection(chatActivity_et_textInput.length());
    }

    @Override
    public void onReceivedOpenUserPanel(int selfUserId, BaseUserEntity user, boolean openSendGift, FollowConfig.FollowSource source, UserPanelDialog.UserPanelListener listener) {
        UserPanelDialog.show(this, "chat", selfUserId, user, openSendGift, source, listener);
    }

    @Override
    public void onReceivedSoftKeyboardStatusChanged(float rvBottomMargin, boolean scrollToBottom) {
        if (chatActivity_rv_content != null) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) chatActivity_rv_content.getLayoutParams();
            marginLayoutParams.bottomMargin = (int) rvBottomMargin;
            chatActivity_rv_content.setLayoutParams(marginLayoutParams);
            if (scrollToBottom) {
                scrollToBottom();
            }
        }
    }

    @Override
    public void onReceivedRequestMessagesFailed() {
        chatActivity_sfl_state.setState(2);
    }

    @Override
    public void onReceivedMessages(List<AbsConversationMessage> messages, boolean needPullUpRefresh) {
        mChatAdapter.refresh(messages);
        chatActivity_sfl_state.setState(3);
        if (needPullUpRefresh) {
            mChatAdapter.setShowHeader(true);
            chatActivity_ptr_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mChatAdapter.setShowHeader(false);
            chatActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        scrollToBottom();
        mInputHolder.isEnabled = true;
    }

    @Override
    protected boolean hasTryContentFrameLayout() {
        return true;
    }

    @Override
    public void onReceivedScrollToBottomInstructions() {
        scrollToBottom();
    }

    @Override
    public void onReceivedAnchorMessageIdAndUnreadCount(int anchorMessageId, int totalUnreadCount) {
        mChatAdapter.setAnchorMsgId(anchorMessageId);
        int top = mLayoutManager.findFirstVisibleItemPosition();
        int bottom = mLayoutManager.findLastVisibleItemPosition();
        // 当前可见条数
        int visibleItemCount = bottom - top + 1;
        if (totalUnreadCount <= 0 || totalUnreadCount <= visibleItemCount) {
            chatActivity_tv_unreadHint.setVisibility(View.GONE);
        } else {
            mUnreadCount = totalUnreadCount - visibleItemCount;
            // 显示
            chatActivity_tv_unreadHint.setText(getString(R.string.private_chat_count_unread, NumberUtil.formatNumber(chatActivity_tv_unreadHint.getContext(), mUnreadCount)));
            chatActivity_tv_unreadHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedRequestMoreMessagesFailed() {
        chatActivity_ptr_content.onRefreshComplete();
        mChatAdapter.setLoading(false);
    }

    @Override
    public void onReceivedMoreMessages(List<AbsConversationMessage> messages, boolean hasMore) {
        int messagesCount = messages == null ? 0 : messages.size();
        if (messagesCount > 0) {
            mChatAdapter.appendHead(messages);
            mLayoutManager.scrollToPositionWithOffset(hasMore ? messagesCount : messagesCount - 1, -mDipPxConversation.dip2Px(15));
        }
        chatActivity_ptr_content.onRefreshComplete();
        mChatAdapter.setLoading(false);
        if (!hasMore) {
            chatActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED);
            mChatAdapter.setShowHeader(false);
        } else {
            mChatAdapter.setShowHeader(true);
            chatActivity_ptr_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onReceivedMessageInserted(PrivateAbstractMessage message, boolean isSelfSend) {
        boolean lastItemIsVisible = isSelfSend || !isActStopped && isLastItemVisibleMoreThanHalf();
        mChatAdapter.appendItem(message);
        if (lastItemIsVisible) {
            scrollToBottom();
            chatActivity_tv_newMessageHint.setVisibility(View.GONE);
        } else {
            chatActivity_tv_newMessageHint.setVisibility(View.VISIBLE);
        }
    }

    private boolean isLastItemVisibleMoreThanHalf() {
        if (mLayoutManager == null) {
            return false;
        }
        if (chatActivity_rv_content == null) {
            return false;
        }
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        boolean lastItemIsVisible = lastVisibleItemPosition == mChatAdapter.getItemCount() - 1;
        if (!lastItemIsVisible) {
            return false;
        }
        RecyclerView.ViewHolder lastVisibleItem = chatActivity_rv_content.findViewHolderForAdapterPosition(lastVisibleItemPosition);
        if (lastVisibleItem == null) {
            return false;
        }
        boolean lastItemVisibleMoreThanHalf = lastVisibleItem.itemView.getTop() < 0 || chatActivity_rv_content.getHeight() - lastVisibleItem.itemView.getTop() > lastVisibleItem.itemView.getHeight() / 2f;
        return lastItemVisibleMoreThanHalf;
    }

    @Override
    public void onReceivedMessageStatusUpdated(PrivateAbstractMessage message) {
        mChatAdapter.updateItem(message);
    }

    @Override
    public void onReceivedMessageDeleted(PrivateAbstractMessage message) {
        mChatAdapter.deleteItem(message);
    }

    @Override
    public void onReceivedScrollToMessageInstructions(int indexInMessages) {
    }

    @Override
    public void onReceivedShowGiftAnimation(AbsLottieAnimationEntity gift) {
        if (mGiftPopup == null) {
            mGiftPopup = new ChatGiftPopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, gift);
            mGiftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mGiftPopup = null;
                }
            });
            if (haveWindowToken) {
                try {
                    mGiftPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } catch (WindowManager.BadTokenException e) {
                    haveWindowToken = false;
                }
            }
        }
    }

    @Override
    public void onReceivedDestroyPopupAndAnimations() {
        if (mGiftPopup != null && mGiftPopup.isShowing()) {
            mGiftPopup.dismiss();
        }
    }

    @Override
    public void onReceivedAnimationResourceDownloadSucceed() {
        final ChatDetailAdapter adapter = mChatAdapter;
        if (adapter != null) {
            adapter.notify(adapter.getItemCount());
        }
    }

    @Override
    public void onReceivedLockStatusChanged(boolean locked, boolean currentLevelEnough, boolean currentLevelCanUnLock, boolean nextLevelCanUnLock, boolean canUpgrade, int chatLevelType, int currentLockLevel) {
        if (locked) {
            if (!currentLevelEnough && canUpgrade && chatLevelType != 3) {
                locking_bottom_edit_tips.setVisibility(View.VISIBLE);
                level_tv.setText(R.string.chat_current_level_insufficient_tips);
                level_tv_tips.setText(R.string.chat_current_level_insufficient_tips_unlocking);
            } else {
                locking_bottom_edit_tips.setVisibility(View.GONE);
            }
        } else {
            if (!currentLevelCanUnLock && nextLevelCanUnLock && chatLevelType != 3) {
                locking_bottom_edit_tips.setVisibility(View.VISIBLE);
                level_tv.setText(getString(R.string.chat_current_level_insufficient, String.valueOf(currentLockLevel)));
                level_tv_tips.setText(R.string.chat_current_level_insufficient_unlocking);
                locking_bottom_edit.setVisibility(View.VISIBLE);
                chatActivity_ll_bottomArea.setVisibility(View.GONE);
                bottomExtLayout.setVisibility(View.GONE);
            } else {
                locking_bottom_edit_tips.setVisibility(View.GONE);
                locking_bottom_edit.setVisibility(View.GONE);
                chatActivity_ll_bottomArea.setVisibility(View.VISIBLE);
                bottomExtLayout.setVisibility(View.VISIBLE);
            }
        }
        boolean lastItemIsVisible = isLastItemVisibleMoreThanHalf();
        if (lastItemIsVisible) {
            onPostToUi(this::scrollToBottom);
        }
    }

    @Override
    public void onReceivedGiftResourceStatusChanged(String messageId, String giftResourceId, int newStatus) {
        mChatAdapter.refreshGiftStatus(messageId, giftResourceId, newStatus);
    }

    @Override
    public void onReceivedCpRelationChanged(boolean isCp) {
        cpIcon.setVisibility(isCp ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceivedOPenOpCard(CoupleInviteCardInfo card, CpInviteCardDialog.IActionListener listener) {
        CpInviteCardDialog.show(this, card, listener);
    }

    @Override
    public void onReceivedCloseSoftKeyboardInput() {
        closeSoftKeyboardInput();
    }

    @Override
    public void onReceivedIsOnline(boolean isOnline) {
        if (chatActivity_iv_lineHint != null) {
            chatActivity_iv_lineHint.setVisibility(View.VISIBLE);
            if (isOnline) {
                chatActivity_iv_lineHint.setBackgroundResource(R.drawable.shape_dot_green_v2);
            } else {
                chatActivity_iv_lineHint.setBackgroundResource(R.drawable.shape_dot_50b);
            }
        }
    }

    @Override
    public void onReceivedPermissionCheck(Runnable runnable) {
        TransPagePermissionActivity.openTransPagePermission(this, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, new TransPagePermissionListener() {
            @Override
            public void onPermissionResult(boolean isPass, PermissionsTypeV2 permissionsType, long userId) {
                if (isPass) {
                    runnable.run();
                }
            }

            @Override
            public void onEnumIsNull() {

            }
        });
    }

    @Override
    protected void initViews() {
        supportStatusBar(true);
        setContentView(R.layout.activity_chat_detail);
        supportTitleView((RelativeLayout) findViewById(R.id.chatActivity_rl_title), true);
        chatActivity_itv_title = (NicknameView) findViewById(R.id.chatActivity_itv_title);
        chatActivity_itv_title.setOnClickListener(onClickListener);
        FrameLayout chatActivity_fl_back = (FrameLayout) findViewById(R.id.chatActivity_fl_back);
        chatActivity_iv_rightAction = (ImageView) findViewById(R.id.chatActivity_iv_rightAction);
        chatActivity_fl_rightAction = (FrameLayout) findViewById(R.id.chatActivity_fl_rightAction);
        chatActivity_iv_blockHint = (ImageView) findViewById(R.id.chatActivity_iv_blockHint);
        cpIcon = (FrameLayout) findViewById(R.id.cpIcon);
        chatActivity_sfl_state = (StateFrameLayout) findViewById(R.id.chatActivity_sfl_state);
        chatActivity_ptr_content = findViewById(R.id.chatActivity_ptr_content);
        if (chatActivity_ptr_content != null) {
            chatActivity_ptr_content.setFixSizeChangedShake(true);
            chatActivity_rv_content = chatActivity_ptr_content.getRefreshableView();
        }
        chatActivity_iv_follow = findViewById(R.id.chatActivity_iv_follow);
        chatActivity_tv_unreadHint = (TextView) findViewById(R.id.chatActivity_tv_unreadHint);
        chatActivity_tv_newMessageHint = (TextView) findViewById(R.id.chatActivity_tv_newMessageHint);
        chatActivity_ll_bottomArea = (LinearLayout) findViewById(R.id.chatActivity_ll_bottomArea);
        chatActivity_et_textInput = (EditText) findViewById(R.id.chatActivity_et_textInput);
        chatActivity_iv_emoji = (ImageView) findViewById(R.id.chatActivity_iv_emoji);
        chatActivity_iv_moreInput = (ImageView) findViewById(R.id.chatActivity_iv_moreInput);
        chatActivity_tv_send = (TextView) findViewById(R.id.chatActivity_tv_send);
        chatActivity_iv_lineHint = findViewById(R.id.chatActivity_iv_lineHint);
        mLayoutManager = new FixScrollToTopLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mChatAdapter = new ChatDetailAdapter(ChatActivity.this, mAdapterListener);
        if (chatActivity_rv_content != null) {
            chatActivity_rv_content.setLayoutManager(mLayoutManager);
            chatActivity_rv_content.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                        chatActivity_tv_newMessageHint.setVisibility(View.GONE);
                    }
                }
            });
            chatActivity_rv_content.setAdapter(mChatAdapter);
        }

        chatActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED);
        chatActivity_ptr_content.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                mChatAdapter.setLoading(true);
                mPresenter.loadMoreMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });

        chatActivity_fl_back.setOnClickListener(onClickListener);
        chatActivity_iv_follow.setOnClickListener(onClickListener);
        chatActivity_tv_unreadHint.setOnClickListener(onClickListener);
        chatActivity_tv_newMessageHint.setOnClickListener(onClickListener);
        cpIcon.setOnClickListener(onClickListener);

        chatActivity_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                chatActivity_sfl_state.setState(1);
                mPresenter.loadMessages();
            }
        });

        locking_bottom_edit_tips = findViewById(R.id.locking_bottom_edit_tips);
        locking_bottom_edit = findViewById(R.id.locking_bottom_edit);
        locking_bottom_edit.setOnClickListener(onClickListener);
        level_tv = findViewById(R.id.level_tv);
        level_tv_tips = findViewById(R.id.level_tv_tips);

        chatActivity_et_textInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        chatActivity_et_textInput.setRawInputType(android.text.InputType.TYPE_CLASS_TEXT);

        mInputHolder = new ChatActivityInputBarHolder(ChatActivity.this,
                chatActivity_rv_content,
                chatActivity_ll_bottomArea,
                chatActivity_et_textInput,
                chatActivity_iv_emoji,
                chatActivity_iv_moreInput,
                chatActivity_tv_send);

        bottomExtLayout = findViewById(R.id.bottomLayout);
        new ChatBottomExtBtnViewHolder(bottomExtLayout, true, new ChatBottomExtBtnViewHolder.IExtBtnClickListener() {
            @Override
            public void shareMood() {
                mPresenter.tryShareMood();
            }

            @Override
            public void giftClick() {
                mPresenter.openGiftPanel();
            }

            @Override
            public void cameraClick() {
                mPresenter.requestOpenCamera();
            }

            @Override
            public void pictureClick() {
                mPresenter.requestSendPicture();
            }
        });
    }

    @Override
    protected SoftKeyboardInputBarHolder provideSoftKeyboardInputBarHolder() {
        return mInputHolder;
    }

    private final OnBaseClickListener onClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            if (v == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.chatActivity_fl_back:
                    if (!isFinishing()) {
                        onBackPressed();
                    }
                    break;
                case R.id.chatActivity_itv_title:
                    mPresenter.openTargetUserInformation();
                    break;
                case R.id.chatActivity_fl_rightAction:
                    closeSoftKeyboardInput();
                    mPresenter.openMore();
                    break;
                case R.id.chatActivity_iv_follow:
                    mPresenter.addAttention();
                    break;
                case R.id.chatActivity_tv_unreadHint:
                    int visibleItemTopIndex = mLayoutManager.findFirstVisibleItemPosition();
                    int targetIndex = mChatAdapter.getAnchorViewPosition();
                    if (targetIndex < 0) {
                        if (visibleItemTopIndex < 10) {
                            chatActivity_rv_content.smoothScrollToPosition(0);
                        } else {
                            chatActivity_rv_content.scrollToPosition(0);
                        }
                    } else {
                        if (Math.abs(visibleItemTopIndex - targetIndex) < 20) {
                            chatActivity_rv_content.smoothScrollToPosition(targetIndex);
                        } else {
                            chatActivity_rv_content.scrollToPosition(targetIndex);
                        }
                    }
                    refreshUnreadCount(0);
                    v.setVisibility(View.INVISIBLE);
                    break;
                case R.id.chatActivity_tv_newMessageHint:
                    scrollToBottom();
                    break;
                case R.id.cpIcon:
                    mPresenter.openCpHouse();
                    break;
                case R.id.locking_bottom_edit:
                    ToastUtils.showText(R.string.chat_not_unlocked);
                    break;
            }
        }
    };

    private final ChatDetailAdapter.ChatDetailAdapterListener mAdapterListener = new ChatDetailAdapter.ChatDetailAdapterListener() {

        @Override
        public void onAnchorDisplayed() {
            chatActivity_tv_unreadHint.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onItemClicked(View v, PrivateAbstractMessage message) {
            mPresenter.onMessageClicked(v, message);
        }

        @Override
        public void onItemLongClicked(PrivateAbstractMessage message) {
            mPresenter.onMessageLongClicked(message);
        }

        @Override
        public void onItemResendClicked(PrivateAbstractMessage message) {
            mPresenter.onMessageResendClicked(message);
        }

        @Override
        public void onItemUserAvatarClicked() {
            mPresenter.openSelfUserPanel();
        }

        @Override
        public void onItemFriendAvatarClicked() {
            mPresenter.openTargetUserPanel();
        }

        @Override
        public void onUnreadMessageDisplayed(PrivateAbstractMessage message) {
            refreshUnreadCount(Math.max(0, mUnreadCount - 1));
            mPresenter.updateMessageReadStatus(message);
        }

        @Override
        public boolean queryMessageIsSending(PrivateAbstractMessage message) {
            return mPresenter.queryMessageIsSending(message);
        }

        @Override
        public void onBuyVipClicked() {
            mPresenter.buyVip();
        }

        @Override
        public void onLoadMoreClicked() {
            chatActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED);
            mChatAdapter.setLoading(true);
            mPresenter.loadMoreMessages();
        }

        @Override
        public void onItemVipGiveAvatarClicked(BaseUserEntity userEntity) {
            mPresenter.openTargetUserPanel(userEntity);
        }

        @Override
        public void onWebUrlClicked(String url) {
            mPresenter.onWebUrlClicked(url);
        }

        @Override
        public void onOpenLineAlbum(int userId) {
            startActivity(new Intent(ChatActivity.this, OnlineAlbumActivity.class)
                    .putExtra("userId", userId));
        }

        @Override
        public void onItemClickedOpenUserHonePage(BaseUserEntity userEntity) {
            mPresenter.onItemClickedOpenUserHomePage(userEntity);
        }

        @Override
        public void onChangeSingerDuelInviteStatus(long taskId, String songName, int accept, int invitationSessionId) {
            mPresenter.updateSingerDuelInviteStatus(taskId, songName, accept, invitationSessionId);

        }

        @Override
        public void onViewAttachedToWindow(int position, int size) {
            if (position == size - 1) {
                chatActivity_tv_newMessageHint.setVisibility(View.GONE);
            }
        }
    };

    private void retryShowGiftAnimation() {
        if (mGiftPopup != null && !mGiftPopup.isShowing() && !isFinishing()) {
            mGiftPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private static final class ChatActivityInputBarHolder extends SoftKeyboardInputBarHolder {

        private final ChatActivity mAct;
        private final RecyclerView mChatList;
        private final EditText mEditText;
        private final View mBarRoot;

        private final ImageView mExtraButton;//拓展按钮
        private final TextView mSendButton;//发送按钮

        private ChatSendExtFragment mExtFragment;
        private V2FaceFragment mEmojiFragment;
        private boolean isEnabled = false;
        private final ImageView mEmojiButton;
        @InputType
        private int mCurrentInputType = 0;
        @InputType
        private int mCurrentEmojiButtonTargetType = 2;
        private int selfUserId;
        private int targetUserId;

        private ChatActivityInputBarHolder(ChatActivity act, RecyclerView chatList, View barRoot, EditText editText, ImageView emojiButton, ImageView extButton, TextView sendButton) {
            mAct = act;
            mChatList = chatList;
            mBarRoot = barRoot;
            mEditText = editText;
            mEmojiButton = emojiButton;
            mExtraButton = extButton;
            mSendButton = sendButton;

            mEditText.setOnClickListener(mClickListener);
            mEditText.setOnEditorActionListener(mEditorActionListener);
            mEmojiButton.setOnClickListener(mClickListener);
            mExtraButton.setOnClickListener(mClickListener);
            mSendButton.setOnClickListener(mClickListener);
            mEditText.removeTextChangedListener(mTextWatcher);
            mEditText.addTextChangedListener(mTextWatcher);
            mChatList.removeOnItemTouchListener(mOnItemTouchListener);
            mChatList.addOnItemTouchListener(mOnItemTouchListener);
            mChatList.removeOnLayoutChangeListener(mLayoutChangeListener);
            mChatList.addOnLayoutChangeListener(mLayoutChangeListener);
        }

        private final View.OnClickListener mClickListener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (!isEnabled) {
                    return;
                }
                if (v == mEmojiButton) {
                    if (mCurrentInputType != mCurrentEmojiButtonTargetType) {
                        if (mCurrentInputType == 0) {
                            mAct.openSoftKeyboardInput(1, mCurrentEmojiButtonTargetType);
                        } else {
                            switchInputType(mCurrentEmojiButtonTargetType);
                        }
                    }
                } else if (v == mExtraButton) {
                    if (mCurrentInputType == 0) {
                        mAct.openSoftKeyboardInput(1, 3);
                    } else {
                        if (mCurrentInputType == 3) {
                            mAct.closeSoftKeyboardInput();
                        } else {
                            switchInputType(3);
                        }
                    }
                } else if (v == mEditText) {
                    if (mCurrentInputType == 0) {
                        mAct.openSoftKeyboardInput(1, 1);
                    } else {
                        switchInputType(1);
                    }
                } else if (v == mSendButton) {
                    mAct.mPresenter.sendSavedText();
                }
            }
        };

        private final TextWatcher mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //desc:保存输入内容
                mAct.mPresenter.saveTextWithoutNotifyView(s == null ? "" : s.toString());
                //desc：监听控制输入键盘发送键的状态
                if (TextUtils.isEmpty(s)) {
                    mSendButton.setTextColor(ContextCompat.getColor(mSendButton.getContext(), R.color.yc_80b));
                    mSendButton.setBackgroundResource(R.drawable.btn_content_theme_highlight);

                } else {
                    mSendButton.setTextColor(ContextCompat.getColor(mSendButton.getContext(), R.color.white));
                    mSendButton.setBackgroundResource(R.drawable.button_ls_content_selector);
                }
            }
        };

        private final RecyclerView.OnItemTouchListener mOnItemTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (mCurrentInputType != 0) {
                    mAct.closeSoftKeyboardInput();
                }
                return false;
            }
        };

        private final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mAct.mPresenter.sendSavedText();
                    return true;
                }
                return false;
            }
        };

        private final View.OnLayoutChangeListener mLayoutChangeListener = new View.OnLayoutChangeListener() {
            private int preHeight;

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (preHeight == height) {
                    return;
                }
                if (mCurrentInputType != 0 && preHeight > height) {
                    view.post(mAct::scrollToBottom);
                }
                preHeight = height;
            }
        };

        private void updateSelfUseId(int selfUserId) {
            this.selfUserId = selfUserId;
        }

        private void updateTargetUseId(int targetUserId) {
            this.targetUserId = targetUserId;
        }

        @Override
        protected Fragment provideEmojiInputFragment() {
            if (mEmojiFragment == null) {
                mEmojiFragment = new V2FaceFragment();
                mEmojiFragment.setForm(3);
                mEmojiFragment.setOperationEditText(mEditText);
                mEmojiFragment.setOnClickFaceListener(new IOnClickFaceListener() {
                    @Override
                    public void onClick(String text) {

                    }

                    @Override
                    public void onClick(TextureInfo result, int resultType, boolean isUnlock) {
                        mAct.mPresenter.sendStickerMessage(result, resultType, isUnlock);
                    }

                    @Override
                    public void onBuyVipClicked() {
                        mAct.mPresenter.processStickerBuyVipClicked();
                    }
                });
            }
            return mEmojiFragment;
        }

        @Override
        protected void releaseEmojiInputFragment(Fragment fragment) {
            if (mEmojiFragment == fragment) {
                mEmojiFragment = null;
            }
        }

        @Override
        protected Fragment provideQuickInputFragment() {
            return null;
        }

        @Override
        protected void releaseQuickInputFragment(Fragment fragment) {

        }

        @Override
        protected Fragment provideExtInputFragment() {
            if (mExtFragment == null) {
                mExtFragment = ChatSendExtFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("userId", selfUserId);
                mExtFragment.setArguments(bundle);
                mExtFragment.setListener(new ChatSendExtFragment.ChatSendExtFragmentListener() {
                    @Override
                    public void onShareMoodClicked(BaseMoodInfo baseMoodInfo, boolean isSquare) {
                        mAct.mPresenter.sendMoodShareMessage(baseMoodInfo, isSquare);
                    }

                    @Override
                    public void onSendGiftClicked() {
                        mAct.closeSoftKeyboardInput();
                    }
                });
                BaseUserConfig.ins().setAnswerUserId(String.valueOf(targetUserId));
            }
            return mExtFragment;
        }

        @Override
        protected void releaseExtInputFragment(Fragment fragment) {
            if (mExtFragment == fragment) {
                mExtFragment = null;
            }
        }

        @Override
        protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
            return mBarRoot;
        }

        @Override
        protected View onSoftKeyBoardWillOpen(@InputType int targetInputType) {
            if (TextUtils.isEmpty(mEditText.getText().toString())) {
                mSendButton.setTextColor(ContextCompat.getColor(mSendButton.getContext(), R.color.yc_80b));
                mSendButton.setBackgroundResource(R.drawable.btn_content_theme_highlight);
            } else {
                mSendButton.setTextColor(ContextCompat.getColor(mSendButton.getContext(), R.color.white));
                mSendButton.setBackgroundResource(R.drawable.button_ls_content_selector);
            }
            return mEditText;
        }

        @Override
        protected void onSoftKeyboardOpened(@InputType int currentInputType) {
            if (mCurrentInputType != currentInputType) {
                mCurrentInputType = currentInputType;
                switch (currentInputType) {
                    default:
                        mCurrentEmojiButtonTargetType = 2;
                        mEmojiButton.setImageResource(R.drawable.public_icn_emoji_main_54);
                        mExtraButton.setRotation(0f);
                        break;
                    case 2:
                        mCurrentEmojiButtonTargetType = 1;
                        mEmojiButton.setImageResource(R.drawable.public_icn_kb_main_54);
                        mExtraButton.setRotation(0f);
                        break;
                    case 3:
                        mExtraButton.setRotation(45f);
                        break;
                }
            }
        }

        @Override
        protected void onSoftKeyboardClosed() {
            mCurrentInputType = 0;
            mCurrentEmojiButtonTargetType = 2;
            mEmojiButton.setImageResource(R.drawable.public_icn_emoji_main_54);
            mExtraButton.setRotation(0f);
        }

        @Override
        protected int provideInputBarType() {
            return 0;
        }
    }

    private void scrollToBottom() {
        int count = mChatAdapter.getItemCount();
        if (count >= 1) {
            mLayoutManager.scrollToPosition(count - 1);
            chatActivity_tv_newMessageHint.setVisibility(View.GONE);
        }
    }

    private void refreshUnreadCount(int unreadCount) {
        mUnreadCount = unreadCount;
        if (mUnreadCount > 0) {
            // 显示
            chatActivity_tv_unreadHint.setText(getString(R.string.private_chat_count_unread, NumberUtil.formatNumber(chatActivity_tv_unreadHint.getContext(), mUnreadCount)));
            chatActivity_tv_unreadHint.setVisibility(View.VISIBLE);
            chatActivity_tv_unreadHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    chatActivity_tv_unreadHint.requestLayout();
                }
            }, 300L);
        } else {
            chatActivity_tv_unreadHint.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldShowImmersiveHint(BaseUserEntity entity) {
        return mPresenter.shouldShowImmersiveHint(entity);
    }

    @Override
    public boolean shouldShowImmersiveHint(AbsChatGroupEntity chatGroupEntity) {
        return true;
    }

    @Override
    public String getInputText() {
        if (chatActivity_et_textInput != null) {
            Editable editable = chatActivity_et_textInput.getText();
            if (editable != null) {
                return editable.toString();
            }
        }
        return null;
    }
}
