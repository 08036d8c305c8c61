package com.pelnoren.chunk.controller.activity.chat.ai.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPDialogFragmentBizarreTypeDialog2
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.IMManagerParty
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.SoftKeyboardUtils
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.ChatDefaultActivity
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailAdapterListener
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailContract
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailModel
import com.pelnoren.chunk.controller.activity.chat.ai.AIChatDetailPresenter
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AI2ChatDetailAdapter
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AIChatCategoriesAdapter
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AIChatCategoriesAdapterListener
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AIChatDetailAdapter
import com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatConfigEntity
import com.pelnoren.chunk.controller.activity.chat.ai.entity.AIChatTextEntity
import com.pelnoren.chunk.model.bubble.ChatBubbleLoadManager
import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView
import com.pelnoren.party.R

import androidx.fragment.app.DialogFragment

import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * AI对话主弹窗
 *
 */
class AIChatDetailDialog :
    BaseMVPDialogFragmentBizarreTypeDialog2<AIChatDetailContract.IView<*>, AIChatDetailContract.IPresenter, AIChatDetailContract.IModel>(),
    AIChatDetailContract.IView<DialogFragment> {
    private var aiChatDetailDialog_tv_title: TextView? = null
    private var aiChatDetailDialog_iv_close: ImageView? = null
    private var aiChatDetailDialog_iv_moreConversations: ImageView? = null
    private var aiChatDetailDialog_rlv_moreConversationsHint: RemindLampView? = null
    private var aiChatDetailDialog_nsfl_state: NestedStateFrameLayout? = null
    private var aiChatDetailDialog_ptrrv_content: PullToRefreshRecyclerView? = null
    private var aiChatDetailDialog_tv_newMessageHint: TextView? = null
    private var aiChatDetailDialog_rv_categories: RecyclerView? = null
    private var aiChatDetailDialog_et_input: EditText? = null
    private var aiChatDetailDialog_v_send: View? = null
    private var aiChatDetailDialog_fl_loading: FrameLayout? = null


    private var aiChatDetailDialog_rv_content : RecyclerView? = null
    internal var aiChatDetailDialog_at2_et_input : EditText? = null
    private var aiChatDetailDialog_at2_tv_send : ImageFilterView? = null
    private var aiChatDetailDialog_llTips : LinearLayout? = null
    private var aiChatDetailDialog_tv_tips : BaseTextView? = null
    private var aiChatDetailDialog_at2_tipsNew : View? = null
    private var aiChatDetailDialog_at2_v_send : View? = null
    private var aiChatDetailDialog_ai2ChatRoot : LinearLayout? = null
    private var aiChatDetailDialog_aiChatRoot : LinearLayout? = null

    private var recommendsNextIndex : Int = 0
    private var isSendEnabled: Boolean = false


    // 当前处于打开状态的输入窗口类型
    private val INPUT_TYPE_CLOSED = 0
    private val INPUT_TYPE_TEXT = 1
    private var mCurrentInputType = INPUT_TYPE_CLOSED

    //记录开启输入窗口时的内容区域RecyclerView是否应该滑动至列表最后一项

    private var mShouldScrollToBottomWhileSomeInputOpened = true

    // 内容区域列表布局管理器
    private var mContentLayoutManager: LinearLayoutManager? = null

    // 内容区域列表适配器
    private val mContent2Adapter: AI2ChatDetailAdapter by lazy {
        AI2ChatDetailAdapter()
    }

    private val mContentAdapter: AIChatDetailAdapter by lazy {
        AIChatDetailAdapter()
    }

    // 分类列表适配器
    private val mCategoriesAdapter: AIChatCategoriesAdapter by lazy {
        AIChatCategoriesAdapter()
    }

    // 角色AI类型(用于辨别是大长腿AI还是小帕AI)
    @IMConstant.UserID.AICharacter
    internal var mAICharacter = 0

    // 消息内容对应的适配器监听
    private val mContentAdapterListener by lazy {
        object : AIChatDetailAdapterListener {
            override fun onHotQuestionClicked(hotQuestion: MultiLanguageString) {
                mPresenter.useHotQuestion(hotQuestion)
            }

            override fun onUserAvatarClicked(user: BaseUserEntity) {
                mPresenter.showUserPanel(user)
            }

            override fun onCopyAIResponseClicked(message: AbsAIChatMessage) {
                mPresenter.copyAIResponse(message)
            }

            override fun onMessageLongClick(message: BaseAiChatTextMessage) {
                mPresenter.processMessageLongClick(message)
            }

            override fun onLastMessageChanged(message: AbsAIChatMessage?) {
                mPresenter.processMessageListLastChanged(message)
            }

            override fun onMessageDisplayed(message: AbsAIChatMessage) {
                mPresenter.processMessageDisplayed(message)
            }

            override fun onUserRefreshClicked(baseUserEntity: BaseUserEntity, message: AbsAIChatMessage) {
                mPresenter.onUserRefreshClicked(baseUserEntity, message)
            }

            override fun onUserLikeClicked(baseUserEntity: BaseUserEntity, message: AbsAIChatMessage) {
                mPresenter.onUserLikeClicked(baseUserEntity, message)
            }

            override fun onUserDislikeClicked(baseUserEntity: BaseUserEntity, message: AbsAIChatMessage) {
                mPresenter.onUserDislikeClicked(baseUserEntity, message)
            }

            override fun onUserModificationReplyClicked(baseUserEntity: BaseUserEntity, tag: AbsAIChatMessage) {
                mPresenter.onUserModificationReplyClicked(baseUserEntity, tag)
            }

            override fun onAiAvatarClicked() {
                mPresenter.onAiAvatarClicked()
            }

        }
    }

    // 问句分类对应的适配器监听
    private val mCategoriesAdapterListener by lazy {
        object : AIChatCategoriesAdapterListener {
            override fun onAIChatCategoryClicked(category: AIChatCategoryEntity) {
                if(IMConstant.isChattingAiCharacter(mAICharacter)){
                    closeInput(aiChatDetailDialog_at2_et_input)
                }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
                    closeInput(aiChatDetailDialog_et_input)
                }
                mPresenter.useCategory(category)
            }
        }
    }

    // 内容区域列表View的临时高度
    private var mPreRecyclerViewHeight = -1

    // 内容区域列表View的临时状态
    private var mPreRecyclerViewState = RecyclerView.SCROLL_STATE_IDLE

    // 点击事件监听
    private val mClickListener: View.OnClickListener =
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                if(v === aiChatDetailDialog_iv_close){
                    mPresenter.handleBackPressed()
                } else if (v === aiChatDetailDialog_at2_v_send || v === aiChatDetailDialog_v_send){
                    processSendClicked()
                }else if(v === aiChatDetailDialog_at2_et_input){
                    openTextInput(aiChatDetailDialog_at2_et_input)
                }else if(v === aiChatDetailDialog_et_input){
                    openTextInput(aiChatDetailDialog_et_input)
                }else if(v === aiChatDetailDialog_iv_moreConversations){
                    onReceivedOpenActivityInstructions(ChatDefaultActivity::class.java,null,false)
                    dismiss()
                }else if(v === aiChatDetailDialog_tv_newMessageHint){
                    // 滑至底部
                    scrollToBottom()
                }else if(v === aiChatDetailDialog_at2_tipsNew){
                    val config : AIChatConfigEntity? = mPresenter.getAIConfig()
                    config?.recommends?.let { recommends ->
                        recommendsNextIndex += 1
                        if(recommendsNextIndex >= recommends.size){
                            recommendsNextIndex = 0
                        }
                        if(recommends.size > recommendsNextIndex && recommendsNextIndex >= 0){
                            val entity : AIChatTextEntity? = recommends[recommendsNextIndex]
                            entity?.let { data ->
                                aiChatDetailDialog_tv_tips?.text = LangManager.instance().findValidText(data.text)
                            }

                        }
                    }
                }else if(v === aiChatDetailDialog_tv_tips){
                    val config : AIChatConfigEntity? = mPresenter.getAIConfig()
                    config?.recommends?.let { recommends ->
                        if(recommends.size > recommendsNextIndex && recommendsNextIndex >= 0){
                            val entity : AIChatTextEntity? = recommends[recommendsNextIndex]
                            entity?.let { data ->
                                if(isSendEnabled){
                                    aiChatDetailDialog_llTips?.visibility = View.GONE
                                    mPresenter.sendTextMessage(LangManager.instance().findValidText(data.text), null)
                                }
                            }

                        }
                    }
                }
            }
        }

    // 内容区域滑动监听
    private val mScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (mPreRecyclerViewState != RecyclerView.SCROLL_STATE_IDLE) {// 由滑动变为静止时判断是否隐藏新消息提示
                    if (!recyclerView.canScrollVertically(1)){
                        aiChatDetailDialog_tv_newMessageHint?.visibility = View.GONE
                    }
                }
            }
            mPreRecyclerViewState = newState
        }
    }

    // 内容区域尺寸监听
    private val mLayoutChangeListener =
        View.OnLayoutChangeListener { _, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            val currentRecyclerViewHeight = bottom - top
            if (mPreRecyclerViewHeight != currentRecyclerViewHeight) {
                if (mPreRecyclerViewHeight > currentRecyclerViewHeight && mShouldScrollToBottomWhileSomeInputOpened) {// 键盘从无到有使列表缩短，滚动列表至最后一项
                    aiChatDetailDialog_rv_content?.post {
                        scrollToBottom()
                    }
                }
                mPreRecyclerViewHeight = currentRecyclerViewHeight
            }
        }

    // 内容区域点击事件监听
    private val mItemTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            // 触摸列表时，关闭弹层
            if(IMConstant.isChattingAiCharacter(mAICharacter)){
                closeInput(aiChatDetailDialog_at2_et_input)
            }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
                closeInput(aiChatDetailDialog_et_input)
            }
            return false
        }

    }

    private val mEditTextImeActionListener =
        TextView.OnEditorActionListener { _, actionId, _ ->
            return@OnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_SEND -> {
                    processSendClicked()
                    true
                }
                else -> false
            }
        }

    private val mTextWatcher =
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                updateSendQuestionEnableState()
            }
        }

    private val mPrivateChatUnreadListener =
        IMManagerPartyExtChat.IRemindChatMessageCountListener { unreadCountOfMessage, friendTotalUnReadCountOfRemind, strangerTotalUnReadCountOfRemind, totalUnReadCountOfComment, totalUnReadCountOfLike, totalUnReadCountOfChorus, totalUnReadCountOfMoodGift, unReadCountOfOtherEvent ->
            aiChatDetailDialog_rlv_moreConversationsHint?.let { rlvHint ->
                var totalRemindCount: Long = friendTotalUnReadCountOfRemind + totalUnReadCountOfComment + totalUnReadCountOfLike + totalUnReadCountOfChorus + totalUnReadCountOfMoodGift
                val hasRemind : Boolean = (totalRemindCount + strangerTotalUnReadCountOfRemind + unReadCountOfOtherEvent) > 0
                val remindText : String = if (totalRemindCount > 99) { "99" } else { totalRemindCount.toString() }
                val visibility = if (hasRemind) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                val remindType : RemindLampView.RemindLampEnum = if (totalRemindCount > 0) RemindLampView.RemindLampEnum.NUMBER_SMALL else RemindLampView.RemindLampEnum.DOT
                if (visibility == View.VISIBLE){
                    rlvHint?.setRemindLampType(remindType)
                    rlvHint?.text = remindText
                }
                rlvHint?.visibility = visibility
            }
        }

    override fun providePresenter(): AIChatDetailContract.IPresenter {
        return AIChatDetailPresenter()
    }

    override fun provideModel(): AIChatDetailContract.IModel {
        return AIChatDetailModel()
    }

    override fun provideDialogFragmentStyle(): Int {
        return STYLE_NO_FRAME
    }

    override fun provideTag(): String {
        return "AIChatDetailDialog"
    }

    override fun provideThemeStyle(): Int {
        return R.style.CustomDialogFragmentWithAnimAndClipBoardNoWF
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.dialog_ai_chat_detail, container, false)
    }

    override fun onViewCreated() {
        this.aiChatDetailDialog_tv_title = findViewById<TextView?>(R.id.aiChatDetailDialog_tv_title)

        this.aiChatDetailDialog_iv_close = findViewById<ImageView?>(R.id.aiChatDetailDialog_iv_close)?.apply {
            setOnClickListener(mClickListener)
        }
        this.aiChatDetailDialog_iv_moreConversations = findViewById<ImageView?>(R.id.aiChatDetailDialog_iv_moreConversations)?.apply {
            setOnClickListener(mClickListener)
        }
        this.aiChatDetailDialog_rlv_moreConversationsHint = findViewById<RemindLampView?>(R.id.aiChatDetailDialog_rlv_moreConversationsHint)
        this.aiChatDetailDialog_nsfl_state = findViewById<NestedStateFrameLayout?>(R.id.aiChatDetailDialog_nsfl_state)
        this.aiChatDetailDialog_ptrrv_content = findViewById<PullToRefreshRecyclerView?>(R.id.aiChatDetailDialog_ptrrv_content)
        this.aiChatDetailDialog_tv_newMessageHint = findViewById<TextView?>(R.id.aiChatDetailDialog_tv_newMessageHint)?.apply {
            setOnClickListener(mClickListener)
        }

        this.aiChatDetailDialog_rv_categories = findViewById<RecyclerView?>(R.id.aiChatDetailDialog_rv_categories)
        this.aiChatDetailDialog_et_input = findViewById<EditText?>(R.id.aiChatDetailDialog_et_input)?.apply {
            setOnClickListener(mClickListener)
        }
        this.aiChatDetailDialog_v_send = findViewById<View?>(R.id.aiChatDetailDialog_v_send)?.apply {
            setOnClickListener(mClickListener)
        }
        this.aiChatDetailDialog_fl_loading = findViewById<FrameLayout?>(R.id.aiChatDetailDialog_fl_loading)

        this.aiChatDetailDialog_at2_et_input = findViewById<EditText?>(R.id.aiChatDetailDialog_at2_et_input)
        this.aiChatDetailDialog_at2_tv_send = findViewById<ImageFilterView?>(R.id.aiChatDetailDialog_at2_tv_send)
        this.aiChatDetailDialog_tv_tips = findViewById<BaseTextView?>(R.id.aiChatDetailDialog_tv_tips)
        this.aiChatDetailDialog_at2_tipsNew = findViewById<View?>(R.id.aiChatDetailDialog_at2_tipsNew)
        this.aiChatDetailDialog_at2_v_send = findViewById<View?>(R.id.aiChatDetailDialog_at2_v_send)
        this.aiChatDetailDialog_ai2ChatRoot = findViewById<LinearLayout?>(R.id.aiChatDetailDialog_ai2ChatRoot)
        this.aiChatDetailDialog_aiChatRoot = findViewById<LinearLayout?>(R.id.aiChatDetailDialog_aiChatRoot)

        aiChatDetailDialog_ptrrv_content?.let {
            it.setFixSizeChangedShake(true)
            (it.refreshableView)?.let { rv : RecyclerView ->
                aiChatDetailDialog_rv_content = rv
                rv.addOnScrollListener(mScrollListener)
                rv.addOnLayoutChangeListener(mLayoutChangeListener)
                rv.addOnItemTouchListener(mItemTouchListener)
            }
        }

        changeSoftKeyboardSwitch(false)

        val rootView: View = this.rootView ?: return
        aiChatDetailDialog_llTips = rootView.findViewById<LinearLayout?>(R.id.aiChatDetailDialog_llTips)

        IMManagerParty.instance().extChat.add(mPrivateChatUnreadListener)
        IMManagerParty.instance().extChat.forceNotifyUnreadCount()

        ChatDialogInstanceHolder.recordInstance(this)
    }

    override fun onDialogCreated(dialog: Dialog) {
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // 当按下后退键时，若有输入弹层开启，进行弹层关闭
                    if (mCurrentInputType != INPUT_TYPE_CLOSED) {
                        if(IMConstant.isChattingAiCharacter(mAICharacter)){
                            closeInput(aiChatDetailDialog_at2_et_input)
                        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
                            closeInput(aiChatDetailDialog_et_input)
                        }
                        return true
                    }
                    return false
                }
                return false
            }
        })
        dialog.window?.let { window: Window ->
            window.attributes?.let { lp ->
                val viewport: Int
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val windowMetrics = window.windowManager.currentWindowMetrics
                    val expandViewport = windowMetrics.bounds
                    viewport = expandViewport.height()
                } else {
                    viewport = window.windowManager.defaultDisplay.height
                }

                lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                lp.width = WindowManager.LayoutParams.MATCH_PARENT
                lp.height = (viewport * 0.75f).roundToInt()
            }
        }
    }

    override fun onIViewCreated() {

    }

    override fun dismiss() {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_at2_et_input)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_et_input)
        }
        ChatBubbleLoadManager.getLoadManager().clearCacheByUsageScenario("chatRoom")
        super.dismiss()
    }

    override fun dismissAllowingStateLoss() {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_at2_et_input)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_et_input)
        }
        super.dismissAllowingStateLoss()
    }

    override fun dismissNow() {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_at2_et_input)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_et_input)
        }
        super.dismissNow()
    }

    override fun onViewDestroyed() {
        super.onViewDestroyed()
        IMManagerParty.instance().extChat.remove(mPrivateChatUnreadListener)
        this.aiChatDetailDialog_rv_content?.let {
            it.removeOnScrollListener(mScrollListener)
            it.removeOnLayoutChangeListener(mLayoutChangeListener)
            it.removeOnItemTouchListener(mItemTouchListener)
        }
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            aiChatDetailDialog_at2_et_input?.let {
                it.removeTextChangedListener(mTextWatcher)
            }
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            aiChatDetailDialog_et_input?.let {
                it.removeTextChangedListener(mTextWatcher)
            }
        }
    }

    override fun onReceivedCloseSoftKeyboardInstructions() {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_at2_et_input)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            closeInput(aiChatDetailDialog_et_input)
        }
    }

    override fun onReceivedDisplayLoadingInstructions() {
        aiChatDetailDialog_fl_loading?.visibility = View.VISIBLE
    }

    override fun onReceivedDismissLoadingInstructions() {
        aiChatDetailDialog_fl_loading?.visibility = View.GONE
    }

    override fun onRequestInformationSucceed(
        questions: Array<MultiLanguageString>?,
        categories: Array<AIChatCategoryEntity>?,
        messagesWithDeleted: MutableList<AbsAIChatMessage>?,
        messagesWithoutDeleted: MutableList<AbsAIChatMessage>?,
        hasMoreMessages: Boolean
    ) {
        // 列表布局和适配器初始化
        this.aiChatDetailDialog_rv_content?.also {  rv: RecyclerView ->
            val layoutManager = FixScrollToTopLinearLayoutManager(rv.context, RecyclerView.VERTICAL, false)
            mContentLayoutManager = layoutManager
            rv.layoutManager = layoutManager
            if(IMConstant.isQuestionAiCharacter(mAICharacter)){
                mContentAdapter.refresh(questions, messagesWithDeleted, messagesWithoutDeleted, hasMoreMessages)
                rv.adapter = mContentAdapter
                mContentAdapter.listener = mContentAdapterListener
            }
        }


        this.aiChatDetailDialog_rv_categories?.also {  rv: RecyclerView ->
            rv.layoutManager = LinearLayoutManager(rv.context, RecyclerView.HORIZONTAL, false)
            mCategoriesAdapter.refresh(categories)
            rv.adapter = mCategoriesAdapter
            mCategoriesAdapter.listener = mCategoriesAdapterListener
        }

        // 滚动至列表最后一项
        scrollToBottom()

        // 根据是否有更多消息刷新下拉加载状态
        refreshPullToRefreshState(hasMoreMessages)
        aiChatDetailDialog_nsfl_state?.also {
            it.state = 3
        }
    }


    override fun onRequestAi2InformationSucceed(
        messagesWithDeleted: MutableList<AbsAIChatMessage>?,
        messagesWithoutDeleted: MutableList<AbsAIChatMessage>?,
        hasMoreMessages: Boolean
    ) {
        val layoutManager = FixScrollToTopLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mContentLayoutManager = layoutManager
        this.aiChatDetailDialog_rv_content?.also { rv ->
            rv.layoutManager = layoutManager
        }

        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.refresh(messagesWithDeleted, messagesWithoutDeleted, hasMoreMessages)
            this.aiChatDetailDialog_rv_content?.let {
                it.adapter = mContent2Adapter
            }
            mContent2Adapter.listener = mContentAdapterListener
        }

        this.aiChatDetailDialog_rv_content?.let {
            it.addOnScrollListener(mScrollListener)
        }
        this.aiChatDetailDialog_rv_content?.let {
            it.addOnItemTouchListener(mItemTouchListener)
        }
        this.aiChatDetailDialog_rv_content?.let {
            it.addOnLayoutChangeListener(mLayoutChangeListener)
        }
        // 滚动至列表最后一项
        scrollToBottom()

        // 根据是否有更多消息刷新下拉加载状态
        refreshPullToRefreshState(hasMoreMessages)

        aiChatDetailDialog_nsfl_state?.also {
            it.state = 3
        }
    }

    override fun onRequestInformationFailed() {
        aiChatDetailDialog_nsfl_state?.let {
            it.state = 2
            it.setFailedPageClickedListener(object : NestedStateFrameLayout.StateClickedListener {
                override fun onClicked() {
                    it.state = 1
                    it.setFailedPageClickedListener(null)
                    mPresenter.requestAIChatInformation()
                }
            })
        }
    }

    override fun onReceivedSelfUserInformation(user: BaseUserEntity, pendantUri: String?) {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.updateSelfUserInformation(user, pendantUri)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            mContentAdapter.updateSelfUserInformation(user, pendantUri)
        }
    }

    override fun onReceivedTargetUserInformation(user: BaseUserEntity) {
        refreshAICharacter(user)
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.updateTargetUserInformation(user)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            mContentAdapter.updateTargetUserInformation(user)
        }
    }

    override fun onReceivedSendEnableStateChanged(enable: Boolean) {
        if (this.isSendEnabled != enable) {
            this.isSendEnabled = enable
            updateSendQuestionEnableState()
        }
    }

    override fun onReceivedReplaceInputTextInstructions(text: String, autoOpenInput: Boolean) {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            aiChatDetailDialog_at2_et_input?.let {
                it.setText(text)
                if (autoOpenInput) {
                    it.setSelection(text.length)
                    openTextInput(it)
                }
            }
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            aiChatDetailDialog_et_input?.let {
                it.setText(text)
                if (autoOpenInput) {
                    it.setSelection(text.length)
                    openTextInput(it)
                }
            }
        }
    }

    override fun onReceivedMessageInserted(message: AbsAIChatMessage, isSend: Boolean) {
        var shouldScroll = true
        if (isSend.not()) {// 非自己的消息则判断是否应该滚动
            // 列表已完成布局且最后一项未超过半数可见时不滚动列表
            if (aiChatDetailDialog_rv_content?.isLaidOut == true) {
                if (!isLastItemVisibleMoreThanHalf()) {
                    shouldScroll = false
                }
            }
        }

        if(IMConstant.isChattingAiCharacter(mAICharacter)) {
            mContent2Adapter.appendItemToLast(message)
        } else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            mContentAdapter.appendItemToLast(message)
        }


        if (shouldScroll) {
            aiChatDetailDialog_tv_newMessageHint?.visibility = View.GONE
            aiChatDetailDialog_rv_content?.post {
                scrollToBottom()
            }
        } else {
            aiChatDetailDialog_tv_newMessageHint?.visibility = View.VISIBLE
        }
    }

    override fun onReceivedMessageDeleted(message: AbsAIChatMessage) {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.removeMessage(message)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            mContentAdapter.removeMessage(message)
        }
    }

    override fun onReceivedMessageUpdate(message: AbsAIChatMessage) {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.changeUpdateMessage(message)
            if (isLastItemVisibleMoreThanHalf()) {
                aiChatDetailDialog_rv_content?.post {
                    scrollToBottom()
                }
            }
        }
    }

    override fun onReceivedMessageReplyUpdate(message: AbsAIChatMessage) {
        if(IMConstant.isChattingAiCharacter(mAICharacter)) {
            mContent2Adapter.updateMessage(message)
            if (isLastItemVisibleMoreThanHalf()) {
                aiChatDetailDialog_rv_content?.postDelayed({
                    scrollToBottom()
                }, 400)
            }
        }
    }

    override fun onReceivedMessageReplyUpdateFailed(message: AbsAIChatMessage) {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.updateMessageFailed(message)
        }
    }

    override fun onReceivedMoreMessages(
        moreMessagesWithDeleted: MutableList<AbsAIChatMessage>?,
        moreMessagesWithoutDeleted: MutableList<AbsAIChatMessage>?,
        hasMoreMessages: Boolean
    ) {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.appendItemToFirst(moreMessagesWithDeleted, moreMessagesWithoutDeleted, hasMoreMessages)
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)) {
            mContentAdapter.appendItemToFirst(
                moreMessagesWithDeleted,
                moreMessagesWithoutDeleted,
                hasMoreMessages
            )
        }
        aiChatDetailDialog_ptrrv_content?.onRefreshComplete()
        refreshPullToRefreshState(hasMoreMessages)
    }

    private fun refreshAICharacter(user: BaseUserEntity?) {
        val targetUserId = user?.userId ?: 0
        IMConstant.findAiCharacter(targetUserId).also {
            if (mAICharacter != it) {
                mAICharacter = it
                if(IMConstant.isChattingAiCharacter(it)){
                    initOrReleaseAIChat(false)
                    aiChatDetailDialog_tv_title?.also { tv ->
                        val fullName = user?.nickname ?: ""
                        tv.text = fullName
                    }
                    initOrReleaseAIXiaoPa(true)
                }else{
                    initOrReleaseAIXiaoPa(false)
                    aiChatDetailDialog_tv_title?.setText(R.string.ai_chat_name)
                    initOrReleaseAIChat(true)
                }
            }
        }
    }

    /**
     * 根据当前是否有更多可以查看的消息刷新下拉加载控件状态
     */
    private fun refreshPullToRefreshState(hasMoreMessages: Boolean) {
        if (hasMoreMessages) {
            aiChatDetailDialog_ptrrv_content?.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
            aiChatDetailDialog_ptrrv_content?.setOnRefreshListener {
                if(IMConstant.isChattingAiCharacter(mAICharacter)){
                    mPresenter.loadMoreMessages(mContent2Adapter.firstMessage())
                }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
                    mPresenter.loadMoreMessages(mContentAdapter.firstMessage())
                }
            }
        } else {
            aiChatDetailDialog_ptrrv_content?.setMode(PullToRefreshBase.Mode.DISABLED)
            aiChatDetailDialog_ptrrv_content?.setOnRefreshListener(null)
        }
    }

    /**
     * 当前列表最后一项是否超过半数可见
     */
    private fun isLastItemVisibleMoreThanHalf(): Boolean {
        mContentLayoutManager?.also {
            val lastVisiblePosition = it.findLastVisibleItemPosition();
            if(IMConstant.isChattingAiCharacter(mAICharacter)){
                if (mContent2Adapter.itemCount == 0) {// 当前列表无元素，算作最后一个可见
                    return true
                }
                if (lastVisiblePosition != mContent2Adapter.itemCount - 1) {// 最后一个可见元素不是最后一个元素，不可见
                    return false
                }
                // 最后一个可见元素超过半数可见（顶部超出列表时视为可见）
                return aiChatDetailDialog_rv_content?.findViewHolderForAdapterPosition(
                    lastVisiblePosition
                )?.let { holder: RecyclerView.ViewHolder ->
                    return if (holder.itemView.top < 0) {
                        true
                    } else {
                        (aiChatDetailDialog_rv_content?.height ?: 0) - holder.itemView.top > holder.itemView.height / 2f
                    }
                } ?: false
            }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
                if (lastVisiblePosition != mContentAdapter.itemCount - 1) {// 最后一个可见元素不是最后一个元素，不可见
                    return false
                }
                // 最后一个可见元素超过半数可见（顶部超出列表时视为可见）
                return aiChatDetailDialog_rv_content?.findViewHolderForAdapterPosition(
                    lastVisiblePosition
                )?.let { holder: RecyclerView.ViewHolder ->
                    return if (holder.itemView.top < 0) {
                        true
                    } else {
                        (aiChatDetailDialog_rv_content?.height ?: 0) - holder.itemView.top > holder.itemView.height / 2f
                    }
                } ?: false
            }
        }
        return false
    }

    /**
     * 更新是否应该在弹层开启时候自动刷新列表至最后一项的状态
     */
    private fun refreshShouldScrollToBottomWhileSomeInputOpened() {
        mShouldScrollToBottomWhileSomeInputOpened = true
        mContentLayoutManager?.also {
            if(IMConstant.isChattingAiCharacter(mAICharacter)) {
                if (it.findLastVisibleItemPosition() != mContent2Adapter.itemCount - 1) {
                    mShouldScrollToBottomWhileSomeInputOpened = false
                }
            }else{
                if (it.findLastVisibleItemPosition() != mContentAdapter.itemCount - 1) {
                    mShouldScrollToBottomWhileSomeInputOpened = false
                }
            }
        }
    }

    /**
     * 将内容区域列表滑至底部
     */
    private fun scrollToBottom() {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            if (mContent2Adapter.itemCount <= 0) {
                return
            }
            this.aiChatDetailDialog_rv_content?.also {
                it.scrollToPosition(mContent2Adapter.itemCount - 1)
            }
            this.aiChatDetailDialog_tv_newMessageHint?.visibility = View.GONE
        }else{
            if (mContentAdapter.itemCount <= 0) {
                return
            }
            this.aiChatDetailDialog_rv_content?.also {
                it.scrollToPosition(mContentAdapter.itemCount - 1)
            }
            this.aiChatDetailDialog_tv_newMessageHint?.visibility = View.GONE
        }
    }

    private fun openTextInput(et: EditText?){
        if (mCurrentInputType != INPUT_TYPE_TEXT) {
            refreshShouldScrollToBottomWhileSomeInputOpened()
            openSoftKeyboard(et)
            mCurrentInputType = INPUT_TYPE_TEXT
        }
    }


    internal fun closeInput(et: EditText?) {
        if (mCurrentInputType != INPUT_TYPE_CLOSED) {
            refreshShouldScrollToBottomWhileSomeInputOpened()
            closeSoftKeyboard(et)
            mCurrentInputType = INPUT_TYPE_CLOSED
        }
    }

    /**
     * 开启软键盘输入
     */
    private fun openSoftKeyboard(et: EditText?) {
        changeSoftKeyboardSwitch(true)
        et?.let {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.requestFocus()
            it.requestFocusFromTouch()
        }
        SoftKeyboardUtils.showSoftInput(dialog?.context, et)
    }

    /**
     * 关闭软键盘输入
     */
    private fun closeSoftKeyboard(et: EditText?) {
        changeSoftKeyboardSwitch(false)
        et?.let {
            it.isFocusable = true
            it.isFocusableInTouchMode = true
            it.requestFocus()
            it.requestFocusFromTouch()
        }
        SoftKeyboardUtils.closeSoftKeyBoard(dialog?.context, et)
    }

    /**
     * 关闭或打开软键盘关注开关
     */
    private fun changeSoftKeyboardSwitch(open : Boolean){
        dialog?.window?.also {
            val mode : Int = if(open){
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            }else{
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            }
            it.setSoftInputMode(mode or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
    }

    /**
     * 处理发送聊天消息的按钮点击事件
     */
    private fun processSendClicked() {
        if(IMConstant.isChattingAiCharacter(mAICharacter)){
            aiChatDetailDialog_llTips?.visibility = View.GONE
            aiChatDetailDialog_at2_et_input?.also { et ->
                et.text?.also { text: Editable ->
                    if (text.isNullOrBlank().not() && isSendEnabled) {
                        mPresenter.sendTextMessage(text.toString(), null)
                    }
                }
            }
        }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
            aiChatDetailDialog_et_input?.also { et ->
                et.text?.also { text: Editable ->
                    if (text.isNullOrBlank().not() && isSendEnabled) {
                        mPresenter.sendTextMessage(text.toString(), null)
                    }
                }
            }
        }
    }

    /**
     * 根据是否可以发送消息、输入框是否存在内容处理发送按钮的可见效果与可用性
     */
    private fun updateSendQuestionEnableState() {
        aiChatDetailDialog_v_send?.also { v: View ->
            if(IMConstant.isChattingAiCharacter(mAICharacter)){
                if (this.isSendEnabled && !aiChatDetailDialog_at2_et_input?.text.isNullOrBlank()) {
                    v.setBackgroundResource(R.drawable.shape_solid_ff94d8_stroke_none_radius_10dp)
                    v.setOnClickListener(mClickListener)
                    aiChatDetailDialog_at2_tv_send?.setSaturation(1f)
                } else {
                    v.setBackgroundResource(R.drawable.shape_solid_yc20b_stroke_none_radius_10dp)
                    v.setOnClickListener(null)
                    aiChatDetailDialog_at2_tv_send?.setSaturation(0f)
                }
            }else if(IMConstant.isQuestionAiCharacter(mAICharacter)){
                if (this.isSendEnabled && !aiChatDetailDialog_et_input?.text.isNullOrBlank()) {
                    v.setBackgroundResource(R.drawable.shape_solid_ff94d8_stroke_none_radius_10dp)
                    v.setOnClickListener(mClickListener)
                } else {
                    v.setBackgroundResource(R.drawable.shape_solid_yc20b_stroke_none_radius_10dp)
                    v.setOnClickListener(null)
                }
            }
        }
    }

    /**
     * 初始化和释放文字消息发送控件
     */
    private fun initOrReleaseAIChat(init: Boolean){
        if(init){
            aiChatDetailDialog_aiChatRoot?.visibility = View.VISIBLE

            aiChatDetailDialog_et_input?.let {
                it.addTextChangedListener(mTextWatcher)
                it.setOnEditorActionListener(mEditTextImeActionListener)
                it.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        openTextInput(it)
                    }
                }
                mTextWatcher.afterTextChanged(it.text)
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                SoftKeyboardUtils.closeSoftKeyBoard(dialog?.context, it)
            }
        }else{
            aiChatDetailDialog_aiChatRoot?.visibility = View.GONE

            aiChatDetailDialog_et_input?.let {
                it.removeTextChangedListener(mTextWatcher)
                it.setOnEditorActionListener(null)
                it.onFocusChangeListener = null
                it.isFocusable = false
                it.isFocusableInTouchMode = false
            }
        }
    }

    private fun initOrReleaseAIXiaoPa(init: Boolean){
        if(init){
            aiChatDetailDialog_ai2ChatRoot?.visibility = View.VISIBLE

            aiChatDetailDialog_llTips?.visibility = View.GONE

            aiChatDetailDialog_at2_v_send?.setOnClickListener(mClickListener)

            val config : AIChatConfigEntity? = mPresenter.getAIConfig()
            config?.recommends?.let { recommends ->
                aiChatDetailDialog_llTips?.let { view: View ->
                    view.visibility = View.VISIBLE
                    view.setBackgroundResource(R.drawable.shape_solid_10b_radius_23dp)
                }
                findViewById<View?>(R.id.aiChatDetailDialog_llTips)?.also { view: View ->
                    view.visibility = View.VISIBLE
                }


                aiChatDetailDialog_at2_tipsNew?.setOnClickListener(mClickListener)

                recommendsNextIndex = if (recommends.isEmpty()) 0 else Random.nextInt(recommends.size)
                if(recommendsNextIndex == recommends.size){
                    recommendsNextIndex -= 1
                }
                if(recommends.size > recommendsNextIndex && recommendsNextIndex >= 0){
                    val entity : AIChatTextEntity? = recommends[recommendsNextIndex]
                    entity?.let { data ->
                        aiChatDetailDialog_tv_tips?.let { view: BaseTextView ->
                            view.text = LangManager.instance().findValidText(data.text)
                            view.setOnClickListener(mClickListener)
                        }
                    }

                }
            }

            aiChatDetailDialog_at2_et_input?.let {
                it.addTextChangedListener(mTextWatcher)
                it.setOnClickListener(mClickListener)
                it.setOnEditorActionListener(mEditTextImeActionListener)
                it.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        openTextInput(it)
                    }
                }
                mTextWatcher.afterTextChanged(it.text)
                it.isFocusable = true
                it.isFocusableInTouchMode = true
                SoftKeyboardUtils.closeSoftKeyBoard(dialog?.context, it)
            }
        }else{
            aiChatDetailDialog_ai2ChatRoot?.visibility = View.GONE

            aiChatDetailDialog_llTips?.visibility = View.GONE

            aiChatDetailDialog_at2_v_send?.setOnClickListener(null)

            aiChatDetailDialog_at2_et_input?.let {
                it.removeTextChangedListener(mTextWatcher)
                it.setOnClickListener(null)
                it.setOnEditorActionListener(null)
                it.onFocusChangeListener = null
                it.isFocusable = false
                it.isFocusableInTouchMode = false
            }
        }
    }
}
