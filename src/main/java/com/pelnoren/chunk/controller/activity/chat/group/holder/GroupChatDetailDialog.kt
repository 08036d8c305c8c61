package com.pelnoren.chunk.controller.activity.chat.group.holder

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPDialogFragmentBizarreTypeDialog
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
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.hint.operator.OperatorConfig
import com.pelnoren.chunk.app.tools.hint.operator.OperatorTable
import com.pelnoren.chunk.app.utils.DipPxConversionCache
import com.pelnoren.chunk.app.utils.NumberUtil
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.IconTextView
import com.pelnoren.chunk.app.widget.StateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.ChatBottomExtBtnViewHolder
import com.pelnoren.chunk.controller.activity.chat.fragment.GroupChatSendExtFragment
import com.pelnoren.chunk.controller.activity.chat.ai.dialog.ChatDialogInstanceHolder
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatContract
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatModel
import com.pelnoren.chunk.controller.activity.chat.group.GroupChatPresenter
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupAdapter
import com.pelnoren.chunk.controller.activity.chat.group.adapter.ChatFamilyGroupCallback
import com.pelnoren.chunk.controller.activity.chat.group.adapter.holder.ChatFamilyHolder
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyAtPanel
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatFamilyGroupAtActivity
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatGroupAtActivity
import com.pelnoren.chunk.controller.activity.chat.group.at.ChatGroupAtPanelCallback
import com.pelnoren.chunk.controller.activity.chat.group.at.GroupChatAtPanel
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.fragment.v2face.V2FaceFragment
import com.pelnoren.chunk.controller.fragment.v2face.config.IOnClickFaceListener
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.model.chat.settings.ChatGroupNoticeInfo
import com.pelnoren.chunk.model.family.FamilyCallRankEntity
import com.pelnoren.chunk.model.family.GroupUserEntity
import com.pelnoren.chunk.model.home.mood.BaseMoodInfo
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView
import com.pelnoren.party.R

import java.util.concurrent.LinkedBlockingQueue

import kotlin.math.roundToInt

import pl.droidsonroids.gif.GifDrawable

/**
 * 群聊弹窗：GroupChatActivity 的弹窗版本，在房间等界面之上以弹窗形式展示同一群聊。
 * 由 ChatDialogInstanceHolder.makeGroupChat 创建，意图参数与 GroupChatActivity.createGroupActIntent 相同。
 */
class GroupChatDetailDialog :
    BaseMVPDialogFragmentBizarreTypeDialog<GroupChatContract.IView, GroupChatContract.IPresenter, GroupChatContract.IModel>(),
    GroupChatContract.IView {
    private var isStopped = false
    private var mActivityResultLauncher: ActivityResultLauncher<Array<String>>? = null
    private val mDipPxConversation: DipPxConversionCache = DipPxConversionCache()

    private val INPUT_TYPE_CLOSED = 0
    private val INPUT_TYPE_TEXT = 1
    private val INPUT_TYPE_EMOJI = 2
    private val INPUT_TYPE_EXT = 3
    private var mCurrentInputType = INPUT_TYPE_CLOSED
    private var isEmojiDrawable = true
    private var isInputEnabled = false
    private var mDisplayingFragment: Fragment? = null
    private var mEmojiFragment: V2FaceFragment? = null
    private var mExtFragment: GroupChatSendExtFragment? = null
    private var mAtStartIndex = -1
    private var mPreRecyclerViewHeight = 0

    /**
     * -1 until the first unread count arrives.
     */
    private var mUnreadCount = -1L

    /**
     * Group shown by this dialog, known once the presenter reports the group information; read by
     * ChatDialogInstanceHolder.hasAnyInstanceGroup.
     */
    internal var familyGroupId: String? = null

    private var chatFamilyGroupActivity_iv_back: View? = null
    private var chatFamilyGroupActivity_itv_title: IconTextView? = null
    private var chatFamilyGroupActivity_itv_titleCount: BaseTextView? = null
    private var chatFamilyGroupActivity_iv_blockHint: ImageView? = null
    private var chatFamilyGroupActivity_iv_rightAction: View? = null
    private var chatFamilyGroupActivity_iv_rightHomeAction: View? = null
    private var chatFamilyGroupActivity_tab_title: View? = null
    private var chatFamilyGroupActivity_sfl_state: StateFrameLayout? = null
    internal var chatFamilyGroupActivity_ptr_content: PullToRefreshRecyclerView? = null
    private var chatFamilyGroupActivity_rv_content: RecyclerView? = null
    internal var chatFamilyGroupActivity_tv_unreadHint: BaseTextView? = null
    private var chatFamilyGroupActivity_tv_atMeHint: View? = null
    private var chatFamilyGroupActivity_tv_newMessageHint: View? = null
    private var chatFamilyGroupActivity_ll_bottomArea: View? = null
    private var bottomExtLayout: View? = null
    private var chatFamilyGroupActivity_ll_outArea: View? = null
    private var chatFamilyGroupActivity_iv_moreInput: ImageView? = null
    private var chatFamilyGroupActivity_et_textInput: EditText? = null
    private var chatFamilyGroupActivity_iv_emoji: ImageView? = null
    private var chatFamilyGroupActivity_tv_send: TextView? = null
    private var chatFamilyGroupActivity_ll_myLeadersPeak: View? = null
    private var chatFamilyGroupActivity_ll_myLeadersPeakText: TextView? = null
    private var chatFamilyGroupActivity_ll_leadersPeak: View? = null
    private var chatFamilyGroupActivity_ll_leadersPeakTips: BaseTextView? = null
    private var chatFamilyGroupActivity_ll_text: BaseTextView? = null
    private var tvGroupChatNoticeMsg: TextView? = null

    private var mContentLayoutManager: LinearLayoutManager? = null
    private var mContentAdapter: ChatFamilyGroupAdapter? = null

    private val chatListEmptyAreaClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            closeInput(chatFamilyGroupActivity_et_textInput)
        }
    }

    private val clickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            val et = chatFamilyGroupActivity_et_textInput
            if (chatFamilyGroupActivity_iv_back == v) {
                dismiss()
            } else if (chatFamilyGroupActivity_iv_rightAction == v) {
                closeInput(et)
                mPresenter.processMoreClicked()
            } else if (chatFamilyGroupActivity_tab_title == v || chatFamilyGroupActivity_iv_rightHomeAction == v) {
                closeInput(et)
                mPresenter.openFamilyHomeActivity()
            } else if (chatFamilyGroupActivity_tv_atMeHint == v) {
                mPresenter.processAtMeClicked()
            } else if (chatFamilyGroupActivity_tv_newMessageHint == v) {
                onReceivedScrollToBottomInstructions(true)
            } else if (chatFamilyGroupActivity_tv_unreadHint == v) {
                scrollToPosition(mContentAdapter?.provideFirstUnreadItemPosition() ?: -1, false, true)
                // INVISIBLE rather than GONE, so the layout around the hint does not shift after
                // the jump.
                v.visibility = View.INVISIBLE
            } else if (tvGroupChatNoticeMsg == v) {
                mPresenter.openGroupNoticePreviewActivity()
            } else if (chatFamilyGroupActivity_et_textInput == v) {
                if (isInputEnabled) {
                    openTextInput(et)
                }
            } else if (chatFamilyGroupActivity_iv_emoji == v) {
                if (isInputEnabled) {
                    if (isEmojiDrawable) {
                        openEmojiInput(et)
                    } else {
                        openTextInput(et)
                    }
                }
            } else if (chatFamilyGroupActivity_iv_moreInput == v) {
                // The extra button toggles: it opens the extra area, and closes the input while
                // the extra area is showing.
                if (isInputEnabled) {
                    if (mCurrentInputType != INPUT_TYPE_EXT) {
                        openExtraArea(et)
                    } else {
                        closeInput(et)
                    }
                }
            } else if (chatFamilyGroupActivity_tv_send == v) {
                if (isInputEnabled) {
                    mPresenter.sendSavedText()
                }
            } else {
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
                                closeInput(et)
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
                                tag.link?.let { mPresenter.openWebIntent(it) }
                            }
                            is FamilyChatDollMessage -> {
                                tag.link?.let { mPresenter.openWebIntent(it) }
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
                                tag.feedId?.let { mPresenter.openMoodDetailV2Activity(it, tag.isChorusInvite) }
                            }
                            is GroupChatImageMessage -> {
                                SimpleImageLookUpActivity.open(activity, SimpleImageProviderDefaultImpl(tag.getUrl(), v), true)
                            }
                            is GroupChatTopBuyVipHintMessage,
                            is FamilyChatCenterBuyVipHintMessage -> {
                                mPresenter.buyVip()
                            }
                            is FamilyChatGradeChangeMessage -> {
                                tag.link?.let { mPresenter.openWebIntent(it) }
                            }
                            is FamilyChatStickerMessage -> {
                                // Only a GIF sticker that has stopped is replayed from frame 0.
                                val drawable = v.findViewById<ImageView>(R.id.chatFamilyStickerHolder_msgContent)?.drawable
                                if (drawable is GifDrawable && !drawable.isPlaying) {
                                    drawable.stop()
                                    drawable.seekTo(0)
                                    drawable.start()
                                }
                            }
                            is GroupChatNoticeMessage -> {
                                mPresenter.openGroupNoticePreviewActivity()
                            }
                            is GroupSystemTextMessage -> {
                                tag.link?.let { mPresenter.openWebIntent(it) }
                            }
                            is GroupSystemImageMessage -> {
                                tag.link?.let { mPresenter.openWebIntent(it) }
                            }
                            is GroupChatShareArtWorkMessage -> {
                                mPresenter.openArtWorkDetail(tag)
                            }
                        }
                    }
                    R.id.chatFamilyTextHolder_iv_sendFailed -> {
                        val tag = v.tag
                        // Resend is offered only for messages in status 4.
                        if (tag is AbsGroupChatMessage && tag.status == 4) {
                            closeInput(et)
                            mPresenter.provideResendMessage(tag)
                        }
                    }
                    R.id.familyChatLoadMoreHeaderHolder_ll_pullDownLoadMore -> {
                        // Pull-to-refresh is turned off while the tapped load runs. The response
                        // sets the mode again.
                        chatFamilyGroupActivity_ptr_content?.mode = PullToRefreshBase.Mode.DISABLED
                        mContentAdapter?.setLoading(true)
                        mPresenter.loadMoreMessages()
                    }
                }
            }
        }
    }

    /**
     * Always returns true, so a long press never also fires the click.
     */
    private val longClickListener = View.OnLongClickListener { v ->
        if (v == null) {
            return@OnLongClickListener true
        }
        val id = v.id
        if (id == R.id.chatFamily_itemContentRoot) {
            val itemData = v.tag
            // Row views carry the bound holder under tag_0. The menu lists only the actions that
            // holder allows, with copy placed before delete.
            val holderObj = v.getTag(R.id.tag_0)
            val act = activity
            if (itemData is AbsGroupChatMessage && holderObj is ChatFamilyHolder && act != null) {
                val canDelete = holderObj.hasDeleteItem()
                val canCopy = holderObj.hasCopyItem()
                if (canDelete || canCopy) {
                    val deleteConfig = OperatorConfig.DesignV100Bottom<Void>(
                        act.resources.getString(R.string.private_chat_detail_option_item_delete), null
                    ).setAction(HintAction2<Void> { mPresenter.provideDeleteDialogNotify(itemData) })
                    val copyConfig = OperatorConfig.DesignV100Bottom<Void>(
                        act.resources.getString(R.string.private_chat_detail_option_item_copy), null
                    ).setAction(HintAction2<Void> { mPresenter.provideCopyDialogNotify(itemData) })
                    val oper = OperatorTable.make(OperatorConfig.Type.DesignV100Bottom, act)
                    if (canCopy) {
                        oper.addItem(copyConfig)
                    }
                    if (canDelete) {
                        oper.addItem(deleteConfig)
                    }
                    oper.setStyle(2).show()
                    closeInput(chatFamilyGroupActivity_et_textInput)
                }
            }
        } else if (id == R.id.chatFamily_pendantAvatarView) {
            val itemData = v.tag
            val flagTag = v.getTag(R.id.tag_0)
            // Avatars carry a Boolean under tag_0, and only false allows the @-mention long press.
            if (itemData is AbsGroupChatMessage && flagTag is Boolean && !flagTag) {
                mPresenter.provideAtLongClick(itemData.sender)
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        true
    }

    private val chatFamilyGroupCallback: ChatFamilyGroupCallback = object : ChatFamilyGroupCallback {
        override fun onMessageAttachedToWindow(chatMessage: AbsGroupChatMessage, adapterPosition: Int, itemCount: Int) {
            mPresenter.processMessageDisplayed(chatMessage, adapterPosition, itemCount)
            //如果到最底部，消除新消息提示
            if (adapterPosition == itemCount - 1) {
                chatFamilyGroupActivity_tv_newMessageHint?.visibility = View.GONE
            }
        }

        override fun onMessageWillScrollOver(chatMessage: AbsGroupChatMessage) {
            mPresenter.processMessageWillScrollOver(chatMessage)
        }

        override fun onSay(user: BaseUserEntity) {
            mPresenter.onSay(user)
        }

        override fun onUserPanelDialog(user: BaseUserEntity?) {
            user?.let { mPresenter.processUserClicked(it) }
        }

        override fun onWelcome(user: BaseUserEntity) {
            mPresenter.onWelcome(user)
        }

        override fun queryMessageIsSending(chatMessage: AbsGroupChatMessage): Boolean {
            return mPresenter.queryMessageIsSending(chatMessage)
        }

        override fun queryMemberInfo(userId: Int, message: AbsGroupChatMessage?): GroupUserEntity? {
            return mPresenter.queryMemberInfo(userId, message)
        }

        override fun openWebIntent(it: String?) {
            it?.let { link -> mPresenter.openWebIntent(link) }
        }

        @GroupConfig.GroupType
        override fun getGroupType(): Int {
            return mPresenter.getGroupType()
        }
    }

    private val mScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            when (newState) {
                RecyclerView.SCROLL_STATE_DRAGGING -> closeInput(chatFamilyGroupActivity_et_textInput)
                RecyclerView.SCROLL_STATE_IDLE -> if (isLastItemVisibleMoreThanHalf()) {
                    chatFamilyGroupActivity_tv_newMessageHint?.visibility = View.GONE
                }
                else -> {
                }
            }
        }
    }

    /**
     * A list that shrinks while some input is open scrolls to the bottom so the latest messages
     * stay in view.
     */
    private val mLayoutChangeListener = View.OnLayoutChangeListener { v, _, top, _, bottom, _, _, _, _ ->
        val height = bottom - top
        if (mPreRecyclerViewHeight != height) {
            if (mCurrentInputType != INPUT_TYPE_CLOSED && mPreRecyclerViewHeight > height) {
                v.post { onReceivedScrollToBottomInstructions(true) }
            }
            mPreRecyclerViewHeight = height
        }
    }

    /**
     * Only the IME send action is consumed.
     */
    private val mEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (isInputEnabled) {
                mPresenter.sendSavedText()
            }
            return@OnEditorActionListener true
        }
        false
    }

    /**
     * Keeps the @-mentions the presenter holds in step with the edited text, opens the member
     * panel when '@' is typed and saves the text without notifying the view.
     */
    private val mTextWatcher: TextWatcher = object : TextWatcher {
        private var isPutOneChar: Boolean = false
        private val mDeletingMembers = LinkedBlockingQueue<AtUserEntity>()

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // after == 1 with count 0 marks a single typed character.
            isPutOneChar = after == 1 && after > count
            val iterator = (mPresenter.onQueryAtUser() ?: return).iterator()
            while (iterator.hasNext()) {
                val member = iterator.next()
                val deletingResult = if (after < count) {
                    member.isDeleted(s, start, count, after, false)
                } else {
                    member.isReplaced(s, start, count, after, false)
                }
                // Result 1 queues the mention so its whole remaining text is removed below.
                if (deletingResult == 1) {
                    mDeletingMembers.offer(member)
                }
                if (deletingResult != 3) {
                    iterator.remove()
                }
            }
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            try {
                val end = start + before
                val diff = count - before
                for (member in mDeletingMembers) {
                    member.updateIndex(start, end, diff)
                }
                mPresenter.onQueryAtUser()?.forEach { it.updateIndex(start, end, diff) }
                // Only one queued mention is deleted per callback; the delete re-enters this
                // watcher, which polls the next one.
                val deleted = mDeletingMembers.poll()
                if (deleted != null && s is SpannableStringBuilder) {
                    s.delete(deleted.getStartIndex(), minOf(deleted.getEndIndex(), s.length))
                }
                if (isPutOneChar && s.toString()[start] == '@') {
                    mAtStartIndex = start
                    val entity = mPresenter.provideFamilyEntity() ?: return
                    val act = activity ?: return
                    // The keyboard is closed before the mention dialog shows so the two do not
                    // overlap.
                    closeInput(chatFamilyGroupActivity_et_textInput)
                    if (entity.isVipGroup()) {
                        DialogHint.make(GroupChatAtPanel.make(act, entity.getGroupId(), mAtPanelCallback)).show()
                    } else {
                        val panel = ChatFamilyAtPanel()
                        panel.setDependentActivity(act)
                        panel.setChatFamilyAtPanelCallback(entity, mAtPanelCallback)
                        DialogHint.make(panel).show()
                    }
                }
                mPresenter.saveTextWithoutNotifyView(s)
            } catch (e: Exception) {
                Log.e("GroupChatDetailDialog", "onTextChanged failed", e)
                mDeletingMembers.clear()
                mPresenter.saveTextWithoutNotifyView(s)
            }
        }

        override fun afterTextChanged(s: Editable) {
            refreshSendButton(s)
        }
    }

    private val mAtPanelCallback: ChatGroupAtPanelCallback = object : ChatGroupAtPanelCallback {
        override fun openGroupAt() {
            mPresenter.setAtStartIndex(mAtStartIndex)
            val entity = mPresenter.provideFamilyEntity() ?: return
            val act = activity ?: return
            // Started through this dialog so that the result comes back to the presenter.
            val intent = if (entity.isVipGroup()) {
                Intent(act, ChatGroupAtActivity::class.java).putExtra("chat_group_id", entity.getGroupId())
            } else {
                Intent(act, ChatFamilyGroupAtActivity::class.java).putExtra("data", entity)
            }
            startActivityForResult(intent, GroupChatPresenter.OPEN_GROUP_RESULT)
        }

        override fun dismiss(open: Boolean) {
            if (open) {
                openTextInput(chatFamilyGroupActivity_et_textInput)
            }
        }

        override fun atUser(atMember: BaseUserEntity) {
            mPresenter.setAtStartIndex(mAtStartIndex)
            mPresenter.addAtUser(atMember)
        }

        override fun atUserAll() {
            mPresenter.setAtStartIndex(mAtStartIndex)
            mPresenter.atUserAll()
        }
    }

    override fun providePresenter(): GroupChatContract.IPresenter {
        return GroupChatPresenter()
    }

    override fun provideModel(): GroupChatContract.IModel {
        return GroupChatModel()
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        mActivityResultLauncher = mPresenter.onProvideActivityResultCallback()?.let {
            registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions(), it)
        }
        return inflater.inflate(R.layout.dialog_group_chat_detail, container, false)
    }

    override fun onProvideActivityResultLauncher(): ActivityResultLauncher<Array<String>>? {
        return mActivityResultLauncher
    }

    override fun provideTag(): String {
        return "GroupChatDetailDialog"
    }

    override fun provideDialogFragmentStyle(): Int {
        return DialogFragment.STYLE_NO_FRAME
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun onViewCreated() {
        chatFamilyGroupActivity_iv_back = findViewById(R.id.chatFamilyGroupActivity_iv_back)
        chatFamilyGroupActivity_itv_title = findViewById(R.id.chatFamilyGroupActivity_itv_title)
        chatFamilyGroupActivity_itv_titleCount = findViewById(R.id.chatFamilyGroupActivity_itv_titleCount)
        chatFamilyGroupActivity_iv_blockHint = findViewById(R.id.chatFamilyGroupActivity_iv_blockHint)
        chatFamilyGroupActivity_iv_rightAction = findViewById(R.id.chatFamilyGroupActivity_iv_rightAction)
        chatFamilyGroupActivity_iv_rightHomeAction = findViewById(R.id.chatFamilyGroupActivity_iv_rightHomeAction)
        chatFamilyGroupActivity_tab_title = findViewById(R.id.chatFamilyGroupActivity_tab_title)
        chatFamilyGroupActivity_sfl_state = findViewById(R.id.chatFamilyGroupActivity_sfl_state)
        chatFamilyGroupActivity_ptr_content = findViewById(R.id.chatFamilyGroupActivity_ptr_content)
        chatFamilyGroupActivity_rv_content = chatFamilyGroupActivity_ptr_content?.refreshableView
        chatFamilyGroupActivity_tv_unreadHint = findViewById(R.id.chatFamilyGroupActivity_tv_unreadHint)
        chatFamilyGroupActivity_tv_atMeHint = findViewById(R.id.chatFamilyGroupActivity_tv_atMeHint)
        chatFamilyGroupActivity_tv_newMessageHint = findViewById(R.id.chatFamilyGroupActivity_tv_newMessageHint)
        chatFamilyGroupActivity_ll_bottomArea = findViewById(R.id.chatFamilyGroupActivity_ll_bottomArea)
        bottomExtLayout = findViewById(R.id.bottomExtLayout)
        chatFamilyGroupActivity_ll_outArea = findViewById(R.id.chatFamilyGroupActivity_ll_outArea)
        chatFamilyGroupActivity_iv_moreInput = findViewById(R.id.chatFamilyGroupActivity_iv_moreInput)
        chatFamilyGroupActivity_et_textInput = findViewById(R.id.chatFamilyGroupActivity_et_textInput)
        chatFamilyGroupActivity_iv_emoji = findViewById(R.id.chatFamilyGroupActivity_iv_emoji)
        chatFamilyGroupActivity_tv_send = findViewById(R.id.chatFamilyGroupActivity_tv_send)
        chatFamilyGroupActivity_ll_myLeadersPeak = findViewById(R.id.chatFamilyGroupActivity_ll_myLeadersPeak)
        chatFamilyGroupActivity_ll_myLeadersPeakText = findViewById(R.id.chatFamilyGroupActivity_ll_myLeadersPeakText)
        chatFamilyGroupActivity_ll_leadersPeak = findViewById(R.id.chatFamilyGroupActivity_ll_leadersPeak)
        chatFamilyGroupActivity_ll_leadersPeakTips = findViewById(R.id.chatFamilyGroupActivity_ll_leadersPeakTips)
        chatFamilyGroupActivity_ll_text = findViewById(R.id.chatFamilyGroupActivity_ll_text)
        tvGroupChatNoticeMsg = findViewById(R.id.tvGroupChatNoticeMsg)

        listOf(
            chatFamilyGroupActivity_iv_back, chatFamilyGroupActivity_iv_rightAction,
            chatFamilyGroupActivity_iv_rightHomeAction, chatFamilyGroupActivity_tv_atMeHint,
            chatFamilyGroupActivity_tv_newMessageHint, chatFamilyGroupActivity_tv_unreadHint,
            chatFamilyGroupActivity_tab_title, tvGroupChatNoticeMsg, chatFamilyGroupActivity_et_textInput,
            chatFamilyGroupActivity_iv_emoji, chatFamilyGroupActivity_iv_moreInput, chatFamilyGroupActivity_tv_send
        ).forEach { it?.setOnClickListener(clickListener) }

        bottomExtLayout?.let {
            ChatBottomExtBtnViewHolder(it, false, object : ChatBottomExtBtnViewHolder.IExtBtnClickListener {
                override fun pictureClick() {
                    closeInput(chatFamilyGroupActivity_et_textInput)
                    mPresenter.requestSendPicture()
                }

                override fun cameraClick() {
                    closeInput(chatFamilyGroupActivity_et_textInput)
                    mPresenter.requestOpenCamera()
                }

                override fun giftClick() {
                    closeInput(chatFamilyGroupActivity_et_textInput)
                    mPresenter.openGiftPanel()
                }

                override fun shareMood() {
                    closeInput(chatFamilyGroupActivity_et_textInput)
                    mPresenter.tryShareMood()
                }
            })
        }

        chatFamilyGroupActivity_rv_content?.apply {
            val layoutManager = FixScrollToTopLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val adapter = ChatFamilyGroupAdapter(chatListEmptyAreaClickListener, clickListener, longClickListener, chatFamilyGroupCallback)
            mContentLayoutManager = layoutManager
            mContentAdapter = adapter
            // No extra cached item views, so items coming back into view go through the adapter
            // again.
            setItemViewCacheSize(0)
            setLayoutManager(layoutManager)
            isFocusable = false
            setAdapter(adapter)
            addOnScrollListener(mScrollListener)
            addOnLayoutChangeListener(mLayoutChangeListener)
        }
        chatFamilyGroupActivity_ptr_content?.apply {
            setFixSizeChangedShake(true)
            // Pull-to-refresh stays off until the first page reports more history.
            mode = PullToRefreshBase.Mode.DISABLED
            setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<RecyclerView> {
                override fun onPullDownToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {
                    mContentAdapter?.setLoading(true)
                    mPresenter.loadMoreMessages()
                }

                override fun onPullUpToRefresh(refreshView: PullToRefreshBase<RecyclerView>) {}
            })
        }
        chatFamilyGroupActivity_sfl_state?.let { state ->
            // Retry puts the state layout back into state 1 before reloading.
            state.resetOnRetryListener {
                state.setState(1)
                mPresenter.retryLoadMessages()
            }
        }
        chatFamilyGroupActivity_et_textInput?.apply {
            // Multi-line field; the raw type keeps the keyboard on a plain text class.
            inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
            setRawInputType(android.text.InputType.TYPE_CLASS_TEXT)
            setOnEditorActionListener(mEditorActionListener)
            removeTextChangedListener(mTextWatcher)
            addTextChangedListener(mTextWatcher)
            onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (hasFocus && isInputEnabled) {
                    openTextInput(this)
                }
            }
        }
        changeSoftKeyboardSwitch(false)
        chatFamilyGroupActivity_et_textInput?.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            SoftKeyboardUtils.closeSoftKeyBoard(dialog?.context, this)
        }
        ChatDialogInstanceHolder.recordInstance(this)
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK && mCurrentInputType != INPUT_TYPE_CLOSED) {
                    closeInput(chatFamilyGroupActivity_et_textInput)
                    return@OnKeyListener true
                }
                false
            })
        }
        val window = dialog.window ?: return
        val layoutParams = window.attributes ?: return
        val screenHeight: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.windowManager.currentWindowMetrics.bounds.height()
        } else {
            window.windowManager.defaultDisplay.height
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
        closeInput(chatFamilyGroupActivity_et_textInput)
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        closeInput(chatFamilyGroupActivity_et_textInput)
        super.dismissAllowingStateLoss()
    }

    override fun dismissNow() {
        closeInput(chatFamilyGroupActivity_et_textInput)
        super.dismissNow()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        chatFamilyGroupActivity_rv_content?.apply {
            removeOnScrollListener(mScrollListener)
            removeOnLayoutChangeListener(mLayoutChangeListener)
        }
        chatFamilyGroupActivity_et_textInput?.removeTextChangedListener(mTextWatcher)
    }

    override fun onReceivedFamilyState(isInFamily: Boolean) {
        if (isInFamily) {
            chatFamilyGroupActivity_ll_bottomArea?.visibility = View.VISIBLE
            bottomExtLayout?.visibility = View.VISIBLE
            chatFamilyGroupActivity_ll_outArea?.visibility = View.GONE
        } else {
            onReceivedFamilyNoExists()
        }
    }

    override fun onReceivedSavedTextChanged(text: String) {
        chatFamilyGroupActivity_et_textInput?.apply {
            setText(text)
            setSelection(length())
        }
    }

    override fun provideInputText(): EditText {
        return chatFamilyGroupActivity_et_textInput!!
    }

    override fun getInputText(): String {
        return chatFamilyGroupActivity_et_textInput?.text?.toString().orEmpty()
    }

    override fun onReceivedMessageInserted(message: AbsGroupChatMessage, isSend: Boolean) {
        val adapter = mContentAdapter ?: return
        // Decided before appending: own sends always scroll, incoming messages only while the
        // dialog is started and the user is already near the bottom.
        val needScrollToBottom = isSend || !isStopped && isLastItemVisibleMoreThanHalf()
        adapter.appendItem(message)
        if (needScrollToBottom) {
            onReceivedScrollToBottomInstructions(true)
        } else if (message.showChatDetails()) {
            chatFamilyGroupActivity_tv_newMessageHint?.visibility = View.VISIBLE
        }
    }

    /**
     * Counts the last item as seen when it is the final adapter item and more than half of its
     * height lies inside the list; a top above zero also counts.
     */
    override fun isLastItemVisibleMoreThanHalf(): Boolean {
        val layoutManager = mContentLayoutManager ?: return false
        val recyclerView = chatFamilyGroupActivity_rv_content ?: return false
        val adapter = mContentAdapter ?: return false
        val lastPosition = layoutManager.findLastVisibleItemPosition()
        if (lastPosition == adapter.itemCount - 1) {
            val holder = recyclerView.findViewHolderForAdapterPosition(lastPosition)
            if (null != holder && (holder.itemView.top < 0
                        || recyclerView.height - holder.itemView.top > holder.itemView.height / 2f)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Rebinds only the sender views of visible rows.
     */
    override fun onReceivedGroupMembersUpdated() {
        val layoutManager = mContentLayoutManager ?: return
        val recyclerView = chatFamilyGroupActivity_rv_content ?: return
        val start = layoutManager.findFirstVisibleItemPosition()
        val end = layoutManager.findLastVisibleItemPosition() + 1
        if (start >= 0 && end >= 0) {
            for (position in start until end) {
                val holder = recyclerView.findViewHolderForAdapterPosition(position)
                if (holder is ChatFamilyHolder) {
                    holder.updateSender()
                }
            }
        }
    }

    override fun onInputBarHolderIsEnabled(b: Boolean) {
        isInputEnabled = b
    }

    override fun onReceivedHomeViewDisplay(viewDisplay: Boolean) {
        chatFamilyGroupActivity_iv_rightHomeAction?.visibility = if (viewDisplay) View.VISIBLE else View.INVISIBLE
        chatFamilyGroupActivity_tab_title?.visibility = View.VISIBLE
        chatFamilyGroupActivity_sfl_state?.visibility = View.VISIBLE
    }

    override fun onReceivedGroupGoneAllState() {
        chatFamilyGroupActivity_ll_bottomArea?.visibility = View.GONE
        bottomExtLayout?.visibility = View.GONE
        chatFamilyGroupActivity_ll_outArea?.visibility = View.GONE
        chatFamilyGroupActivity_ll_leadersPeak?.visibility = View.GONE
        chatFamilyGroupActivity_ll_myLeadersPeak?.visibility = View.GONE
        chatFamilyGroupActivity_iv_rightAction?.visibility = View.VISIBLE
        closeInput(chatFamilyGroupActivity_et_textInput)
    }

    override fun onRequestStateKicked() {
        chatFamilyGroupActivity_ll_bottomArea?.visibility = View.GONE
        bottomExtLayout?.visibility = View.GONE
        chatFamilyGroupActivity_ll_outArea?.visibility = View.GONE
        chatFamilyGroupActivity_ll_leadersPeak?.visibility = View.GONE
        chatFamilyGroupActivity_ll_myLeadersPeak?.visibility = View.GONE
        chatFamilyGroupActivity_iv_rightAction?.visibility = View.GONE
        closeInput(chatFamilyGroupActivity_et_textInput)
    }

    /**
     * Scans only the visible positions for a notice message with the same edit time and editor.
     */
    override fun isNoticeInVisibleArea(notice: ChatGroupNoticeInfo): Boolean {
        val adapter = mContentAdapter ?: return false
        if (adapter.itemCount < 1) {
            return false
        }
        val layoutManager = mContentLayoutManager ?: return false
        val start = layoutManager.findFirstVisibleItemPosition()
        val count = layoutManager.findLastVisibleItemPosition() - start + 1
        for (i in 0 until count) {
            val item = adapter.getItem(start + i)
            if (item is GroupChatNoticeMessage) {
                if (item.editTime == notice.editTime && item.sender?.userId == notice.editorUser?.userId) {
                    return true
                }
            }
        }
        return false
    }

    override fun onReceivedGroupBan() {
        chatFamilyGroupActivity_iv_rightAction?.visibility = View.INVISIBLE
        chatFamilyGroupActivity_iv_rightHomeAction?.visibility = View.INVISIBLE
        chatFamilyGroupActivity_tab_title?.visibility = View.INVISIBLE
        chatFamilyGroupActivity_sfl_state?.visibility = View.INVISIBLE
        chatFamilyGroupActivity_ll_outArea?.visibility = View.INVISIBLE
        chatFamilyGroupActivity_ll_leadersPeak?.visibility = View.INVISIBLE
        chatFamilyGroupActivity_ll_myLeadersPeak?.visibility = View.INVISIBLE
    }

    override fun onReceivedGroupDisbanded() {
        chatFamilyGroupActivity_ll_text?.setText(R.string.group_disbanded_tips)
        chatFamilyGroupActivity_ll_outArea?.visibility = View.VISIBLE
        chatFamilyGroupActivity_iv_rightAction?.visibility = View.GONE
    }

    override fun onReceivedGroupMuteAll(b: Boolean) {
        chatFamilyGroupActivity_ll_leadersPeakTips?.setText(
            if (b) R.string.chat_group_family_leaders_speak else R.string.chat_group_vip_leaders_speak
        )
        chatFamilyGroupActivity_ll_leadersPeak?.visibility = View.VISIBLE
    }

    override fun onReceivedGroupUnMuteAll() {
        chatFamilyGroupActivity_ll_leadersPeak?.visibility = View.GONE
    }

    /**
     * The notice banner overlaps the top of the list. The list gets top padding equal to the
     * banner height, and the unread hint is moved down by the same amount.
     */
    override fun showTopNoticeTips(show: Boolean) {
        val tips = tvGroupChatNoticeMsg ?: return
        if (show) {
            if (tips.height > 0) {
                chatFamilyGroupActivity_rv_content?.setPadding(0, tips.height, 0, 0)
                chatFamilyGroupActivity_tv_unreadHint?.translationY = tips.height.toFloat()
            } else {
                tips.viewTreeObserver.addOnGlobalLayoutListener(GroupChatDetailDialogNoticeLayoutListener(tips, this))
            }
        } else {
            chatFamilyGroupActivity_rv_content?.setPadding(0, 0, 0, 0)
            chatFamilyGroupActivity_tv_unreadHint?.translationY = 0f
        }
        // INVISIBLE rather than GONE keeps the measured height.
        tips.visibility = if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun setNoticeContent(noticeContent: String?) {
        tvGroupChatNoticeMsg?.text = noticeContent
    }

    override fun onReceivedUnmuteMember() {
        chatFamilyGroupActivity_ll_myLeadersPeak?.visibility = View.GONE
    }

    override fun onReceivedMuteMember() {
        chatFamilyGroupActivity_ll_myLeadersPeakText?.text = ""
        chatFamilyGroupActivity_ll_myLeadersPeak?.visibility = View.VISIBLE
        chatFamilyGroupActivity_iv_blockHint?.visibility = View.VISIBLE
    }

    override fun onReceivedMuteUpdateTime(remainderTime: String) {
        chatFamilyGroupActivity_ll_myLeadersPeakText?.apply {
            text = resources.getString(R.string.group_remainder_time_tips, remainderTime)
        }
    }

    override fun onReceivedGroupInput() {
        chatFamilyGroupActivity_ll_bottomArea?.visibility = View.VISIBLE
        bottomExtLayout?.visibility = View.VISIBLE
        chatFamilyGroupActivity_ll_outArea?.visibility = View.GONE
        chatFamilyGroupActivity_ll_leadersPeak?.visibility = View.GONE
        chatFamilyGroupActivity_ll_myLeadersPeak?.visibility = View.GONE
        isInputEnabled = true
        chatFamilyGroupActivity_tab_title?.visibility = View.VISIBLE
        chatFamilyGroupActivity_sfl_state?.visibility = View.VISIBLE
    }

    override fun onReceivedFamilyInformation(groupId: String, name: String, size: Int) {
        familyGroupId = groupId
        chatFamilyGroupActivity_itv_title?.setText(name, false)
        // The member count is hidden when the family no longer exists or the count is 0.
        chatFamilyGroupActivity_itv_titleCount?.apply {
            if (mPresenter.hasFamilyNotExist() || size == 0) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = resources.getString(R.string.family_activity_numbers, size)
            }
        }
    }

    override fun onFamilyMemberInformationUpdated(groupUserEntity: GroupUserEntity) {
        val recyclerView = chatFamilyGroupActivity_rv_content ?: return
        mContentAdapter?.onFamilyMemberInformationUpdated(groupUserEntity, recyclerView)
    }

    override fun onRequestStateFailed() {
        chatFamilyGroupActivity_sfl_state?.setState(2)
        chatFamilyGroupActivity_ll_outArea?.visibility = View.VISIBLE
        isInputEnabled = false
    }

    override fun onRequestStateConversationFailed() {
        chatFamilyGroupActivity_sfl_state?.setState(2)
        chatFamilyGroupActivity_ll_bottomArea?.visibility = View.GONE
        bottomExtLayout?.visibility = View.VISIBLE
        chatFamilyGroupActivity_ll_outArea?.visibility = View.GONE
        chatFamilyGroupActivity_ll_leadersPeak?.visibility = View.GONE
        chatFamilyGroupActivity_ll_myLeadersPeak?.visibility = View.GONE
        isInputEnabled = false
    }

    override fun onReceivedMessageUpdated(message: AbsGroupChatMessage) {
        mContentAdapter?.onReceivedMessageUpdated(message)
    }

    override fun onReceivedMessageDeleted(databaseDeleteSucceed: Boolean, msg: AbsGroupChatMessage) {
        mContentAdapter?.onReceivedMessageDeleted(msg)
    }

    override fun onReceivedRequestMessagesFailed() {
        chatFamilyGroupActivity_sfl_state?.setState(2)
    }

    /**
     * Loads the first page and jumps to the newest message; input is enabled only when the user
     * has not left the family.
     */
    override fun onReceivedMessages(messages: ArrayList<AbsGroupChatMessage>?, hasMoreMessages: Boolean, isNotInFamily: Boolean) {
        mContentAdapter?.onReceivedMessageInserted(messages)
        mContentAdapter?.setShowHeader(hasMoreMessages)
        chatFamilyGroupActivity_ptr_content?.mode =
            if (hasMoreMessages) PullToRefreshBase.Mode.PULL_FROM_START else PullToRefreshBase.Mode.DISABLED
        onReceivedScrollToBottomInstructions(false)
        chatFamilyGroupActivity_sfl_state?.setState(3)
        if (!isNotInFamily) {
            isInputEnabled = true
        }
    }

    override fun onReceivedFamilyNoExists() {
        chatFamilyGroupActivity_itv_titleCount?.visibility = View.GONE
        chatFamilyGroupActivity_ll_outArea?.visibility = View.VISIBLE
        chatFamilyGroupActivity_ll_bottomArea?.visibility = View.GONE
        bottomExtLayout?.visibility = View.VISIBLE
        chatFamilyGroupActivity_iv_blockHint?.visibility = View.GONE
        chatFamilyGroupActivity_iv_rightAction?.visibility = View.GONE
        isInputEnabled = false
        closeInput(chatFamilyGroupActivity_et_textInput)
    }

    override fun onReceivedAtMeChange(hasGone: Boolean) {
        chatFamilyGroupActivity_tv_atMeHint?.visibility = if (hasGone) View.GONE else View.VISIBLE
    }

    override fun onReceivedScrollToMessage(highlight: Boolean, seq: Long) {
        scrollToPosition(mContentAdapter?.findMessagePosition(seq) ?: -1, highlight, true)
    }

    override fun onReceivedOpenTextInputInstructions() {
        openTextInput(chatFamilyGroupActivity_et_textInput)
    }

    /**
     * Opens the input area of the given type (1 text, 2 emoji, 3 extra); the first argument only
     * sizes the activity's input area and has no use here.
     */
    override fun openSoftKeyboard(typeResize: Int, inputTypeText: Int) {
        when (inputTypeText) {
            INPUT_TYPE_EMOJI -> openEmojiInput(chatFamilyGroupActivity_et_textInput)
            INPUT_TYPE_EXT -> openExtraArea(chatFamilyGroupActivity_et_textInput)
            else -> openTextInput(chatFamilyGroupActivity_et_textInput)
        }
    }

    override fun onReceivedScrollToBottomInstructions(scoll: Boolean) {
        val itemCount = mContentLayoutManager?.itemCount ?: 0
        if (itemCount >= 1) {
            scrollToPosition(itemCount - 1, false, scoll)
            chatFamilyGroupActivity_tv_newMessageHint?.visibility = View.GONE
        }
    }

    /**
     * Counts above 99 show a capped label string instead of the number.
     */
    override fun onReceivedUnreadCountChanged(unreadCount: Long) {
        mUnreadCount = unreadCount
        val hint = chatFamilyGroupActivity_tv_unreadHint ?: return
        if (unreadCount > 0) {
            hint.visibility = View.VISIBLE
            val resources = hint.resources
            hint.text = if (mUnreadCount > 99) {
                resources.getString(R.string.private_chat_count_unread, resources.getString(R.string.claw_doll_room_member_max))
            } else {
                resources.getString(R.string.private_chat_count_unread, NumberUtil.formatNumber(hint.context, mUnreadCount))
            }
            hint.postDelayed({ hint.requestLayout() }, 300)
        } else {
            hint.visibility = View.GONE
        }
    }

    override fun onReceivedDisturbStateChange(groupDisturb: Boolean) {
        chatFamilyGroupActivity_iv_blockHint?.apply {
            if (groupDisturb) {
                setImageResource(R.drawable.public_icn_noinform_20b_36)
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onReceivedDisturbUserStatusUpdated(disturb: Int) {
        // Type 1 shows the forbid icon, type 3 the no-notify icon, every other type hides it.
        chatFamilyGroupActivity_iv_blockHint?.apply {
            if (disturb == 1 || disturb == 3) {
                visibility = View.VISIBLE
                setImageResource(if (disturb == 3) R.drawable.public_icn_noinform_20b_36 else R.drawable.public_icn_forbid_20b_36)
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Older messages are prepended; the item that was on top stays near the top, 15 dp above the
     * edge. An empty page still ends the refresh.
     */
    override fun onReceivedMoreMessages(messages: ArrayList<AbsGroupChatMessage>, hasMore: Boolean) {
        val itemCount = messages.size
        if (itemCount > 0) {
            mContentAdapter?.appendHead(messages)
            mContentLayoutManager?.scrollToPositionWithOffset(
                if (!hasMore) itemCount - 1 else itemCount,
                -mDipPxConversation.dip2Px(15)
            )
        }
        chatFamilyGroupActivity_ptr_content?.onRefreshComplete()
        mContentAdapter?.setLoading(false)
        mContentAdapter?.setShowHeader(hasMore)
        chatFamilyGroupActivity_ptr_content?.mode =
            if (hasMore) PullToRefreshBase.Mode.PULL_FROM_START else PullToRefreshBase.Mode.DISABLED
    }

    override fun onReceivedRequestMoreMessagesFailed() {
        chatFamilyGroupActivity_ptr_content?.onRefreshComplete()
        mContentAdapter?.setLoading(false)
        chatFamilyGroupActivity_ptr_content?.mode = PullToRefreshBase.Mode.PULL_FROM_START
    }

    /**
     * Negative positions are ignored. When smooth, the adapter is told about every item between
     * the visible window and the target before the jump; the jump itself is never animated.
     */
    private fun scrollToPosition(toPosition: Int, highlight: Boolean, smooth: Boolean) {
        if (toPosition < 0) {
            return
        }
        val layoutManager = mContentLayoutManager ?: return
        val adapter = mContentAdapter ?: return
        if (smooth) {
            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            val lastPosition = layoutManager.findLastVisibleItemPosition()
            if (toPosition < firstPosition) {
                adapter.callWillScrollOver(toPosition, lastPosition)
            } else if (toPosition > lastPosition) {
                adapter.callWillScrollOver(firstPosition, toPosition)
            }
        }
        if (highlight) {
            adapter.highlightPosition = toPosition
        }
        layoutManager.scrollToPosition(toPosition)
    }

    private fun refreshSendButton(text: CharSequence?) {
        chatFamilyGroupActivity_tv_send?.apply {
            if (TextUtils.isEmpty(text)) {
                setTextColor(ContextCompat.getColor(context, R.color.yc_80b))
                setBackgroundResource(R.drawable.btn_content_theme_highlight)
            } else {
                setTextColor(ContextCompat.getColor(context, R.color.white))
                setBackgroundResource(R.drawable.button_ls_content_selector)
            }
        }
    }

    private fun openTextInput(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_TEXT) {
            replaceFragment(null)
            openSoftKeyboard(et)
            refreshSendButton(et?.text)
            chatFamilyGroupActivity_iv_emoji?.setImageResource(R.drawable.public_icn_emoji_main_54)
            isEmojiDrawable = true
            chatFamilyGroupActivity_iv_moreInput?.rotation = 0f
            mCurrentInputType = INPUT_TYPE_TEXT
        }
    }

    private fun openEmojiInput(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_EMOJI) {
            closeSoftKeyboard(et)
            replaceFragment(buildEmojiFragment())
            chatFamilyGroupActivity_iv_emoji?.setImageResource(R.drawable.public_icn_kb_main_54)
            isEmojiDrawable = false
            chatFamilyGroupActivity_iv_moreInput?.rotation = 0f
            mCurrentInputType = INPUT_TYPE_EMOJI
        }
    }

    private fun openExtraArea(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_EXT) {
            closeSoftKeyboard(et)
            replaceFragment(buildExtFragment())
            chatFamilyGroupActivity_iv_moreInput?.rotation = 45f
            mCurrentInputType = INPUT_TYPE_EXT
        }
    }

    private fun closeInput(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_CLOSED) {
            closeSoftKeyboard(et)
            replaceFragment(null)
            chatFamilyGroupActivity_iv_emoji?.setImageResource(R.drawable.public_icn_emoji_main_54)
            isEmojiDrawable = true
            chatFamilyGroupActivity_iv_moreInput?.rotation = 0f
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
        return mEmojiFragment ?: V2FaceFragment().apply {
            setForm(4)
            setOperationEditText(chatFamilyGroupActivity_et_textInput)
            setOnClickFaceListener(object : IOnClickFaceListener {
                override fun onClick(info: TextureInfo?, categoryId: Int, vipUseage: Boolean) {
                    info?.let { mPresenter.sendStickerMessage(it, categoryId, vipUseage) }
                }

                override fun onClick(face: String?) {}

                override fun onBuyVipClicked() {
                    mPresenter.processStickerBuyVipClicked()
                }
            })
            mEmojiFragment = this
        }
    }

    /**
     * The family entity is passed under "family_target" as read when the fragment is first made.
     */
    private fun buildExtFragment(): Fragment {
        return mExtFragment ?: GroupChatSendExtFragment.newInstance().apply {
            arguments = Bundle().apply { putParcelable("family_target", mPresenter.provideFamilyEntity()) }
            setListener(object : GroupChatSendExtFragment.GroupChatSendExtFragmentListener {
                override fun onSendGiftClicked() {
                    closeInput(chatFamilyGroupActivity_et_textInput)
                }

                override fun onSendImage(localPath: String?) {}

                override fun onShareMoodClicked(baseMoodInfo: BaseMoodInfo, isInvite: Boolean) {
                    mPresenter.sendMoodShareMessage(baseMoodInfo.feedId, baseMoodInfo.cover, isInvite, baseMoodInfo.user)
                }
            })
            mExtFragment = this
        }
    }
}
