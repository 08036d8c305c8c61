package com.pelnoren.chunk.controller.activity.chat.ai.dialog

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.getParcelableExtraCompat
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPDialogFragmentBizarreTypeDialog
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.im.message.AbsConversationMessage
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.utils.DipPxConversionCache
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.app.widget.user.NicknameView
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity
import com.pelnoren.chunk.controller.activity.chat.ChatBottomExtBtnViewHolder
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity
import com.pelnoren.chunk.controller.activity.chat.ChatGiftPopupWindow
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailContract.IModel
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailContract.IPresenter
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailContract.IView
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailModel
import com.pelnoren.chunk.controller.activity.chat.detail.ChatDetailPresenter
import com.pelnoren.chunk.controller.activity.chat.fragment.ChatSendExtFragment
import com.pelnoren.chunk.controller.adapter.chat.ChatDetailAdapter
import com.pelnoren.chunk.controller.album.online.OnlineAlbumActivity
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.cp.CpInviteCardDialog
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.controller.listener.TransPagePermissionListener
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.cp.CoupleInviteCardInfo
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView
import com.pelnoren.party.R

import kotlin.math.roundToInt

class ChatDetailDialog : BaseMVPDialogFragmentBizarreTypeDialog<IView, IPresenter, IModel>(), IView {
    private var isStopped = false
    private var mDisplayingFragment: Fragment? = null
    private var mEmojiFragment: V2FaceFragment? = null
    private var mExtraAreaFragment: ChatSendExtFragment? = null

    private var mChatAdapter: ChatDetailAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mGiftPopup: ChatGiftPopupWindow? = null

    private val INPUT_TYPE_CLOSED = 0
    private val INPUT_TYPE_TEXT = 1
    private val INPUT_TYPE_EMOJI = 2
    private val INPUT_TYPE_EXT = 3
    private var mCurrentInputType = INPUT_TYPE_CLOSED
    private var isEmojiDrawable = true
    private var mShouldScrollToBottomWhileSomeInputOpened = true

    private var mPreRecyclerViewState = 0
    private var mUnreadCount = -1
    private var mPreRecyclerViewHeight = -1
    private var mUserId = 0

    private val mDipPxConversation: DipPxConversionCache = DipPxConversionCache()
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null

    private var chatDetailDialog_iv_close: ImageView? = null

    private var chatDetailDialog_itv_title: NicknameView? = null
    private var chatDetailDialog_iv_blockHint: ImageView? = null
    private var chatDetailDialog_tv_follow: TextView? = null
    private var chatDetailDialog_iv_more: ImageView? = null
    private var chatDetailDialog_iv_moreConversations: ImageView? = null
    private var chatDetailDialog_rlv_moreConversationsHint: RemindLampView? = null

    private var chatDetailDialog_sfl_state: NestedStateFrameLayout? = null
    private var chatDetailDialog_ptr_content: PullToRefreshRecyclerView? = null
    private var chatDetailDialog_rv_content: RecyclerView? = null

    private var chatDetailDialog_tv_unreadHint: TextView? = null
    private var chatDetailDialog_tv_newMessageHint: TextView? = null

    private var chatDetailDialog_ll_bottomArea: LinearLayout? = null
    private var chatDetailDialog_iv_moreInput: ImageView? = null
    private var chatDetailDialog_et_textInput: EditText? = null
    private var chatDetailDialog_iv_emoji: ImageView? = null
    private var chatDetailDialog_tv_send: TextView? = null
    private var chatDetailDialog_fl_otherInputArea: FrameLayout? = null

    private var chatActivity_iv_lineHint: View? = null

    private var bottomLayout: LinearLayout? = null

    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            val presenter = mPresenter
            if (v == chatDetailDialog_iv_close) {
                dismiss()
            } else if (v == chatDetailDialog_tv_follow) {
                presenter.addAttention()
            } else if (v == chatDetailDialog_iv_more) {
                if (mCurrentInputType != INPUT_TYPE_CLOSED) {
                    closeInput(chatDetailDialog_et_textInput)
                } else {
                    presenter.openMore()
                }
            } else if (v == chatDetailDialog_iv_moreConversations) {
                onReceivedOpenActivityInstructions(ChatDefaultActivity::class.java, null, false)
                dismiss()
            } else if (v == chatDetailDialog_tv_unreadHint) {
                val layoutManager = mLayoutManager ?: return
                val adapter = mChatAdapter ?: return
                val firstUnreadPosition = adapter.anchorViewPosition
                if (firstUnreadPosition < 0) {
                    chatDetailDialog_rv_content?.scrollToPosition(0)
                } else {
                    layoutManager.scrollToPosition(firstUnreadPosition)
                }
                chatDetailDialog_tv_unreadHint?.visibility = View.INVISIBLE
            } else if (v == chatDetailDialog_tv_newMessageHint) {
                scrollToBottom()
            } else if (v == chatDetailDialog_iv_moreInput) {
                if (mCurrentInputType != INPUT_TYPE_EXT) {
                    openExtraArea(chatDetailDialog_et_textInput)
                } else if (isEmojiDrawable) {
                    openTextInput(chatDetailDialog_et_textInput)
                } else {
                    openEmojiInput(chatDetailDialog_et_textInput)
                }
            } else if (v == chatDetailDialog_et_textInput) {
                openTextInput(chatDetailDialog_et_textInput)
            } else if (v == chatDetailDialog_iv_emoji) {
                if (isEmojiDrawable) {
                    openEmojiInput(chatDetailDialog_et_textInput)
                } else {
                    openTextInput(chatDetailDialog_et_textInput)
                }
            } else if (v == chatDetailDialog_tv_send) {
                presenter.sendSavedText()
            } else if (v == chatDetailDialog_itv_title) {
                presenter.openTargetUserHomePage()
            }
        }
    }

    private val mAdapterListener: ChatDetailAdapter.ChatDetailAdapterListener = object : ChatDetailAdapter.ChatDetailAdapterListener {
        override fun onAnchorDisplayed() {
            chatDetailDialog_tv_unreadHint?.visibility = View.INVISIBLE
        }

        override fun onItemClicked(v: View, message: PrivateAbstractMessage) {
            mPresenter.onMessageClicked(v, message)
        }

        override fun onItemLongClicked(message: PrivateAbstractMessage) {
            mPresenter.onMessageLongClicked(message)
        }

        override fun onItemResendClicked(message: PrivateAbstractMessage) {
            mPresenter.onMessageResendClicked(message)
        }

        override fun onItemUserAvatarClicked() {
            mPresenter.openSelfUserPanel()
        }

        override fun onItemFriendAvatarClicked() {
            mPresenter.openTargetUserPanel()
        }

        override fun onUnreadMessageDisplayed(message: PrivateAbstractMessage) {
            refreshUnreadCount(mUnreadCount - 1)
            mPresenter.updateMessageReadStatus(message)
        }

        override fun queryMessageIsSending(message: PrivateAbstractMessage): Boolean {
            return mPresenter.queryMessageIsSending(message)
        }

        override fun onBuyVipClicked() {
            mPresenter.buyVip()
        }

        override fun onLoadMoreClicked() {
            val adapter = mChatAdapter ?: return
            chatDetailDialog_ptr_content?.mode = PullToRefreshBase.Mode.DISABLED
            adapter.setLoading(true)
            mPresenter.loadMoreMessages()
        }

        override fun onItemVipGiveAvatarClicked(user: BaseUserEntity) {
            mPresenter.openTargetUserPanel(user)
        }

        override fun onWebUrlClicked(url: String) {
            mPresenter.onWebUrlClicked(url)
        }

        override fun onOpenLineAlbum(userId: Int) {
            val bundle = Bundle()
            bundle.putInt("userId", userId)
            onReceivedOpenActivityInstructions(OnlineAlbumActivity::class.java, bundle, false)
        }

        override fun onItemClickedOpenUserHonePage(user: BaseUserEntity) {
            mPresenter.onItemClickedOpenUserHomePage(user)
        }

        override fun onChangeSingerDuelInviteStatus(sendTime: Long, inviteId: String, styleId: Int, inviteStatus: Int) {
            mPresenter.updateSingerDuelInviteStatus(sendTime, inviteId, styleId, inviteStatus)
        }

        override fun onViewAttachedToWindow(position: Int, itemCount: Int) {
            if (position == itemCount - 1) { // Last item
                chatDetailDialog_tv_newMessageHint?.visibility = View.GONE
            }
        }
    }

    private val mScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mPreRecyclerViewState != RecyclerView.SCROLL_STATE_IDLE) {
                val layoutManager = mLayoutManager ?: return
                val adapter = mChatAdapter ?: return
                val lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
                if (lastVisiblePosition == adapter.itemCount - 1) {
                    chatDetailDialog_tv_newMessageHint?.visibility = View.GONE
                }
            }
            mPreRecyclerViewState = newState
        }
    }

    private val mLayoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
        val currHeight = bottom - top
        if (mPreRecyclerViewHeight != currHeight) {
            if (mPreRecyclerViewHeight > currHeight && mShouldScrollToBottomWhileSomeInputOpened) {
                chatDetailDialog_rv_content?.post { scrollToBottom() }
            }
            mPreRecyclerViewHeight = currHeight
        }
    }

    private val mItemTouchListener: RecyclerView.OnItemTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            closeInput(chatDetailDialog_et_textInput)
            return false
        }
    }

    private val mEditTextImeActionListener = TextView.OnEditorActionListener { textView, actionId, keyEvent ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            mPresenter.sendSavedText()
            return@OnEditorActionListener true
        }
        false
    }

    private val mTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            mPresenter.saveTextWithoutNotifyView(s?.toString() ?: "")
            if (TextUtils.isEmpty(s)) {
                chatDetailDialog_tv_send?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.yc_80b))
                    setBackgroundResource(R.drawable.btn_content_theme_highlight)
                }
            } else {
                chatDetailDialog_tv_send?.apply {
                    setTextColor(ContextCompat.getColor(context, R.color.white))
                    setBackgroundResource(R.drawable.button_ls_content_selector)
                }
            }
        }
    }

    private val mPrivateChatUnreadListener =
        IMManagerPartyExtChat.IRemindChatMessageCountListener { allUnreadCountOfRemind, friendTotalUnReadCountOfRemind, strangerTotalUnReadCountOfRemind, commentCount, likeCount, chorusCount, moodGiftUnreadCount, chatVisitorRemind ->
            chatDetailDialog_rlv_moreConversationsHint?.let {
                val totalMsgNum = friendTotalUnReadCountOfRemind + commentCount + likeCount + chorusCount + moodGiftUnreadCount
                val hasMsg = strangerTotalUnReadCountOfRemind + totalMsgNum + chatVisitorRemind > 0
                val count: String = if (totalMsgNum > 99) "99" else totalMsgNum.toString()
                val visibility: Int = if (hasMsg) View.VISIBLE else View.GONE
                val remindLampEnum = if (totalMsgNum > 0) RemindLampView.RemindLampEnum.NUMBER_SMALL else RemindLampView.RemindLampEnum.DOT
                if (visibility == View.VISIBLE) {
                    it.setRemindLampType(remindLampEnum)
                    it.setText(count)
                }
                it.visibility = visibility
            }
        }

    override fun providePresenter(): IPresenter {
        return ChatDetailPresenter()
    }

    override fun provideModel(): IModel {
        return ChatDetailModel()
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        mActivityResultLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
            mPresenter.onProvideActivityResultCallback()
        )
        return inflater.inflate(R.layout.dialog_chat_detail, container, false)
    }

    override fun onProvideActivityResultLauncher(): ActivityResultLauncher<Array<String>>? {
        return mActivityResultLauncher
    }

    override fun provideTag(): String {
        return "ChatDetailDialog"
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun onViewCreated() {
        chatDetailDialog_iv_close = findViewById<ImageView?>(R.id.chatDetailDialog_iv_close)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_itv_title = findViewById(R.id.chatDetailDialog_itv_title)
        chatDetailDialog_itv_title?.setOnClickListener(mClickListener)
        chatDetailDialog_iv_blockHint = findViewById(R.id.chatDetailDialog_iv_blockHint)
        chatDetailDialog_tv_follow = findViewById<TextView?>(R.id.chatDetailDialog_tv_follow)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_iv_more = findViewById(R.id.chatDetailDialog_iv_more)

        chatDetailDialog_iv_moreConversations = findViewById<ImageView?>(R.id.chatDetailDialog_iv_moreConversations)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_rlv_moreConversationsHint = findViewById(R.id.chatDetailDialog_rlv_moreConversationsHint)

        chatDetailDialog_sfl_state = findViewById(R.id.chatDetailDialog_sfl_state)
        chatDetailDialog_ptr_content = findViewById(R.id.chatDetailDialog_ptr_content)
        chatDetailDialog_rv_content = chatDetailDialog_ptr_content?.refreshableView

        chatDetailDialog_tv_unreadHint = findViewById<TextView?>(R.id.chatDetailDialog_tv_unreadHint)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_tv_newMessageHint = findViewById<TextView?>(R.id.chatDetailDialog_tv_newMessageHint)?.apply {
            setOnClickListener(mClickListener)
        }

        chatDetailDialog_ll_bottomArea = findViewById(R.id.chatDetailDialog_ll_bottomArea)
        chatDetailDialog_iv_moreInput = findViewById<ImageView?>(R.id.chatDetailDialog_iv_moreInput)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_et_textInput = findViewById<EditText?>(R.id.chatDetailDialog_et_textInput)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_iv_emoji = findViewById<ImageView?>(R.id.chatDetailDialog_iv_emoji)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_tv_send = findViewById<TextView?>(R.id.chatDetailDialog_tv_send)?.apply {
            setOnClickListener(mClickListener)
        }
        chatDetailDialog_fl_otherInputArea = findViewById(R.id.chatDetailDialog_fl_otherInputArea)
        chatActivity_iv_lineHint = findViewById(R.id.chatActivity_iv_lineHint)

        chatDetailDialog_rv_content?.apply {
            mLayoutManager = FixScrollToTopLinearLayoutManager(context, RecyclerView.VERTICAL, false)
            mChatAdapter = ChatDetailAdapter(context, mAdapterListener)
            layoutManager = mLayoutManager
            itemAnimator = null
            adapter = mChatAdapter
            addOnScrollListener(mScrollListener)
            addOnLayoutChangeListener(mLayoutChangeListener)
            addOnItemTouchListener(mItemTouchListener)
        }
        chatDetailDialog_ptr_content?.apply {
            setFixSizeChangedShake(true)
            mode = PullToRefreshBase.Mode.DISABLED
            setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
                override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
                    mChatAdapter?.setLoading(true)
                    mPresenter.loadMoreMessages()
                }

                override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {}
            })
        }
        chatDetailDialog_et_textInput?.apply {
            addTextChangedListener(mTextWatcher)
            setOnEditorActionListener(mEditTextImeActionListener)
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    openTextInput(this)
                }
            }
        }
        changeSoftKeyboardSwitch(false)
        chatDetailDialog_et_textInput?.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            SoftKeyboardUtils.closeSoftKeyBoard(dialog?.context, this)
        }
        bottomLayout = findViewById<LinearLayout?>(R.id.bottomLayout)?.apply {
            ChatBottomExtBtnViewHolder(this, true, object : ChatBottomExtBtnViewHolder.IExtBtnClickListener {
                override fun pictureClick() {
                    mPresenter.requestSendPicture()
                }

                override fun cameraClick() {
                    mPresenter.requestOpenCamera()
                }

                override fun giftClick() {
                    mPresenter.openGiftPanel()
                }

                override fun shareMood() {
                    mPresenter.tryShareMood()
                }
            })
        }

        IMManagerParty.instance().getExtChat().add(mPrivateChatUnreadListener)
        IMManagerParty.instance().getExtChat().forceNotifyUnreadCount()
        ChatDialogInstanceHolder.recordInstance(this)
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentInputType != INPUT_TYPE_CLOSED) {
                    closeInput(chatDetailDialog_et_textInput)
                    return@OnKeyListener true
                }
                false
            })
        }
        val window = dialog.window ?: return
        val layoutParams = window.attributes ?: return
        val screenHeight: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            screenHeight = window.windowManager.currentWindowMetrics.bounds.height()
        } else {
            screenHeight = window.windowManager.defaultDisplay.height
        }
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = (0.85f * screenHeight).roundToInt()
    }

    override fun onStart() {
        super.onStart()
        isStopped = false
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }

    override fun dismiss() {
        closeInput(chatDetailDialog_et_textInput)
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        closeInput(chatDetailDialog_et_textInput)
        super.dismissAllowingStateLoss()
    }

    override fun dismissNow() {
        closeInput(chatDetailDialog_et_textInput)
        super.dismissNow()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()

        IMManagerParty.instance().getExtChat().remove(mPrivateChatUnreadListener)

        chatDetailDialog_rv_content?.apply {
            removeOnScrollListener(mScrollListener)
            removeOnLayoutChangeListener(mLayoutChangeListener)
            removeOnItemTouchListener(mItemTouchListener)
        }
        chatDetailDialog_et_textInput?.removeTextChangedListener(mTextWatcher)

        EventProxy.notifyEvent(48)

        // 清除聊天气泡缓存
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("private_chat")
    }

    override fun onReceivedOpenTextInputInstructions() {
        openTextInput(chatDetailDialog_et_textInput)
    }

    override fun onReceivedConfigurations(validUser: Boolean, isOfficialAssistant: Boolean) {
        if (validUser) {
            chatDetailDialog_ll_bottomArea?.visibility = View.VISIBLE
            bottomLayout?.visibility = View.VISIBLE
            chatDetailDialog_iv_more?.visibility = View.VISIBLE
            chatDetailDialog_iv_more?.setOnClickListener(mClickListener)
        } else {
            chatDetailDialog_ll_bottomArea?.visibility = View.GONE
            bottomLayout?.visibility = View.GONE
            chatDetailDialog_iv_more?.visibility = View.GONE
            chatDetailDialog_iv_more?.setOnClickListener(null)
        }
    }

    override fun onReceivedSelfInformation(selfUser: BaseUserEntity?, pendant: String?) {
        mChatAdapter?.updateOwnInformation(selfUser, pendant)
        mUserId = selfUser?.userId ?: 0
    }

    internal var mTargetUserId = 0
    override fun onReceivedTargetUserInformation(targetUser: BaseUserEntity?) {
        targetUser ?: return
        mTargetUserId = targetUser.userId
        chatDetailDialog_itv_title?.setNickname(targetUser)
        mChatAdapter?.updateTargetInformation(targetUser)
    }

    override fun onReceivedTargetUserPendant(pendant: String) {
        mChatAdapter?.updateTargetPendant(pendant)
    }

    override fun onReceivedFollowStatusChanged(isFollowed: Boolean) {
        chatDetailDialog_tv_follow?.visibility = if (isFollowed) View.GONE else View.VISIBLE
    }

    override fun onReceivedBlockStatusChanged(isBlocked: Boolean) {
        chatDetailDialog_iv_blockHint?.apply {
            setBackgroundResource(R.drawable.public_icn_forbid_20b_36)
            visibility = if (isBlocked) View.VISIBLE else View.GONE
        }
    }

    override fun onBlacklistedOrBeDisturbListed(isBlacklisted: Boolean) {
        chatDetailDialog_iv_blockHint?.apply {
            setBackgroundResource(R.drawable.public_icn_noinform_20b_36)
            visibility = if (isBlacklisted) View.VISIBLE else View.GONE
        }
    }

    override fun onReceivedCpRelationChanged(isCp: Boolean) {}

    override fun onReceivedLockStatusChanged(stranger: Boolean, hasSendAnyMessage: Boolean, hasReceiveAnyMessage: Boolean, selfLevelTooLow: Boolean, targetLevelTooLow: Boolean, relationShip: Int, lowLevelRestriction: Int) {
        // Not used
    }

    override fun onReceivedScrollToMessageInstructions(messageId: Int) {
        // Not used
    }

    override fun onReceivedSavedTextChanged(text: String) {
        chatDetailDialog_et_textInput?.apply {
            setText(text)
            setSelection(length())
        }
    }

    override fun getInputText(): String? {
        return chatDetailDialog_et_textInput?.text?.toString()
    }

    override fun onReceivedOpenUserPanel(
        userId: Int,
        user: BaseUserEntity?,
        isShowTa: Boolean,
        followSource: FollowConfig.FollowSource?,
        action: UserPanelDialog.UserPanelListener?
    ) {
        activity?.let {
            UserPanelDialog.show(it, "chat", userId, user, isShowTa, followSource, action)
        }
    }

    override fun onReceivedSoftKeyboardStatusChanged(heightTop: Float, shouldScrollToBottom: Boolean) {
        // Not used
    }

    override fun onReceivedRequestMessagesFailed() {
        chatDetailDialog_sfl_state?.setState(2)
    }

    override fun onReceivedMessages(messages: List<AbsConversationMessage>, hasMoreMessages: Boolean) {
        mChatAdapter?.refresh(messages)
        scrollToBottom()
        chatDetailDialog_sfl_state?.setState(3)
        if (hasMoreMessages) {
            mChatAdapter?.setShowHeader(true)
            chatDetailDialog_ptr_content?.mode = PullToRefreshBase.Mode.PULL_FROM_START
        } else {
            mChatAdapter?.setShowHeader(false)
            chatDetailDialog_ptr_content?.mode = PullToRefreshBase.Mode.DISABLED
        }
    }

    override fun onReceivedScrollToBottomInstructions() {
        scrollToBottom()
    }

    override fun onReceivedAnchorMessageIdAndUnreadCount(anchorMessageId: Int, unreadCount: Int) {
        val layoutManager = mLayoutManager ?: return
        val adapter = mChatAdapter ?: return
        adapter.setAnchorMsgId(anchorMessageId)
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        val visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition + 1
        if (unreadCount > 0 && unreadCount > visibleItemCount) {
            mUnreadCount = unreadCount - visibleItemCount
            chatDetailDialog_tv_unreadHint?.apply {
                text = resources.getString(
                    R.string.private_chat_count_unread,
                    NumberUtil.formatNumber(context, mUnreadCount)
                )
                visibility = View.VISIBLE
            }
        } else {
            chatDetailDialog_tv_unreadHint?.visibility = View.GONE
        }
    }

    override fun onReceivedRequestMoreMessagesFailed() {
        chatDetailDialog_ptr_content?.onRefreshComplete()
        mChatAdapter?.setLoading(false)
    }

    override fun onReceivedMoreMessages(messages: List<AbsConversationMessage>?, hasMoreMessages: Boolean) {
        if (messages != null) {
            val size = messages.size
            if (size > 0) {
                mChatAdapter?.appendHead(messages)
                mLayoutManager?.scrollToPositionWithOffset(if (hasMoreMessages) size else size - 1, -mDipPxConversation.dip2Px(15))
            }
            chatDetailDialog_ptr_content?.onRefreshComplete()
            mChatAdapter?.setLoading(false)
            if (!hasMoreMessages) {
                chatDetailDialog_ptr_content?.mode = PullToRefreshBase.Mode.DISABLED
                mChatAdapter?.setShowHeader(false)
            } else {
                mChatAdapter?.setShowHeader(true)
                chatDetailDialog_ptr_content?.mode = PullToRefreshBase.Mode.PULL_FROM_START
            }
        }
    }

    override fun onReceivedMessageInserted(message: PrivateAbstractMessage, isFromSelf: Boolean) {
        val adapter = mChatAdapter ?: return
        val shouldScrollToBottom = isFromSelf || !isStopped && isLastItemVisibleMoreThanHalf()
        adapter.appendItem(message)
        if (shouldScrollToBottom) {
            scrollToBottom()
        } else {
            chatDetailDialog_tv_newMessageHint?.visibility = View.VISIBLE
        }
    }

    override fun onReceivedMessageStatusUpdated(message: PrivateAbstractMessage) {
        mChatAdapter?.updateItem(message)
    }

    override fun onReceivedMessageDeleted(message: PrivateAbstractMessage) {
        mChatAdapter?.deleteItem(message)
    }

    override fun onReceivedShowGiftAnimation(animation: AbsLottieAnimationEntity) {
        val decorView = dialog?.window?.decorView ?: return
        val activity = activity ?: return
        if (mGiftPopup == null) {
            ChatGiftPopupWindow(activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, animation).apply {
                setOnDismissListener { mGiftPopup = null }
                mGiftPopup = this
                try {
                    showAtLocation(decorView, Gravity.BOTTOM, 0, 0)
                } catch (e: Exception) {
                    mGiftPopup = null
                }
            }
        }
    }

    override fun onReceivedDestroyPopupAndAnimations() {
        mGiftPopup?.dismiss()
    }

    override fun onReceivedAnimationResourceDownloadSucceed() {
        mChatAdapter?.notifyItemRangeChanged(0, mChatAdapter?.itemCount ?: 0)
    }

    override fun onReceivedGiftResourceStatusChanged(messageId: String, mId: String, giftStatus: Int) {
        mChatAdapter?.refreshGiftStatus(messageId, mId, giftStatus)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == 1036) && resultCode == Activity.RESULT_OK && data != null) {
            val mood = data.getParcelableExtraCompat("moodInfo", BaseMoodInfo::class.java)
            val isInvite = data.getBooleanExtra("is_invite ", false)
            mPresenter.sendMoodShareMessage(mood, isInvite)
        }
    }

    override fun onReceivedOPenOpCard(cardInfo: CoupleInviteCardInfo, actionListener: CpInviteCardDialog.IActionListener) {
        val act = activity
        act?.let {
            CpInviteCardDialog.show(act, cardInfo, actionListener)
        }
    }

    override fun onReceivedCloseSoftKeyboardInput() {
        closeSoftKeyboard(chatDetailDialog_et_textInput)
    }

    override fun onReceivedPermissionCheck(runnable: Runnable?) {
        TransPagePermissionActivity.openTransPagePermission(activity, PermissionsTypeV2.MICROPHONE_CHAT_ROOM, object : TransPagePermissionListener() {
            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                if (hasPermissions) {
                    runnable?.let { it.run() }
                }
            }

            override fun onEnumIsNull() {}
        })
    }

    override fun onReceivedIsOnline(isline: Boolean) {
        chatActivity_iv_lineHint?.apply {
            visibility = View.VISIBLE
            if (isline) {
                setBackgroundResource(R.drawable.shape_dot_green_v2)
            } else {
                setBackgroundResource(R.drawable.shape_dot_50b)
            }
        }
    }

    private fun refreshShouldScrollToBottomWhileSomeInputOpened() {
        mShouldScrollToBottomWhileSomeInputOpened = true
        val adapter = mChatAdapter ?: return
        val layoutManager = mLayoutManager ?: return
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        mShouldScrollToBottomWhileSomeInputOpened = lastVisiblePosition == adapter.itemCount - 1
    }

    private fun scrollToBottom() {
        val adapter = mChatAdapter ?: return
        val itemCount = adapter.itemCount
        if (itemCount <= 0) {
            return
        }
        chatDetailDialog_rv_content?.scrollToPosition(itemCount - 1)
        chatDetailDialog_tv_newMessageHint?.visibility = View.GONE
    }

    private fun refreshUnreadCount(unreadCount: Int) {
        mUnreadCount = unreadCount
        if (unreadCount > 0) {
            chatDetailDialog_tv_unreadHint?.apply {
                text = resources.getString(
                    R.string.private_chat_count_unread,
                    NumberUtil.formatNumber(context, mUnreadCount)
                )
                visibility = View.VISIBLE
            }
        } else {
            chatDetailDialog_tv_unreadHint?.visibility = View.GONE
        }
    }

    private fun openTextInput(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_TEXT) {
            refreshShouldScrollToBottomWhileSomeInputOpened()
            replaceFragment(null)
            openSoftKeyboard(et)
            chatDetailDialog_iv_emoji?.setImageResource(R.drawable.public_icn_emoji_main_54)
            isEmojiDrawable = true
            chatDetailDialog_iv_moreInput?.apply {
                rotation = 0f
            }
            mCurrentInputType = INPUT_TYPE_TEXT
        }
    }

    private fun openEmojiInput(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_EMOJI) {
            refreshShouldScrollToBottomWhileSomeInputOpened()
            closeSoftKeyboard(et)
            replaceFragment(buildEmojiFragment())
            chatDetailDialog_iv_emoji?.setImageResource(R.drawable.public_icn_kb_main_54)
            isEmojiDrawable = false
            chatDetailDialog_iv_moreInput?.apply {
                rotation = 0f
            }
            mCurrentInputType = INPUT_TYPE_EMOJI
        }
    }

    private fun openExtraArea(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_EXT) {
            refreshShouldScrollToBottomWhileSomeInputOpened()
            closeSoftKeyboard(et)
            replaceFragment(buildExtraAreaFragment())
            chatDetailDialog_iv_moreInput?.apply {
                rotation = 45f
            }
            mCurrentInputType = INPUT_TYPE_EXT
        }
    }

    private fun closeInput(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_CLOSED) {
            refreshShouldScrollToBottomWhileSomeInputOpened()
            closeSoftKeyboard(et)
            replaceFragment(null)
            chatDetailDialog_iv_emoji?.setImageResource(R.drawable.public_icn_emoji_main_54)
            isEmojiDrawable = true
            chatDetailDialog_iv_moreInput?.apply {
                rotation = 0f
            }
            mCurrentInputType = INPUT_TYPE_CLOSED
        }
    }

    private fun openSoftKeyboard(et: EditText?) {
        changeSoftKeyboardSwitch(true)
        et?.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            requestFocusFromTouch()
        }
        SoftKeyboardUtils.showSoftInput(dialog?.context, et)
    }

    private fun closeSoftKeyboard(et: EditText?) {
        changeSoftKeyboardSwitch(false)
        et?.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            requestFocusFromTouch()
        }
        SoftKeyboardUtils.closeSoftKeyBoard(dialog?.context, et)
    }

    private fun changeSoftKeyboardSwitch(open: Boolean) {
        val window = dialog?.window ?: return
        window.setSoftInputMode(
            (if (open) WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE else WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    private fun isLastItemVisibleMoreThanHalf(): Boolean {
        val layoutManager = mLayoutManager ?: return false
        val recyclerView = chatDetailDialog_rv_content ?: return false
        val adapter = mChatAdapter ?: return false
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        if (lastVisiblePosition == adapter.itemCount - 1) { // last
            val holder = recyclerView.findViewHolderForAdapterPosition(lastVisiblePosition)
            if (holder != null) {
                return (holder.itemView.top < 0) || recyclerView.height - holder.itemView.top > holder.itemView.height / 2f
            }
        }
        return false
    }

    private fun replaceFragment(fragment: Fragment?) {
        val previous = mDisplayingFragment
        try {
            childFragmentManager.beginTransaction().apply {
                if (fragment != null) {
                    replace(R.id.chatDetailDialog_fl_otherInputArea, fragment)
                    mDisplayingFragment = fragment
                } else if (previous != null) {
                    remove(previous)
                    mDisplayingFragment = null
                }
            }.commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }

    private fun buildEmojiFragment(): Fragment {
        var emojiFragment = mEmojiFragment
        if (emojiFragment == null) {
            emojiFragment = V2FaceFragment().apply {
                setOnClickFaceListener(object : IOnClickFaceListener {
                    override fun onBuyVipClicked() {
                        mPresenter.processStickerBuyVipClicked()
                    }

                    override fun onClick(sticker: TextureInfo?, categoryId: Int, vipUseage: Boolean) {
                        if (sticker != null) {
                            mPresenter.sendStickerMessage(sticker, categoryId, vipUseage)
                        }
                    }

                    // Not used
                    override fun onClick(emoji: String?) {}
                })
                setOperationEditText(chatDetailDialog_et_textInput)
                setForm(3)
            }
        }
        return emojiFragment
    }

    private fun buildExtraAreaFragment(): Fragment {
        if (mExtraAreaFragment == null) {
            mExtraAreaFragment = ChatSendExtFragment.newInstance().apply {
                arguments = Bundle().apply {
                    putInt("userId", mUserId)
                }
                setListener(object : ChatSendExtFragment.ChatSendExtFragmentListener {
                    override fun onSendGiftClicked() {
                        // Not used
                    }

                    override fun onShareMoodClicked(mood: BaseMoodInfo, isInvite: Boolean) {
                        mPresenter.sendMoodShareMessage(mood, isInvite)
                    }
                })
            }
        }
        BaseUserConfig.ins().setAnswerUserId(mTargetUserId.toString())
        return mExtraAreaFragment!!
    }
}
