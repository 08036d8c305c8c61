package com.pelnoren.chunk.controller.activity.chat.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputType
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.input.BaseSoftKeyboardInputActivity
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder
import com.pelnoren.chunk.app.config.GroupConfig
import com.pelnoren.chunk.app.im.message.groupchat.AbsGroupChatMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCallMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatCenterBuyVipHintMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatDollMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatGradeChangeMessage
import com.pelnoren.chunk.app.im.message.groupchat.FamilyChatStickerMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatImageMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatNoticeMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyGroupMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareAccompanyMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareArtWorkMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareGrabRoomMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatShareWorksMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTextMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupChatTopBuyVipHintMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemImageMessage
import com.pelnoren.chunk.app.im.message.groupchat.GroupSystemTextMessage
import com.pelnoren.chunk.app.tools.hint.HintAction2
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.widget.IconTextView
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.ChatBottomExtBtnViewHolder
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupAdapter
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyHolder
import com.pelnoren.chunk.controller.activity.chat.group.entity.ChatGroupTextEntity
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.family.FamilyCallRankEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView
import com.pelnoren.party.R

import java.util.ArrayList

import kotlin.jvm.JvmStatic

import pl.droidsonroids.gif.GifDrawable

class GroupChatActivity :
    BaseSoftKeyboardInputActivity<GroupChatContract.IView, GroupChatContract.IPresenter, GroupChatContract.IModel>(),
    GroupChatContract.IView, PrivateChatImmersiveHintDependency, ChatActivityInputCallback {
    /**
     * Set in onStop and cleared in onStart. While stopped, incoming messages never auto-scroll the
     * list.
     */
    private var isActStopped = false
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null

    @Override
    override fun onInitFuture() {
        super.onInitFuture()
        supportStatusBar(true)
        configEmojiInputTypeAreaHeight(DipPxConversion.dip2px(this, 260f))
        configExtInputTypeAreaHeight(DipPxConversion.dip2px(this, 120f))
    }

    private val chatFamilyGroupActivity_itv_titleCount: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.chatFamilyGroupActivity_itv_titleCount)
    }

    private val chatFamilyGroupActivity_rl_title: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_rl_title)
    }

    private val chatFamilyGroupActivity_iv_back: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_iv_back)
    }

    private val chatFamilyGroupActivity_iv_rightAction: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_iv_rightAction)
    }

    private val chatFamilyGroupActivity_itv_title: IconTextView by lazy {
        findViewById<IconTextView>(R.id.chatFamilyGroupActivity_itv_title)
    }

    private val chatFamilyGroupActivity_iv_rightHomeAction: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_iv_rightHomeAction)
    }

    private val chatFamilyGroupActivity_iv_blockHint: ImageView by lazy {
        findViewById<ImageView>(R.id.chatFamilyGroupActivity_iv_blockHint)
    }

    private val chatFamilyGroupActivity_sfl_state: StateFrameLayout by lazy {
        findViewById<StateFrameLayout>(R.id.chatFamilyGroupActivity_sfl_state)
    }

    private val chatFamilyGroupActivity_ptr_content: PullToRefreshRecyclerView by lazy {
        findViewById<PullToRefreshRecyclerView>(R.id.chatFamilyGroupActivity_ptr_content)
    }

    private val chatFamilyGroupActivity_tv_unreadHint: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.chatFamilyGroupActivity_tv_unreadHint)
    }

    private val chatFamilyGroupActivity_tv_atMeHint: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_tv_atMeHint)
    }

    private val chatFamilyGroupActivity_tv_newMessageHint: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_tv_newMessageHint)
    }

    private val chatFamilyGroupActivity_ll_bottomArea: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_ll_bottomArea)
    }

    //输入区域底部扩张区域
    private val bottomExtLayout: View by lazy {
        findViewById<View>(R.id.bottomExtLayout)
    }

    private val chatFamilyGroupActivity_ll_outArea: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_ll_outArea)
    }

    private val chatFamilyGroupActivity_iv_moreInput: ImageView by lazy {
        findViewById<ImageView>(R.id.chatFamilyGroupActivity_iv_moreInput)
    }

    private val chatFamilyGroupActivity_et_textInput: EditText by lazy {
        findViewById<EditText>(R.id.chatFamilyGroupActivity_et_textInput)
    }

    private val chatFamilyGroupActivity_iv_emoji: ImageView by lazy {
        findViewById<ImageView>(R.id.chatFamilyGroupActivity_iv_emoji)
    }

    private val chatFamilyGroupActivity_tv_send: TextView by lazy {
        findViewById<TextView>(R.id.chatFamilyGroupActivity_tv_send)
    }

    private val chatFamilyGroupActivity_tab_title: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_tab_title)
    }

    private val chatFamilyGroupActivity_ll_myLeadersPeak: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_ll_myLeadersPeak)
    }

    private val chatFamilyGroupActivity_ll_myLeadersPeakText: TextView by lazy {
        findViewById<TextView>(R.id.chatFamilyGroupActivity_ll_myLeadersPeakText)
    }

    private val chatFamilyGroupActivity_ll_leadersPeak: View by lazy {
        findViewById<View>(R.id.chatFamilyGroupActivity_ll_leadersPeak)
    }

    private val chatFamilyGroupActivity_ll_leadersPeakTips: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.chatFamilyGroupActivity_ll_leadersPeakTips)
    }

    private val chatFamilyGroupActivity_ll_text: BaseTextView by lazy {
        findViewById<BaseTextView>(R.id.chatFamilyGroupActivity_ll_text)
    }

    private val tvGroupChatNoticeMsg: TextView by lazy {
        findViewById<TextView>(R.id.tvGroupChatNoticeMsg)
    }

    private var mContentLayoutManager: LinearLayoutManager? = null

    private val mContentAdapter: ChatFamilyGroupAdapter by lazy {
        ChatFamilyGroupAdapter(
            chatListEmptyAreaClickListener,
            clickListener,
            longClickListener,
            chatFamilyGroupCallback
        )
    }

    /**
     * -1 until the first unread count arrives.
     */
    private var mUnreadCount = -1L

    private val inputBarHolder: GroupChatActivityInputBarHolder by lazy {
        GroupChatActivityInputBarHolder(
            this,
            chatFamilyGroupActivity_ptr_content.refreshableView,
            chatFamilyGroupActivity_ll_bottomArea,
            chatFamilyGroupActivity_et_textInput,
            chatFamilyGroupActivity_iv_emoji,
            chatFamilyGroupActivity_iv_moreInput,
            chatFamilyGroupActivity_tv_send,
            this
        )
    }

    override fun initViews() {
        setContentView(R.layout.chat_family_activity_group_layout)
        supportTitleView(chatFamilyGroupActivity_rl_title, true)
        chatFamilyGroupActivity_iv_back.setOnClickListener(clickListener)
        chatFamilyGroupActivity_iv_rightAction.setOnClickListener(clickListener)
        chatFamilyGroupActivity_iv_rightHomeAction.setOnClickListener(clickListener)
        chatFamilyGroupActivity_tv_atMeHint.setOnClickListener(clickListener)
        chatFamilyGroupActivity_tv_newMessageHint.setOnClickListener(clickListener)
        chatFamilyGroupActivity_tv_unreadHint.setOnClickListener(clickListener)
        chatFamilyGroupActivity_tab_title.setOnClickListener(clickListener)
        tvGroupChatNoticeMsg.setOnClickListener(clickListener)
        ChatBottomExtBtnViewHolder(
            bottomExtLayout,
            false,
            object : ChatBottomExtBtnViewHolder.IExtBtnClickListener {
                @Override
                override fun pictureClick() {
                    closeSoftKeyboard()
                    mPresenter.requestSendPicture()
                }

                @Override
                override fun cameraClick() {
                    closeSoftKeyboard()
                    mPresenter.requestOpenCamera()
                }

                @Override
                override fun giftClick() {
                    closeSoftKeyboard()
                    mPresenter.openGiftPanel()
                }

                @Override
                override fun shareMood() {
                    closeSoftKeyboard()
                    mPresenter.tryShareMood()
                }
            })
        mContentLayoutManager =
            FixScrollToTopLinearLayoutManager(
                this,
                LinearLayoutManager.VERTICAL,
                false
            )
        val recyclerView = chatFamilyGroupActivity_ptr_content.refreshableView
        if (null != recyclerView) {
            // No extra cached item views, so items coming back into view go through the adapter
            // again.
            recyclerView.setItemViewCacheSize(0)
            recyclerView.setLayoutManager(mContentLayoutManager)
            recyclerView.setFocusable(false)
            recyclerView.setAdapter(mContentAdapter)
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                @Override
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> closeSoftKeyboard()
                        RecyclerView.SCROLL_STATE_IDLE -> if (isLastItemVisibleMoreThanHalf()) {
                            chatFamilyGroupActivity_tv_newMessageHint.setVisibility(View.GONE)
                        }
                        else -> {
                        }
                    }
                }
            })
        }
        chatFamilyGroupActivity_ptr_content.setFixSizeChangedShake(true)
        // Pull-to-refresh stays off until the first page reports more history.
        chatFamilyGroupActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED)
        chatFamilyGroupActivity_ptr_content.setOnRefreshListener(object :
            PullToRefreshBase.OnRefreshListener2<RecyclerView?> {
            @Override
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView?>?) {
                // The loading flag is set before the request, and both the success and failure
                // callbacks clear it.
                mContentAdapter.setLoading(true)
                mPresenter.loadMoreMessages()
            }

            @Override
            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView?>?) {
            }
        })
        // Retry puts the state layout back into state 1 before reloading.
        chatFamilyGroupActivity_sfl_state.resetOnRetryListener {
            chatFamilyGroupActivity_sfl_state.setState(1)
            mPresenter.retryLoadMessages()
        }
        // Multi-line text class for the field. The raw type set next replaces the class flags sent
        // to the keyboard, while the field itself keeps the multi-line layout.
        chatFamilyGroupActivity_et_textInput.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        chatFamilyGroupActivity_et_textInput.setRawInputType(InputType.TYPE_CLASS_TEXT)
        inputBarHolder.init()
    }

    private val chatListEmptyAreaClickListener: View.OnClickListener =
        object : OnBaseClickListener() {
            @Override
            override fun onBaseClick(v: View?) {
                closeSoftKeyboard()
            }
        }

    private val clickListener: View.OnClickListener = object : OnBaseClickListener() {
        @Override
        override fun onBaseClick(v: View?) {
            if (chatFamilyGroupActivity_iv_back == v) {
                finish()
            } else if (chatFamilyGroupActivity_iv_rightAction == v) {
                closeSoftKeyboardInput()
                mPresenter.processMoreClicked()
            } else if (chatFamilyGroupActivity_tab_title == v || chatFamilyGroupActivity_iv_rightHomeAction == v) {
                closeSoftKeyboardInput()
                mPresenter.openFamilyHomeActivity()
            } else if (chatFamilyGroupActivity_tv_atMeHint == v) {
                mPresenter.processAtMeClicked()
            } else if (chatFamilyGroupActivity_tv_newMessageHint == v) {
                onReceivedScrollToBottomInstructions(true)
            } else if (chatFamilyGroupActivity_tv_unreadHint == v) {
                scrollToPosition(
                    mContentAdapter.provideFirstUnreadItemPosition(),
                    false,
                    true
                )
                // INVISIBLE rather than GONE, so the layout around the hint does not shift after
                // the jump.
                v.visibility = View.INVISIBLE
            } else if (tvGroupChatNoticeMsg == v) {
                mPresenter.openGroupNoticePreviewActivity()
            } else if (v != null) {
                when (v.id) {
                    R.id.chatFamilyCallHolder_clap -> {
                        val tag = v.tag
                        if (tag is FamilyChatCallMessage) {
                            mPresenter.provideClapRandomText(tag)
                        }
                    }
                    R.id.chatFamily_pendantAvatarView -> {
                        val tag = v.tag
                        if (tag is AbsGroupChatMessage) {
                            val user = tag.sender
                            if (user != null) {
                                closeSoftKeyboard()
                                mPresenter.processUserClicked(user)
                            }
                        }
                    }
                    R.id.chatFamilyCallRewardHolder_Rank1Root, R.id.chatFamilyCallRewardHolder_Rank2Root, R.id.chatFamilyCallRewardHolder_Rank3Root -> {
                        val tag = v.tag
                        if (tag is FamilyCallRankEntity) {
                            mPresenter.processFamilyCallRankUserClicked(tag)
                        }
                    }
                    R.id.chatFamily_itemContentRoot -> {
                        when (val tag = v.tag) {
                            is GroupChatTextMessage -> {
                                val link = tag.link
                                link?.let { mPresenter.openWebIntent(it) }
                            }
                            is FamilyChatDollMessage -> {
                                val link = tag.link
                                link?.let { mPresenter.openWebIntent(it) }
                            }
                            is GroupChatShareGrabRoomMessage -> {
                                mPresenter.openGrabImageShare(tag)
                            }
                            is GroupChatShareAccompanyGroupMessage -> {
                                mPresenter.openAccompanyGroupDetailActivity(tag)
                            }
                            is GroupChatShareAccompanyMessage -> {
                                mPresenter.moodAccompanyDetailActivity2(tag)
                            }
                            is GroupChatShareWorksMessage -> {
                                val feedId = tag.feedId
                                feedId?.let { mPresenter.openMoodDetailV2Activity(it, tag.isChorusInvite) }
                            }
                            is GroupChatImageMessage -> {
                                val simpleImageProvider =
                                    SimpleImageProviderDefaultImpl(tag.getUrl(), v)
                                SimpleImageLookUpActivity.open(
                                    this@GroupChatActivity,
                                    simpleImageProvider,
                                    true
                                )
                            }
                            is GroupChatTopBuyVipHintMessage,
                            is FamilyChatCenterBuyVipHintMessage,-> {
                                mPresenter.buyVip()
                            }
                            is FamilyChatGradeChangeMessage -> {
                                val link = tag.link
                                link?.let { mPresenter.openWebIntent(it) }
                            }
                            is FamilyChatStickerMessage -> {
                                // Only a GIF sticker that has stopped is replayed. Stopping and
                                // rewinding first restarts it from frame 0, and a tap on a playing
                                // GIF does nothing.
                                val drawable = v.findViewById<ImageView>(R.id.chatFamilyStickerHolder_msgContent).drawable
                                if (drawable is GifDrawable) {
                                    if (!drawable.isPlaying) {
                                        drawable.stop()
                                        drawable.seekTo(0)
                                        drawable.start()
                                    }
                                }
                            }
                            is GroupChatNoticeMessage -> {
                                mPresenter.openGroupNoticePreviewActivity()
                            }
                            is GroupSystemTextMessage -> {
                                val link = tag.link
                                link?.let { mPresenter.openWebIntent(it) }
                            }
                            is GroupSystemImageMessage -> {
                                val link = tag.link
                                link?.let { mPresenter.openWebIntent(it) }
                            }
                            is GroupChatShareArtWorkMessage -> {
                                mPresenter.openArtWorkDetail(tag)
                            }
                        }
                    }
                    R.id.chatFamilyTextHolder_iv_sendFailed -> {
                        val tag = v.tag
                        if (tag is AbsGroupChatMessage) {
                            // Resend is offered only for messages in status 4.
                            if (tag.status == 4) {
                                closeSoftKeyboard()
                                mPresenter.provideResendMessage(tag)
                            }
                        }
                    }
                    R.id.familyChatLoadMoreHeaderHolder_ll_pullDownLoadMore -> {
                        // Pull-to-refresh is turned off while the tapped load runs. The response
                        // sets the mode again.
                        chatFamilyGroupActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED)
                        mContentAdapter.setLoading(true)
                        mPresenter.loadMoreMessages()
                    }
                }
            }
        }
    }

    /**
     * Always returns true, so a long press never also fires the click.
     */
    private val longClickListener: View.OnLongClickListener = object : View.OnLongClickListener {
        @Override
        override fun onLongClick(v: View?): Boolean {
            if (v == null) {
                return true
            }
            val id = v.id
            if (id == R.id.chatFamily_itemContentRoot) {
                val itemData = v.tag
                // Row views carry the bound holder under tag_0. The menu lists only the actions
                // that holder allows, with copy placed before delete.
                val holderObj = v.getTag(R.id.tag_0)
                if (itemData is AbsGroupChatMessage && holderObj is ChatFamilyHolder) {
                    val holder = holderObj
                    val canDelete = holder.hasDeleteItem()
                    val canCopy = holder.hasCopyItem()
                    if (canDelete || canCopy) {
                        val resources = resources
                        val deleteConfig = OperatorConfig.DesignV100Bottom<Void>(
                            resources.getString(R.string.private_chat_detail_option_item_delete),
                            null
                        ).setAction(
                            HintAction2 {
                                mPresenter.provideDeleteDialogNotify(itemData)
                            }
                        )
                        val copyConfig = OperatorConfig.DesignV100Bottom<Void>(
                            resources.getString(R.string.private_chat_detail_option_item_copy),
                            null
                        ).setAction(
                            HintAction2 {
                                mPresenter.provideCopyDialogNotify(itemData)
                            }
                        )
                        val oper = OperatorTable.make(
                            OperatorConfig.Type.DesignV100Bottom,
                            this@GroupChatActivity as Activity
                        )
                        if (canCopy) {
                            oper.addItem(copyConfig)
                        }
                        if (canDelete) {
                            oper.addItem(deleteConfig)
                        }
                        oper.setStyle(2).show()
                        closeSoftKeyboard()
                    }
                }
            } else if (id == R.id.chatFamily_pendantAvatarView) {
                val itemData = v.tag
                val flagTag = v.getTag(R.id.tag_0)
                // Avatars carry a Boolean under tag_0, and only false allows the @-mention long
                // press.
                if (itemData is AbsGroupChatMessage && flagTag is Boolean) {
                    val flag = flagTag
                    if (!flag) {
                        mPresenter.provideAtLongClick(itemData.sender)
                        // Stops the parent from taking the touch, so this gesture is not turned
                        // into a scroll.
                        v.parent.requestDisallowInterceptTouchEvent(true)
                    }
                }
            }
            return true
        }
    }

    private val chatFamilyGroupCallback: ChatFamilyGroupCallback = object : ChatFamilyGroupCallback {
        @Override
        override fun onMessageAttachedToWindow(
            chatMessage: AbsGroupChatMessage,
            adapterPosition: Int,
            itemCount: Int
        ) {
            mPresenter.processMessageDisplayed(chatMessage, adapterPosition, itemCount)
            //如果到最底部，消除新消息提示
            if (adapterPosition == itemCount - 1) {
                chatFamilyGroupActivity_tv_newMessageHint.setVisibility(View.GONE)
            }
        }

        @Override
        override fun onMessageWillScrollOver(chatMessage: AbsGroupChatMessage) {
            mPresenter.processMessageWillScrollOver(chatMessage)
        }

        @Override
        override fun onSay(user: BaseUserEntity) {
            mPresenter.onSay(user)
        }

        @Override
        override fun onUserPanelDialog(user: BaseUserEntity?) {
            user?.let { mPresenter.processUserClicked(it) }
        }

        @Override
        override fun onWelcome(user: BaseUserEntity) {
            mPresenter.onWelcome(user)
        }

        @Override
        override fun queryMessageIsSending(chatMessage: AbsGroupChatMessage): Boolean {
            return mPresenter.queryMessageIsSending(chatMessage)
        }

        @Override
        override fun queryMemberInfo(
            userId: Int,
            message: AbsGroupChatMessage?
        ): GroupUserEntity? {
            return mPresenter.queryMemberInfo(userId, message)
        }

        @Override
        override fun openWebIntent(value: String?) {
            value?.let { mPresenter.openWebIntent(it) }
        }

        @Override
        @GroupConfig.GroupType
        override fun getGroupType(): Int {
            return mPresenter.getGroupType()
        }
    }

    override fun providePresenter(): GroupChatContract.IPresenter {
        val presenter = GroupChatPresenter()
        // Registered in providePresenter, which is called while the activity is being created.
        // Registering a result launcher after the activity has started throws.
        mActivityResultLauncher =
            registerForActivityResult<Array<String>, Map<String, Boolean>>(
                ActivityResultContracts.RequestMultiplePermissions(),
                presenter.onProvideActivityResultCallback()
            )
        return presenter
    }

    override fun provideModel(): GroupChatContract.IModel {
        return GroupChatModel()
    }

    override fun provideSoftKeyboardInputBarHolder(): SoftKeyboardInputBarHolder {
        return inputBarHolder
    }

    @Override
    override fun shouldShowImmersiveHint(group: AbsChatGroupEntity): Boolean {
        return mPresenter.shouldShowImmersiveHint(group)
    }

    @Override
    override fun shouldShowImmersiveHint(user: BaseUserEntity): Boolean {
        return true
    }

    fun processStickerBuyVipClicked() {
        mPresenter.processStickerBuyVipClicked()
    }

    fun sendStickerMessage(
        stickerInfo: TextureInfo,
        categoryId: Int,
        canSendMessage: Boolean
    ) {
        mPresenter.sendStickerMessage(stickerInfo, categoryId, canSendMessage)
    }

    @Override
    override fun saveTextWithoutNotifyView(rawText: CharSequence) {
        mPresenter.saveTextWithoutNotifyView(rawText)
    }

    fun closeSoftKeyboard() {
        super.closeSoftKeyboardInput()
    }

    fun sendSavedText() {
        mPresenter.sendSavedText()
    }

    fun sendMoodShareMessage(
        feedId: String,
        pictureUrl: String,
        isChorusInvite: Boolean,
        artist: BaseUserEntity
    ) {
        mPresenter.sendMoodShareMessage(feedId, pictureUrl, isChorusInvite, artist)
    }

    @Override
    override fun openSoftKeyboard(viewHeight: Int, preType: Int) {
        super.openSoftKeyboardInput(viewHeight, preType)
    }

    @Override
    override fun onProvideActivityResultLauncher(): ActivityResultLauncher<Array<String>>? {
        return mActivityResultLauncher
    }

    @Override
    override fun onReceivedFamilyState(inFamily: Boolean) {
        if (inFamily) {
            chatFamilyGroupActivity_ll_bottomArea.setVisibility(View.VISIBLE)
            bottomExtLayout.setVisibility(View.VISIBLE)
            chatFamilyGroupActivity_ll_outArea.setVisibility(View.GONE)
        } else {
            onReceivedFamilyNoExists()
        }
    }

    @Override
    override fun onReceivedSavedTextChanged(text: String) {
        val field = chatFamilyGroupActivity_et_textInput
        field.setText(text)
        field.setSelection(field.length())
    }

    @Override
    override fun provideInputText(): EditText? {
        return chatFamilyGroupActivity_et_textInput
    }

    @Override
    override fun onReceivedMessageInserted(message: AbsGroupChatMessage, send: Boolean) {
        // Decided before appending. After the append the new item becomes the last one, and it has
        // not been laid out yet, so the check would fail. Own sends always scroll. Incoming
        // messages scroll only while the activity is started and the user is already near the
        // bottom.
        val needScrollToBottom = send || !isActStopped && isLastItemVisibleMoreThanHalf()
        mContentAdapter.appendItem(message)
        if (needScrollToBottom) {
            onReceivedScrollToBottomInstructions(true)
        } else if (message.showChatDetails()) {
            chatFamilyGroupActivity_tv_newMessageHint.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Counts the last item as seen when it is the final adapter item and more than half of its
     * height lies inside the list. A top above zero also counts, since then the item is taller
     * than the view and fills it.
     */
    override fun isLastItemVisibleMoreThanHalf(): Boolean {
        if (null != mContentLayoutManager) {
            val recyclerView = chatFamilyGroupActivity_ptr_content.refreshableView
            if (null != recyclerView) {
                val lastPosition: Int = mContentLayoutManager!!.findLastVisibleItemPosition()
                if (lastPosition == mContentAdapter.getItemCount() - 1) {
                    val holder = recyclerView.findViewHolderForAdapterPosition(lastPosition)
                    // For example, a list 1000 px high with a last item 200 px high at top 850
                    // shows 150 px of it, which is more than 100, so this returns true. At top 950
                    // only 50 px shows, so it returns false.
                    if (null != holder && (holder.itemView.top < 0
                                || recyclerView.getHeight() - holder.itemView.top > holder.itemView.height / 2f)
                    ) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Rebinds only the sender views of visible rows. Off-screen rows are left alone here and are
     * rebound when they scroll in.
     */
    @Override
    override fun onReceivedGroupMembersUpdated() {
        val layoutManager = mContentLayoutManager
        if (null != layoutManager) {
            val start: Int = layoutManager.findFirstVisibleItemPosition()
            // Exclusive upper bound for the range below. If no item is visible, start is -1 and
            // the loop is skipped.
            val end: Int = layoutManager.findLastVisibleItemPosition() + 1
            if (start >= 0 && end >= 0) {
                val recyclerView = chatFamilyGroupActivity_ptr_content.refreshableView
                if (null != recyclerView) {
                    for (position in start until end) {
                        val holder =
                            recyclerView.findViewHolderForAdapterPosition(position)
                        if (holder is ChatFamilyHolder) {
                            holder.updateSender()
                        }
                    }
                }
            }
        }
    }

    @Override
    override fun onInputBarHolderIsEnabled(enabled: Boolean) {
        inputBarHolder.setEnabled(enabled)
    }

    @Override
    override fun onReceivedHomeViewDisplay(show: Boolean) {
        if (show) {
            chatFamilyGroupActivity_iv_rightHomeAction.setVisibility(View.VISIBLE)
        } else {
            chatFamilyGroupActivity_iv_rightHomeAction.setVisibility(View.INVISIBLE)
        }
        chatFamilyGroupActivity_tab_title.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_sfl_state.setVisibility(View.VISIBLE)
    }

    @Override
    override fun onReceivedGroupGoneAllState() {
        chatFamilyGroupActivity_ll_bottomArea.setVisibility(View.GONE)
        bottomExtLayout.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_leadersPeak.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_myLeadersPeak.setVisibility(View.GONE)
        chatFamilyGroupActivity_iv_rightAction.setVisibility(View.VISIBLE)
        closeSoftKeyboardInput()
    }

    @Override
    override fun onRequestStateKicked() {
        chatFamilyGroupActivity_ll_bottomArea.setVisibility(View.GONE)
        bottomExtLayout.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_leadersPeak.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_myLeadersPeak.setVisibility(View.GONE)
        chatFamilyGroupActivity_iv_rightAction.setVisibility(View.GONE)
        closeSoftKeyboardInput()
    }

    /**
     * Returns false on an empty list or without a layout manager. Otherwise it scans only the
     * visible positions for a notice message with the same edit time and editor.
     */
    @Override
    override fun isNoticeInVisibleArea(drawNotice: ChatGroupNoticeInfo): Boolean {
        if (mContentAdapter.getItemCount() < 1) {
            return false
        }
        val layoutManager = mContentLayoutManager ?: return false
        val start: Int = layoutManager.findFirstVisibleItemPosition()
        // If nothing is visible, both find calls return -1, so count is -1 - (-1) + 1 = 1 and
        // getItem(-1) is still queried.
        val count: Int = layoutManager.findLastVisibleItemPosition() - start + 1
        for (i in 0 until count) {
            val item = mContentAdapter.getItem(start + i)
            if (item is GroupChatNoticeMessage) {
                if (item.editTime == drawNotice.editTime && item.sender?.userId == drawNotice.editorUser?.userId) {
                    return true
                }
            }
        }
        return false
    }

    @Override
    override fun onReceivedGroupBan() {
        chatFamilyGroupActivity_iv_rightAction.setVisibility(View.INVISIBLE)
        chatFamilyGroupActivity_iv_rightHomeAction.setVisibility(View.INVISIBLE)
        chatFamilyGroupActivity_tab_title.setVisibility(View.INVISIBLE)
        chatFamilyGroupActivity_sfl_state.setVisibility(View.INVISIBLE)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.INVISIBLE)
        chatFamilyGroupActivity_ll_leadersPeak.setVisibility(View.INVISIBLE)
        chatFamilyGroupActivity_ll_myLeadersPeak.setVisibility(View.INVISIBLE)
    }

    @Override
    override fun onReceivedGroupDisbanded() {
        chatFamilyGroupActivity_ll_text.setText(R.string.group_disbanded_tips)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_iv_rightAction.setVisibility(View.GONE)
    }

    @Override
    override fun onReceivedGroupMuteAll(muteAll: Boolean) {
        if (muteAll) {
            chatFamilyGroupActivity_ll_leadersPeakTips
                .setText(R.string.chat_group_family_leaders_speak)
        } else {
            chatFamilyGroupActivity_ll_leadersPeakTips
                .setText(R.string.chat_group_vip_leaders_speak)
        }
        chatFamilyGroupActivity_ll_leadersPeak.setVisibility(View.VISIBLE)
    }

    @Override
    override fun onReceivedGroupUnMuteAll() {
        chatFamilyGroupActivity_ll_leadersPeak.setVisibility(View.GONE)
    }

    /**
     * The notice banner overlaps the top of the list. The list gets top padding equal to the
     * banner height, and the unread hint is moved down by the same amount.
     */
    @Override
    override fun showTopNoticeTips(show: Boolean) {
        val tipsObj = tvGroupChatNoticeMsg
        if (show) {
            if (tipsObj.getHeight() > 0) {
                val recyclerView = chatFamilyGroupActivity_ptr_content.refreshableView
                recyclerView?.setPadding(0, tipsObj.getHeight(), 0, 0)
                chatFamilyGroupActivity_tv_unreadHint.setTranslationY(tipsObj.getHeight().toFloat())
            } else {
                tipsObj.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    @Override
                    override fun onGlobalLayout() {
                        if (tvGroupChatNoticeMsg.getHeight() > 0) {
                            tvGroupChatNoticeMsg.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                            // The banner may have been hidden again before layout finished. In
                            // that case the padding is skipped.
                            if (tvGroupChatNoticeMsg.getVisibility() == View.VISIBLE) {
                                val recyclerView = chatFamilyGroupActivity_ptr_content.refreshableView
                                if (null != recyclerView) {
                                    recyclerView
                                        .setPadding(0, tvGroupChatNoticeMsg.getHeight(), 0, 0)
                                }
                                chatFamilyGroupActivity_tv_unreadHint
                                    .setTranslationY(
                                        tvGroupChatNoticeMsg.getHeight()
                                            .toFloat()
                                    )
                            }
                        }
                    }
                })
            }
        } else {
            chatFamilyGroupActivity_ptr_content.getRefreshableView()
                .setPadding(0, 0, 0, 0)
            chatFamilyGroupActivity_tv_unreadHint.setTranslationY(0f)
        }
        // INVISIBLE rather than GONE keeps the measured height, so a later show can apply the
        // padding right away.
        tipsObj.setVisibility(if (show) View.VISIBLE else View.INVISIBLE)
    }

    @Override
    override fun setNoticeContent(noticeContent: String?) {
        tvGroupChatNoticeMsg.setText(noticeContent)
    }

    @Override
    override fun onReceivedUnmuteMember() {
        chatFamilyGroupActivity_ll_myLeadersPeak.setVisibility(View.GONE)
    }

    @Override
    override fun onReceivedMuteMember() {
        chatFamilyGroupActivity_ll_myLeadersPeakText.setText("")
        chatFamilyGroupActivity_ll_myLeadersPeak.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_iv_blockHint.setVisibility(View.VISIBLE)
    }

    @Override
    override fun onReceivedMuteUpdateTime(remainderTime: String) {
        chatFamilyGroupActivity_ll_myLeadersPeakText.text =
            getString(R.string.group_remainder_time_tips, remainderTime)
    }

    @Override
    override fun onReceivedGroupInput() {
        chatFamilyGroupActivity_ll_bottomArea.setVisibility(View.VISIBLE)
        bottomExtLayout.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_leadersPeak.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_myLeadersPeak.setVisibility(View.GONE)
        inputBarHolder.setEnabled(true)
        chatFamilyGroupActivity_tab_title.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_sfl_state.setVisibility(View.VISIBLE)
    }

    @Override
    override fun onReceivedFamilyInformation(groupId: String, name: String, count: Int) {
        chatFamilyGroupActivity_itv_title.setText(name, false)
        // The member count is hidden when the family no longer exists or the count is 0.
        if (mPresenter.hasFamilyNotExist() || count == 0) {
            chatFamilyGroupActivity_itv_titleCount.setVisibility(View.GONE)
        } else {
            chatFamilyGroupActivity_itv_titleCount.setVisibility(View.VISIBLE)
            chatFamilyGroupActivity_itv_titleCount.text =
                getString(R.string.family_activity_numbers, count)
        }
    }

    @Override
    override fun onFamilyMemberInformationUpdated(user: GroupUserEntity) {
        val recyclerView = chatFamilyGroupActivity_ptr_content.refreshableView
        if (null != recyclerView) {
            mContentAdapter.onFamilyMemberInformationUpdated(user, recyclerView)
        }
    }

    @Override
    override fun onRequestStateFailed() {
        chatFamilyGroupActivity_sfl_state.setState(2)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.VISIBLE)
        inputBarHolder.setEnabled(false)
    }

    @Override
    override fun onRequestStateConversationFailed() {
        chatFamilyGroupActivity_sfl_state.setState(2)
        chatFamilyGroupActivity_ll_bottomArea.setVisibility(View.GONE)
        bottomExtLayout.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_leadersPeak.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_myLeadersPeak.setVisibility(View.GONE)
        inputBarHolder.setEnabled(false)
    }

    @Override
    override fun onReceivedMessageUpdated(message: AbsGroupChatMessage) {
        mContentAdapter.onReceivedMessageUpdated(message)
    }

    @Override
    override fun onReceivedMessageDeleted(success: Boolean, msg: AbsGroupChatMessage) {
        mContentAdapter.onReceivedMessageDeleted(msg)
    }

    @Override
    override fun onQueryAtUser(): ArrayList<AtUserEntity> {
        return mPresenter.onQueryAtUser()
    }

    @Override
    override fun addAtUser(atUserEntity: BaseUserEntity) {
        mPresenter.addAtUser(atUserEntity)
    }

    @Override
    override fun atUserAll() {
        mPresenter.atUserAll()
    }

    @Override
    override fun setAtStartIndex(index: Int) {
        mPresenter.setAtStartIndex(index)
    }

    @Override
    override fun provideFamilyEntity(): AbsChatGroupEntity? {
        return mPresenter.provideFamilyEntity()
    }

    @Override
    override fun onReceivedRequestMessagesFailed() {
        chatFamilyGroupActivity_sfl_state.setState(2)
    }

    @Override
    override fun onReceivedMessages(
        messages: ArrayList<AbsGroupChatMessage>?,
        hasMoreMessages: Boolean,
        hasExitFamily: Boolean
    ) {
        // Loads the first page and always jumps to the newest message without animation. Input is
        // enabled only when the user has not left the family.
        mContentAdapter.onReceivedMessageInserted(messages)
        if (hasMoreMessages) {
            mContentAdapter.setShowHeader(true)
            chatFamilyGroupActivity_ptr_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
        } else {
            mContentAdapter.setShowHeader(false)
            chatFamilyGroupActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED)
        }
        onReceivedScrollToBottomInstructions(false)
        chatFamilyGroupActivity_sfl_state.setState(3)
        if (!hasExitFamily) {
            inputBarHolder.setEnabled(true)
        }
    }

    @Override
    override fun onReceivedFamilyNoExists() {
        chatFamilyGroupActivity_itv_titleCount.setVisibility(View.GONE)
        chatFamilyGroupActivity_ll_outArea.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_ll_bottomArea.setVisibility(View.GONE)
        bottomExtLayout.setVisibility(View.VISIBLE)
        chatFamilyGroupActivity_iv_blockHint.setVisibility(View.GONE)
        chatFamilyGroupActivity_iv_rightAction.setVisibility(View.GONE)
        inputBarHolder.setEnabled(false)
        closeSoftKeyboard()
    }

    @Override
    override fun onReceivedAtMeChange(hasGone: Boolean) {
        if (hasGone) {
            chatFamilyGroupActivity_tv_atMeHint.setVisibility(View.GONE)
        } else {
            chatFamilyGroupActivity_tv_atMeHint.setVisibility(View.VISIBLE)
        }
    }

    @Override
    override fun onReceivedScrollToMessage(highlight: Boolean, scrollTo: Long) {
        scrollToPosition(
            mContentAdapter.findMessagePosition(scrollTo),
            highlight,
            true
        )
    }

    @Override
    override fun onReceivedOpenTextInputInstructions() {
        openSoftKeyboardInput(1, 1)
    }

    /**
     * Uses the layout manager's item count, which includes any load-more header. An empty list
     * does nothing, and the new-message hint is left as it is.
     */
    @Override
    override fun onReceivedScrollToBottomInstructions(smooth: Boolean) {
        val itemCount = if (null != mContentLayoutManager) mContentLayoutManager!!.itemCount else 0
        if (itemCount >= 1) {
            scrollToPosition(itemCount - 1, false, smooth)
            chatFamilyGroupActivity_tv_newMessageHint.setVisibility(View.GONE)
        }
    }

    /**
     * Counts above 99 show a capped label string instead of the number.
     */
    @Override
    override fun onReceivedUnreadCountChanged(count: Long) {
        mUnreadCount = count
        if (count > 0) {
            chatFamilyGroupActivity_tv_unreadHint.setVisibility(View.VISIBLE)
            // mUnreadCount starts at -1, which this method treats the same as zero.
            if (mUnreadCount > 99) {
                chatFamilyGroupActivity_tv_unreadHint
                    .setText(
                        getString(
                            R.string.private_chat_count_unread,
                            getString(R.string.claw_doll_room_member_max)
                        )
                    )
            } else {
                chatFamilyGroupActivity_tv_unreadHint.setText(
                    getString(
                        R.string.private_chat_count_unread,
                        NumberUtil.formatNumber(
                            chatFamilyGroupActivity_tv_unreadHint.context,
                            mUnreadCount
                        )
                    )
                )
            }
            // Relayout after 300 ms, likely so the hint is measured again with its new text.
            chatFamilyGroupActivity_tv_unreadHint.postDelayed({
                chatFamilyGroupActivity_tv_unreadHint.requestLayout()
            }, 300)
        } else {
            chatFamilyGroupActivity_tv_unreadHint.setVisibility(View.GONE)
        }
    }

    override fun onStart() {
        super.onStart()
        isActStopped = false
    }

    override fun onStop() {
        super.onStop()
        isActStopped = true
    }

    @Override
    override fun onReceivedDisturbStateChange(isDisturb: Boolean) {
        if (isDisturb) {
            chatFamilyGroupActivity_iv_blockHint
                .setImageResource(R.drawable.public_icn_noinform_20b_36)
            chatFamilyGroupActivity_iv_blockHint.setVisibility(View.VISIBLE)
        } else {
            chatFamilyGroupActivity_iv_blockHint.setVisibility(View.GONE)
        }
    }

    @Override
    override fun onReceivedDisturbUserStatusUpdated(type: Int) {
        // Type 1 shows the forbid icon, type 3 shows the no-notify icon, and every other type
        // hides the hint.
        if (type == 1 || type == 3) {
            chatFamilyGroupActivity_iv_blockHint.setVisibility(View.VISIBLE)
            if (type == 3) {
                chatFamilyGroupActivity_iv_blockHint
                    .setImageResource(R.drawable.public_icn_noinform_20b_36)
            } else {
                chatFamilyGroupActivity_iv_blockHint
                    .setImageResource(R.drawable.public_icn_forbid_20b_36)
            }
        } else {
            chatFamilyGroupActivity_iv_blockHint.setVisibility(View.GONE)
        }
    }

    @Override
    override fun getInputText(): String? {
        return chatFamilyGroupActivity_et_textInput?.text?.toString()
    }

    /**
     * Older messages are prepended. The list is then positioned so the item that was on top before
     * the load stays near the top, 15 dp above the edge.
     */
    @Override
    override fun onReceivedMoreMessages(messages: ArrayList<AbsGroupChatMessage>, hasMore: Boolean) {
        val itemCount = messages.size
        // An empty page still ends the refresh and updates the header and pull mode below, so
        // pulling cannot stay stuck in the loading state.
        if (itemCount > 0) {
            mContentAdapter.appendHead(messages)
            if (null != mContentLayoutManager) {
                mContentLayoutManager!!.scrollToPositionWithOffset(
                    if (!hasMore) itemCount - 1 else itemCount,
                    -DipPxConversion.dip2px(this, 15f)
                )
            }
        }
        chatFamilyGroupActivity_ptr_content.onRefreshComplete()
        mContentAdapter.setLoading(false)
        if (hasMore) {
            mContentAdapter.setShowHeader(true)
            chatFamilyGroupActivity_ptr_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
        } else {
            chatFamilyGroupActivity_ptr_content.setMode(PullToRefreshBase.Mode.DISABLED)
            mContentAdapter.setShowHeader(false)
        }
    }

    @Override
    override fun onReceivedRequestMoreMessagesFailed() {
        chatFamilyGroupActivity_ptr_content.onRefreshComplete()
        mContentAdapter.setLoading(false)
        chatFamilyGroupActivity_ptr_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
    }


    /**
     * Scrolls the list to an adapter position; negative positions (for example a message that was
     * not found) are ignored. When smooth, the adapter is told about every item between the
     * visible window and the target before the jump, so items skipped over are still reported as
     * passed.
     */
    private fun scrollToPosition(toPosition: Int, highlight: Boolean, smooth: Boolean) {
        if (toPosition >= 0) {
            val layoutManager = mContentLayoutManager
            if (null != layoutManager) {
                if (smooth) {
                    val firstPosition: Int = layoutManager.findFirstVisibleItemPosition()
                    val lastPosition: Int = layoutManager.findLastVisibleItemPosition()
                    // Target above the window: report the range from the target down to the last
                    // visible item. For example, visible 20..30 and target 5 reports 5..30.
                    if (toPosition < firstPosition) {
                        mContentAdapter.callWillScrollOver(toPosition, lastPosition)
                    } else if (toPosition > lastPosition) {
                        mContentAdapter.callWillScrollOver(firstPosition, toPosition)
                    }
                }
                if (highlight) {
                    mContentAdapter.highlightPosition = toPosition
                }
                // The jump itself is never animated. The smooth flag only controls whether the
                // skipped range is reported.
                layoutManager.scrollToPosition(toPosition)
            }
        }
    }

    companion object {
        /**
         * 打开群聊
         * @param context Context
         * @param groupId String
         * @param type GroupType
         * @param familySeq Long
         * @param initialText ChatGroupTextEntity
         */
        @JvmStatic
        fun openGroupActivity(
            context: Context?,
            groupId: String?,
            @GroupConfig.GroupType type: Int,
            familySeq: Long,
            initialText: ChatGroupTextEntity?
        ) {
            // A null context or an empty group id does nothing.
            if (null != context && !groupId.isNullOrEmpty()) {
                val intent =
                    createGroupActIntent(context, groupId, type, familySeq, initialText)
                intent?.let {
                    context.startActivity(intent)
                }
            }
        }

        @JvmStatic
        fun createGroupActIntent(
            context: Context,
            groupId: String?,
            @GroupConfig.GroupType type: Int,
            familySeq: Long,
            initialText: ChatGroupTextEntity?
        ): Intent? {
            // Returns null for an empty group id, and callers must handle the null.
            if (groupId.isNullOrEmpty()) {
                return null
            }
            val intent = Intent(context, GroupChatActivity::class.java)
            intent.putExtra("family_seq", familySeq)
            if (null != initialText) {
                intent.putExtra("input_text", initialText)
            }
            // Launches through this path set group_tips to false. The name/cover launcher below
            // sets it to true and sends a family_seq of 0.
            intent.putExtra("group_tips", false)
            intent.putExtra("group_id", groupId)
            intent.putExtra("group_type", type)
            return intent
        }

        /**
         * 打开群聊
         * @param context Context
         * @param groupId String
         * @param type GroupType
         * @param name String
         * @param cover String?
         */
        @JvmStatic
        fun openGroupActivity(
            context: Context?,
            groupId: String?,
            @GroupConfig.GroupType type: Int,
            name: String?,
            cover: String?
        ) {
            if (null != context && !groupId.isNullOrEmpty()) {
                val intent = Intent(context, GroupChatActivity::class.java)
                intent.putExtra("family_seq", 0L)
                intent.putExtra("group_tips", true)
                intent.putExtra("group_id", groupId)
                intent.putExtra("group_type", type)
                intent.putExtra("group_cover", cover)
                intent.putExtra("group_name", name)
                context.startActivity(intent)
            }
        }
    }
}
