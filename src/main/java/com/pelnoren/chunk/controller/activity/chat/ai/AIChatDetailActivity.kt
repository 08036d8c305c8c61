/*
 * Runs the screen for chatting with an AI user in one of two layouts, picked from the character
 * that IMConstant.findAiCharacter derives from the target user's id. The question layout uses
 * AIChatDetailAdapter, the categories row, aiChatDetailActivity_et_input and the bottom bar. The
 * chat layout uses AI2ChatDetailAdapter, the at2 input and rotating recommended tips. The
 * presenter drives the screen through the contract's onReceived and onRequest callbacks, and the
 * activity forwards user actions back through mPresenter. The field mAICharacter is the shared
 * state that nearly every method branches on, and only onReceivedTargetUserInformation changes it.
 * Until that call, the mode-specific branches match nothing and do nothing.
 */
package com.pelnoren.chunk.controller.activity.chat.ai

import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.input.BaseSoftKeyboardInputActivity
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder
import com.pelnoren.chunk.app.im.IMConstant
import com.pelnoren.chunk.app.im.message.ai.AbsAIChatMessage
import com.pelnoren.chunk.app.im.message.ai.BaseAiChatTextMessage
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.widget.NestedStateFrameLayout
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AI2ChatDetailAdapter
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AIChatCategoriesAdapter
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AIChatCategoriesAdapterListener
import com.pelnoren.chunk.controller.activity.chat.ai.adapter.AIChatDetailAdapter
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency
import com.pelnoren.chunk.controller.activity.roomsub.envelope.TextWatcherImp
import com.pelnoren.chunk.model.chat.ai.AIChatCategoryEntity
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshBase
import com.pelnoren.chunk.thirdparty.widget.PullToRefresh.PullToRefreshRecyclerView
import com.pelnoren.party.R
import kotlin.random.Random

/**
 * The activity is both the contract's view and the immersive-hint dependency, so the presenter and
 * the hint holder talk to this same instance.
 */
class AIChatDetailActivity : BaseSoftKeyboardInputActivity<AIChatDetailContract.IView<*>, AIChatDetailContract.IPresenter, AIChatDetailContract.IModel>(),AIChatDetailContract.IView<FragmentActivity>,PrivateChatImmersiveHintDependency{
    
    /**
     * Every view field in this block is looked up lazily with findViewById. None of them may be
     * read before initViews has called setContentView, or the lookup finds nothing.
     */
    private val aiChatDetailActivity_fl_title: FrameLayout by lazy { findViewById(R.id.aiChatDetailActivity_fl_title) }
    private val aiChatDetailActivity_iv_back: ImageView by lazy { findViewById(R.id.aiChatDetailActivity_iv_back) }
    private val aiChatDetailActivity_nsfl_state: NestedStateFrameLayout by lazy { findViewById(R.id.aiChatDetailActivity_nsfl_state) }
    private val aiChatDetailActivity_ptrrv_content: PullToRefreshRecyclerView by lazy { findViewById<PullToRefreshRecyclerView>(R.id.aiChatDetailActivity_ptrrv_content).apply { setFixSizeChangedShake(true) } }
    /**
     * This is the RecyclerView inside the pull-to-refresh wrapper, and all list adapters, layout
     * managers and scroll listeners are attached to it.
     */
    private val aiChatDetailActivity_rv_content: RecyclerView by lazy { aiChatDetailActivity_ptrrv_content.refreshableView }
    private val aiChatDetailActivity_rv_categories: RecyclerView by lazy { findViewById(R.id.aiChatDetailActivity_rv_categories) }
    private val aiChatDetailActivity_cl_bottomBar: ConstraintLayout by lazy { findViewById(R.id.aiChatDetailActivity_cl_bottomBar) }
    private val aiChatDetailActivity_et_input: EditText by lazy { findViewById(R.id.aiChatDetailActivity_et_input) }
    private val aiChatDetailActivity_at2_et_input: EditText by lazy { findViewById(R.id.aiChatDetailActivity_at2_et_input) }
    private val aiChatDetailActivity_v_send: View by lazy { findViewById(R.id.aiChatDetailActivity_v_send) }
    private val aiChatDetailActivity_ll_bg: ImageView by lazy { findViewById(R.id.aiChatDetailActivity_ll_bg) }
    private val aiChatDetailActivity_at2_tv_send: ImageFilterView by lazy { findViewById(R.id.aiChatDetailActivity_at2_tv_send) }
    private val aiChatDetailActivity_at2_v_send: View by lazy { findViewById(R.id.aiChatDetailActivity_at2_v_send) }
    private val aiChatDetailActivity_tv_newMessageHint: TextView by lazy { findViewById(R.id.aiChatDetailActivity_tv_newMessageHint) }
    private val aiChatDetailActivity_fl_loading: FrameLayout by lazy { findViewById(R.id.aiChatDetailActivity_fl_loading) }
    private val aiChatDetailActivity_ai2ChatRoot: LinearLayout by lazy { findViewById(R.id.aiChatDetailActivity_ai2ChatRoot) }
    private val aiChatDetailActivity_llTips: LinearLayout by lazy { findViewById(R.id.aiChatDetailActivity_llTips) }
    private val aiChatDetailActivity_aiChatRoot: LinearLayout by lazy { findViewById(R.id.aiChatDetailActivity_aiChatRoot) }
    private val aiChatDetailActivity_titleView: BaseTextView by lazy { findViewById(R.id.aiChatDetailActivity_titleView) }
    private val aiChatDetailActivity_tv_tips: BaseTextView by lazy { findViewById(R.id.aiChatDetailActivity_tv_tips) }
    private val aiChatDetailActivity_at2_tipsNew: View by lazy { findViewById(R.id.aiChatDetailActivity_at2_tipsNew) }

    /**
     * -1 marks "not measured yet". It is lower than any real height, so the first layout pass
     * records a height without triggering the shrink-and-scroll logic.
     */
    private var mPreRecyclerViewHeight: Int = -1
    /**
     * The layout-change listener reads this flag when the list shrinks. It stays true until
     * refreshShouldScrollToBottomWhileSomeInputOpened overwrites it with the current
     * isLastItemVisibleMoreThanHalf result.
     */
    private var mShouldScrollToBottomWhileSomeInputOpened: Boolean = true
    /**
     * Both content adapters exist lazily, but only the one matching mAICharacter is attached to
     * the list and receives updates.
     */
    private val mContentAdapter: AIChatDetailAdapter by lazy { AIChatDetailAdapter() }
    private val mContent2Adapter: AI2ChatDetailAdapter by lazy { AI2ChatDetailAdapter() }
    private val mCategoriesAdapter: AIChatCategoriesAdapter by lazy { AIChatCategoriesAdapter() }
    /**
     * Stays null until one of the onRequest…Succeed callbacks creates it. Until then
     * isLastItemVisibleMoreThanHalf returns false.
     */
    private var mContentLayoutManager: LinearLayoutManager? = null

    /**
     * Set only by the presenter through onReceivedSendEnableStateChanged. It gates the send
     * button, the IME send action and tapping a tip.
     */
    private var isSendEnabled: Boolean = false

    @IMConstant.UserID.AICharacter
    private var mAICharacter: Int = 0

    /**
     * Each adapter callback is passed unchanged to the presenter. The same listener instance is
     * attached to whichever content adapter the current mode uses.
     */
    private val mContentAdapterListener: AIChatDetailAdapterListener by lazy {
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

            override fun onUserRefreshClicked(selfUserEntity: BaseUserEntity, message: AbsAIChatMessage) {
                mPresenter.onUserRefreshClicked(selfUserEntity, message)
            }

            override fun onUserLikeClicked(selfUserEntity: BaseUserEntity, message: AbsAIChatMessage) {
                mPresenter.onUserLikeClicked(selfUserEntity, message)
            }

            override fun onUserDislikeClicked(selfUserEntity: BaseUserEntity, message: AbsAIChatMessage) {
                mPresenter.onUserDislikeClicked(selfUserEntity, message)
            }

            override fun onUserModificationReplyClicked(selfUserEntity: BaseUserEntity, tag: AbsAIChatMessage) {
                mPresenter.onUserModificationReplyClicked(selfUserEntity, tag)
            }

            override fun onAiAvatarClicked() {
                mPresenter.onAiAvatarClicked()
            }

        }
    }




    private val mCategoriesAdapterListener: AIChatCategoriesAdapterListener by lazy {
        object : AIChatCategoriesAdapterListener {
            /**
             * The keyboard is closed before the presenter acts on the category, so the input bar
             * is not left open over the list.
             */
            override fun onAIChatCategoryClicked(category: AIChatCategoryEntity) {
                closeSoftKeyboardInput()
                mPresenter.useCategory(category)
            }

        }
    }

    /**
     * Dispatches on the identity of the clicked view. Several views share this listener, and which
     * of them have it attached depends on the mode set up in initOrReleaseAIChat or
     * initOrReleaseAIXiaoPa.
     */
    private val mClickListener: View.OnClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            when (v) {
                aiChatDetailActivity_iv_back -> mPresenter.handleBackPressed()
                aiChatDetailActivity_at2_v_send, aiChatDetailActivity_v_send -> processSendClicked()
                aiChatDetailActivity_at2_et_input -> {
                    // The chat-layout input opens the keyboard with first argument 0, and the
                    // question-layout input uses 1. onReceivedReplaceInputTextInstructions uses
                    // the same pairing.
                    openSoftKeyboardInput(0,1)
                }
                aiChatDetailActivity_et_input -> {
                    openSoftKeyboardInput(1,1)
                }
                aiChatDetailActivity_tv_newMessageHint -> {
                    // Jumping to the last item also hides this hint, because scrollToBottom sets
                    // it to GONE.
                    scrollToBottom()
                }
                aiChatDetailActivity_at2_tipsNew -> {
                    // 刷新
                    val aiConfig = mPresenter.getAIConfig()
                    if (aiConfig!=null){
                        val recommends = aiConfig.recommends
                        if (recommends!=null){
                            // Advances to the next recommendation and wraps around. With three
                            // recommends and index 2, the index becomes 3 and is then reset to 0.
                            recommendsNextIndex++
                            if (recommendsNextIndex >= recommends.size) {
                                recommendsNextIndex = 0
                            }
                            // Guards the list access. A recommends list of size 0 wraps the index
                            // to 0, which fails this check, so nothing is shown.
                            if (recommends.size > recommendsNextIndex && recommendsNextIndex >= 0){
                                val aiChatTextEntity = recommends[recommendsNextIndex]
                                if (aiChatTextEntity != null){
                                    aiChatDetailActivity_tv_tips.text =
                                        LangManager.instance().findValidText(aiChatTextEntity.text)
                                }
                            }
                        }
                    }
                }
                aiChatDetailActivity_tv_tips->{
                    val aiConfig = mPresenter.getAIConfig()
                    if (aiConfig!=null){
                        val recommends = aiConfig.recommends
                        if (recommends!=null){
                            // Uses the current index without advancing it, so tapping the tip
                            // sends exactly the text that is on screen.
                            if (recommends.size > recommendsNextIndex && recommendsNextIndex >= 0){
                                val aiChatTextEntity = recommends[recommendsNextIndex]
                                if (aiChatTextEntity != null){
                                    // When sending is disabled, the tap is ignored and the tips
                                    // row stays visible. When it succeeds, the row is hidden
                                    // before the message goes to the presenter.
                                    if (isSendEnabled){
                                        aiChatDetailActivity_llTips.visibility = View.GONE
                                        mPresenter.sendTextMessage(LangManager.instance().findValidText(aiChatTextEntity.text),null)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Index into the AI config's recommends list for the tip currently shown. It is picked at
     * random when the chat layout is set up and advanced by each refresh tap.
     */
    private var recommendsNextIndex = 0

    /**
     * Re-evaluates the send button after every edit. Each mode attaches it to its own input and
     * detaches it when released.
     */
    private val mInputWatcher: TextWatcher = object : TextWatcherImp() {
        override fun afterTextChanged(s: Editable?) {
            updateSendQuestionEnableState()
        }
    }

    /**
     * Any touch that reaches the list closes the keyboard. Returning false lets the list still
     * scroll and deliver clicks normally.
     */
    private val mItemTouchListener: RecyclerView.OnItemTouchListener = object : RecyclerView.SimpleOnItemTouchListener() {
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            closeSoftKeyboardInput()
            return false
        }
    }

    private val mScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        // Remembers the previous scroll state, so the check below fires only on the transition
        // into idle and not on repeated idle reports.
        private var mPreRecyclerViewState: Int = 0

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE && mPreRecyclerViewState != RecyclerView.SCROLL_STATE_IDLE) {
                // canScrollVertically(1) is false when the list is already at its bottom edge. In
                // that case the user has seen the newest message and the new-message hint is no
                // longer needed.
                if (!recyclerView.canScrollVertically(1)) {
                    aiChatDetailActivity_tv_newMessageHint.visibility = View.GONE
                }
            }
            mPreRecyclerViewState = newState
        }
    }

    /**
     * Reacts to the list's height changing, such as when an input bar or keyboard shrinks it. For
     * example, a height going from 1600 to 1000 with the flag set schedules a scroll to the last
     * item.
     */
    private val mLayoutChangeListener: View.OnLayoutChangeListener = View.OnLayoutChangeListener { view, left, top, right, bottom, _, _, _, _ ->
        val preRecyclerViewHeight = mPreRecyclerViewHeight
        val recyclerViewHeight = bottom - top
        if (preRecyclerViewHeight != recyclerViewHeight) {
            if (preRecyclerViewHeight > recyclerViewHeight && mShouldScrollToBottomWhileSomeInputOpened) {
                // Posting delays the scroll until after the current layout pass, so it uses the
                // new, smaller height.
                aiChatDetailActivity_rv_content.post {
                    scrollToBottom()
                }
            }
            mPreRecyclerViewHeight = recyclerViewHeight
        }
    }

    /**
     * Only the IME send action is consumed. It returns true even if processSendClicked decides not
     * to send. Other actions fall through to the default handling.
     */
    private val mEditTextImeActionListener: TextView.OnEditorActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            processSendClicked()
            return@OnEditorActionListener true
        }
        return@OnEditorActionListener false
    }

    @Suppress("DEPRECATION")
    override fun onInitFuture() {
        supportStatusBar(true)
    }

    /**
     * Only the back button and the new-message hint are wired here. The input and send views are
     * wired per mode once the AI character is known.
     */
    override fun initViews() {
        setContentView(R.layout.activity_ai_chat_detail)
        supportTitleView(aiChatDetailActivity_fl_title, true)

        aiChatDetailActivity_iv_back.setOnClickListener(mClickListener)
        aiChatDetailActivity_tv_newMessageHint.setOnClickListener(mClickListener)
    }

    override fun providePresenter(): AIChatDetailContract.IPresenter {
        return AIChatDetailPresenter()
    }

    override fun provideModel(): AIChatDetailContract.IModel? {
        return AIChatDetailModel()
    }

    override fun onIViewCreated() {

    }

    override fun onReceivedDisplayLoadingInstructions() {
        aiChatDetailActivity_fl_loading.visibility = View.VISIBLE
    }

    override fun onReceivedDismissLoadingInstructions() {
        aiChatDetailActivity_fl_loading.visibility = View.GONE
    }

    override fun onReceivedCloseSoftKeyboardInstructions() {
        closeSoftKeyboardInput()
    }

    /**
     * Sets up the question layout. A new FixScrollToTopLinearLayoutManager is created and stored,
     * because isLastItemVisibleMoreThanHalf reads it. The content adapter is attached only if the
     * current character is a question character. The scroll, touch and layout listeners are added
     * on every call, and the categories row is filled whatever the mode.
     */
    override fun onRequestInformationSucceed(questions: Array<MultiLanguageString>?, categories: Array<AIChatCategoryEntity>?, messagesWithDeleted: MutableList<AbsAIChatMessage>?, messagesWithoutDeleted: MutableList<AbsAIChatMessage>?, hasMoreMessages: Boolean) {
        mContentLayoutManager = FixScrollToTopLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        aiChatDetailActivity_rv_content.layoutManager = mContentLayoutManager
        if (IMConstant.isQuestionAiCharacter(mAICharacter)) {
            mContentAdapter.refresh(questions, messagesWithDeleted, messagesWithoutDeleted, hasMoreMessages)
            aiChatDetailActivity_rv_content.adapter = mContentAdapter
            mContentAdapter.listener = mContentAdapterListener
        }
        aiChatDetailActivity_rv_content.addOnScrollListener(mScrollListener)
        aiChatDetailActivity_rv_content.addOnItemTouchListener(mItemTouchListener)
        aiChatDetailActivity_rv_content.addOnLayoutChangeListener(mLayoutChangeListener)

        aiChatDetailActivity_rv_categories.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mCategoriesAdapter.refresh(categories)
        aiChatDetailActivity_rv_categories.adapter = mCategoriesAdapter
        mCategoriesAdapter.listener = mCategoriesAdapterListener

        // Runs after the adapter is filled. If the adapter is empty or not in use, scrollToBottom
        // returns without scrolling.
        scrollToBottom()
        refreshPullToRefreshState(hasMoreMessages)
        // Moves the state container to state 3. This is the same value the AI2 success path uses,
        // and it differs from the 2 and 1 used on failure and retry.
        aiChatDetailActivity_nsfl_state.setState(3)
    }

    /**
     * Sets up the chat layout in the same way as onRequestInformationSucceed. It differs in three
     * ways: it uses AI2ChatDetailAdapter, it tells that adapter the character, and it has no
     * categories row.
     */
    override fun onRequestAi2InformationSucceed(messagesWithDeleted: MutableList<AbsAIChatMessage>?, messagesWithoutDeleted: MutableList<AbsAIChatMessage>?, hasMoreMessages: Boolean) {
        mContentLayoutManager = FixScrollToTopLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        aiChatDetailActivity_rv_content.layoutManager = mContentLayoutManager
        if (IMConstant.isChattingAiCharacter(mAICharacter)) {
            mContent2Adapter.refresh(messagesWithDeleted, messagesWithoutDeleted, hasMoreMessages)
            aiChatDetailActivity_rv_content.adapter = mContent2Adapter
            mContent2Adapter.setAICharacter(mAICharacter)
            mContent2Adapter.listener = mContentAdapterListener
        }
        aiChatDetailActivity_rv_content.addOnScrollListener(mScrollListener)
        aiChatDetailActivity_rv_content.addOnItemTouchListener(mItemTouchListener)
        aiChatDetailActivity_rv_content.addOnLayoutChangeListener(mLayoutChangeListener)

        scrollToBottom()
        refreshPullToRefreshState(hasMoreMessages)
        aiChatDetailActivity_nsfl_state.setState(3)
    }

    override fun onRequestInformationFailed() {
        aiChatDetailActivity_nsfl_state.setState(2)
        // The retry listener clears itself before asking the presenter again, so repeated taps
        // cannot start a second request. A later failure installs it again.
        aiChatDetailActivity_nsfl_state.setFailedPageClickedListener {
            aiChatDetailActivity_nsfl_state.setState(1)
            aiChatDetailActivity_nsfl_state.setFailedPageClickedListener(null)
            mPresenter.requestAIChatInformation()
        }
    }

    /**
     * Only the adapter for the current mode receives the self-user data. If neither character
     * check matches, the data is dropped.
     */
    override fun onReceivedSelfUserInformation(user: BaseUserEntity, pendantUri: String?) {
        if (IMConstant.isChattingAiCharacter(mAICharacter)) {
            mContent2Adapter.updateSelfUserInformation(user, pendantUri)
        } else if (IMConstant.isQuestionAiCharacter(mAICharacter)) {
            mContentAdapter.updateSelfUserInformation(user, pendantUri)
        }
    }

    override fun onReceivedTargetUserInformation(user: BaseUserEntity) {
        // This must run before the branch below, so the branch sees the character derived from
        // this user's id and the right layout has already been set up.
        refreshAICharacter(user)
        if (IMConstant.isChattingAiCharacter(mAICharacter)) {
            mContent2Adapter.updateTargetUserInformation(user)
        } else if (IMConstant.isQuestionAiCharacter(mAICharacter)) {
            mContentAdapter.updateTargetUserInformation(user)
        }
    }

    override fun onReceivedSendEnableStateChanged(enable: Boolean) {
        // Does nothing when the flag is unchanged. Otherwise it re-runs the send-button check
        // against the new flag.
        if (isSendEnabled != enable) {
            isSendEnabled = enable
            updateSendQuestionEnableState()
        }
    }

    /**
     * Fills the input for the current mode. When asked to open the input, it places the cursor
     * after the inserted text before opening the keyboard. The ?: 0 covers a null text.
     */
    override fun onReceivedReplaceInputTextInstructions(text: String, autoOpenInput: Boolean) {
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            aiChatDetailActivity_at2_et_input.setText(text)
            if (autoOpenInput) {
                aiChatDetailActivity_at2_et_input.setSelection(aiChatDetailActivity_at2_et_input.text?.length ?: 0)
                openSoftKeyboardInput(0,1)
            }
        }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
            aiChatDetailActivity_et_input.setText(text)
            if (autoOpenInput) {
                aiChatDetailActivity_et_input.setSelection(aiChatDetailActivity_et_input.text?.length ?: 0)
                openSoftKeyboardInput(1,1)
            }
        }
    }

    override fun onReceivedMessageInserted(message: AbsAIChatMessage, isSend: Boolean) {
        // Computed before the item is appended. A freshly appended item is not laid out yet, so
        // checking afterwards would never find the last item visible. A list that has not been
        // laid out never shows the hint.
        val shouldShowHintNewMessage: Boolean = !isSend && aiChatDetailActivity_rv_content.isLaidOut && !isLastItemVisibleMoreThanHalf()
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.appendItemToLast(message)
        }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
            mContentAdapter.appendItemToLast(message)
        }
        // Only received messages arriving while the user is scrolled up show the hint. Sent
        // messages and messages arriving at the bottom scroll the list down instead, after posting
        // so the appended item is in the layout.
        if (shouldShowHintNewMessage){
            aiChatDetailActivity_tv_newMessageHint.visibility = View.VISIBLE
        }else{
            aiChatDetailActivity_tv_newMessageHint.visibility = View.GONE
            aiChatDetailActivity_rv_content.post{
                scrollToBottom()
            }
        }
    }

    /**
     * Removes the message from the adapter for the current mode. Nothing scrolls and the hint does
     * not change.
     */
    override fun onReceivedMessageDeleted(message: AbsAIChatMessage) {
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.removeMessage(message)
        }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
            mContentAdapter.removeMessage(message)
        }
    }

    /**
     * Only the chat layout handles reply updates. It scrolls to the bottom 400 ms later, and only
     * if the last item was already more than half visible, so a user reading older messages is not
     * pulled down.
     */
    override fun onReceivedMessageReplyUpdate(message: AbsAIChatMessage) {
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.updateMessage(message)
            if (isLastItemVisibleMoreThanHalf()) {
                aiChatDetailActivity_rv_content.postDelayed({
                    scrollToBottom()
                }, 400L)
            }
        }
    }

    /**
     * Only the chat layout's adapter records failed replies. In question mode the call does
     * nothing.
     */
    override fun onReceivedMessageReplyUpdateFailed(message: AbsAIChatMessage) {
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.updateMessageFailed(message)
        }
    }

    /**
     * Same rule as a reply update, but the scroll is posted to the next frame instead of being
     * delayed.
     */
    override fun onReceivedMessageUpdate(message: AbsAIChatMessage) {
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.changeUpdateMessage(message)
            if (isLastItemVisibleMoreThanHalf()) {
                aiChatDetailActivity_rv_content.post {
                    scrollToBottom()
                }
            }
        }
    }

    /**
     * Older messages go to the front of the current adapter. The refresh indicator is then
     * stopped, and pull-to-refresh is kept or disabled depending on whether even older messages
     * exist.
     */
    override fun onReceivedMoreMessages(moreMessagesWithDeleted: MutableList<AbsAIChatMessage>?, moreMessagesWithoutDeleted: MutableList<AbsAIChatMessage>?, hasMoreMessages: Boolean) {
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            mContent2Adapter.appendItemToFirst(moreMessagesWithDeleted, moreMessagesWithoutDeleted, hasMoreMessages)
        }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
            mContentAdapter.appendItemToFirst(moreMessagesWithDeleted, moreMessagesWithoutDeleted, hasMoreMessages)
        }
        aiChatDetailActivity_ptrrv_content.onRefreshComplete()
        refreshPullToRefreshState(hasMoreMessages)
    }

    /**
     * The holder is built from the value of mAICharacter at the time this is called. The chat
     * layout passes the at2 input, its root and true. Any other character gets the question input,
     * the bottom bar and false.
     */
    override fun provideSoftKeyboardInputBarHolder(): SoftKeyboardInputBarHolder {
        return if (IMConstant.isChattingAiCharacter(mAICharacter)){
            AIChatDetailSoftKeyboardInputBarHolder(this,aiChatDetailActivity_at2_et_input,aiChatDetailActivity_ai2ChatRoot,aiChatDetailActivity_nsfl_state,true)
        }else{
            AIChatDetailSoftKeyboardInputBarHolder(this,aiChatDetailActivity_et_input,aiChatDetailActivity_cl_bottomBar,aiChatDetailActivity_nsfl_state,false)
        }
    }

    /**
     * Shared by the send button and the IME action. It repeats the non-blank and isSendEnabled
     * checks because the IME path skips the button's enabled state. The chat path also hides the
     * tips row before sending.
     */
    private fun processSendClicked(){
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            val text = aiChatDetailActivity_at2_et_input.text
            if (!text.isNullOrBlank() && isSendEnabled) {
                aiChatDetailActivity_llTips.visibility = View.GONE
                mPresenter.sendTextMessage(text.toString(),null)
            }
        }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
            val text = aiChatDetailActivity_et_input.text
            if (!text.isNullOrBlank() && isSendEnabled) {
                mPresenter.sendTextMessage(text.toString(),null)
            }
        }
    }


    /**
     * Send counts as active only when isSendEnabled is true and the current mode's input has
     * non-blank text. Removing the click listener makes an inactive button ignore taps. In the
     * chat layout, the icon's saturation 1.0 means full colour and 0.0 means grey.
     */
    private fun updateSendQuestionEnableState() {
        val sendView: View = aiChatDetailActivity_v_send
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            if (isSendEnabled && !aiChatDetailActivity_at2_et_input.text.isNullOrBlank()) {
                sendView.setBackgroundResource(R.drawable.shape_solid_ff94d8_stroke_none_radius_10dp)
                sendView.setOnClickListener(mClickListener)
                aiChatDetailActivity_at2_tv_send.setSaturation(1.0f)
            } else {
                sendView.setBackgroundResource(R.drawable.shape_solid_yc20b_stroke_none_radius_10dp)
                sendView.setOnClickListener(null)
                aiChatDetailActivity_at2_tv_send.setSaturation(0.0f)
            }
        }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
            if (isSendEnabled && !aiChatDetailActivity_et_input.text.isNullOrBlank()) {
                sendView.setBackgroundResource(R.drawable.shape_solid_ff94d8_stroke_none_radius_10dp)
                sendView.setOnClickListener(mClickListener)
            } else {
                sendView.setBackgroundResource(R.drawable.shape_solid_yc20b_stroke_none_radius_10dp)
                sendView.setOnClickListener(null)
            }
        }
    }

    /**
     * Jumps to the last adapter position with no animation and hides the new-message hint. With no
     * items, it returns early and leaves the hint as it was.
     */
    private fun scrollToBottom() {
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            val itemCount = mContent2Adapter.itemCount
            if (itemCount <= 0){
                return
            }
            aiChatDetailActivity_rv_content.scrollToPosition(itemCount - 1)
            aiChatDetailActivity_tv_newMessageHint.visibility = View.GONE
        }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
            val itemCount = mContentAdapter.itemCount
            if (itemCount <= 0){
                return
            }
            aiChatDetailActivity_rv_content.scrollToPosition(itemCount - 1)
            aiChatDetailActivity_tv_newMessageHint.visibility = View.GONE
        }
    }

    /**
     * Internal, so code outside this class can sample whether the user is at the bottom. The
     * layout-change listener later reads the stored result.
     */
    internal fun refreshShouldScrollToBottomWhileSomeInputOpened() {
        mShouldScrollToBottomWhileSomeInputOpened = isLastItemVisibleMoreThanHalf()
    }

    /**
     * Returns true when the last item is shown with more than half its height on screen. It also
     * returns true when its top is above the list's top. For example, with a list height of 1000,
     * a top of 800 and an item height of 300, 200 ≤ 150 fails, so the result is true. A top of 900
     * gives 100 ≤ 150, so the result is false.
     */
    private fun isLastItemVisibleMoreThanHalf(): Boolean {
        val contentLayoutManager = mContentLayoutManager ?: return false
        val lastVisibleItemPosition = contentLayoutManager.findLastVisibleItemPosition()
        if (IMConstant.isChattingAiCharacter(mAICharacter)){
            // In chat mode an empty adapter skips every check and counts as visible. That lets an
            // insert into an empty list scroll instead of showing the hint.
            if (mContent2Adapter.itemCount != 0){
                if (lastVisibleItemPosition != mContent2Adapter.itemCount - 1) return false
                val holder = aiChatDetailActivity_rv_content.findViewHolderForAdapterPosition(lastVisibleItemPosition)
                    ?: return false
                if (holder.itemView.top >= 0 && aiChatDetailActivity_rv_content.height - holder.itemView.top <= holder.itemView.height / 2f) return false
            }
        }else{
            // When the character is neither kind, the result is false, because the first condition
            // fails.
            if (!IMConstant.isQuestionAiCharacter(mAICharacter) || lastVisibleItemPosition != mContentAdapter.itemCount - 1) return false
            val holder = aiChatDetailActivity_rv_content.findViewHolderForAdapterPosition(lastVisibleItemPosition)
                ?: return false
            if (holder.itemView.top >= 0 && aiChatDetailActivity_rv_content.height - holder.itemView.top <= holder.itemView.height / 2f) return false
        }
        return true
    }

    /**
     * When older messages exist, pulling from the top loads them. The first message is read from
     * the current adapter at the moment of the pull, so it marks where the next page should end.
     * Otherwise pulling is disabled and the listener is dropped.
     */
    private fun refreshPullToRefreshState(hasMoreMessages: Boolean) {
        if (hasMoreMessages) {
            aiChatDetailActivity_ptrrv_content.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
            aiChatDetailActivity_ptrrv_content.setOnRefreshListener {
                if (IMConstant.isChattingAiCharacter(mAICharacter)){
                    mPresenter.loadMoreMessages(mContent2Adapter.firstMessage())
                }else if (IMConstant.isQuestionAiCharacter(mAICharacter)){
                    mPresenter.loadMoreMessages(mContentAdapter.firstMessage())
                }
            }
        } else {
            aiChatDetailActivity_ptrrv_content.setMode(PullToRefreshBase.Mode.DISABLED)
            aiChatDetailActivity_ptrrv_content.setOnRefreshListener(null)
        }
    }

    /**
     * Always true for a group. For a single user, the presenter decides.
     */
    override fun shouldShowImmersiveHint(family: AbsChatGroupEntity): Boolean {
        return true
    }

    override fun shouldShowImmersiveHint(user: BaseUserEntity): Boolean {
        return mPresenter.shouldShowImmersiveHint(user)
    }

    /**
     * A null user is looked up as id 0. Nothing happens unless the derived character differs from
     * the current one. That keeps repeated target-user updates from rebuilding the layout.
     */
    private fun refreshAICharacter(user: BaseUserEntity?) {
        val aiCharacter = IMConstant.findAiCharacter(user?.userId ?: 0)
        if (aiCharacter != mAICharacter){
            mAICharacter = aiCharacter

            // Each branch releases the other layout before initialising its own, so only one input
            // has the text watcher and listeners attached. The title shows the user's nickname in
            // the chat layout and a fixed string otherwise.
            if (IMConstant.isChattingAiCharacter(aiCharacter)){
                initOrReleaseAIChat(false)
                aiChatDetailActivity_titleView.text = user?.nickname ?: ""
                initOrReleaseAIXiaoPa(true)
            }else{
                initOrReleaseAIXiaoPa(false)
                aiChatDetailActivity_titleView.setText(R.string.ai_chat_name)
                initOrReleaseAIChat(true)
            }
        }
    }
    /**
     * Wires or unwires the question layout. The watcher is run once by hand before being attached,
     * so the send button matches any text already in the input. Release leaves the input's text in
     * place.
     */
    private fun initOrReleaseAIChat(init: Boolean) {
        if (init) {
            mInputWatcher.afterTextChanged(aiChatDetailActivity_et_input.text)
            aiChatDetailActivity_et_input.addTextChangedListener(mInputWatcher)
            aiChatDetailActivity_et_input.setOnEditorActionListener(mEditTextImeActionListener)
            aiChatDetailActivity_et_input.setOnClickListener(mClickListener)
            aiChatDetailActivity_aiChatRoot.visibility = View.VISIBLE
            aiChatDetailActivity_at2_et_input.setHint(R.string.ai_chat_ask)
            aiChatDetailActivity_v_send.setOnClickListener(mClickListener)
            aiChatDetailActivity_rv_content.itemAnimator = DefaultItemAnimator()
        } else {
            aiChatDetailActivity_et_input.removeTextChangedListener(mInputWatcher)
            aiChatDetailActivity_et_input.setOnEditorActionListener(null)
            aiChatDetailActivity_et_input.setOnClickListener(null)
            aiChatDetailActivity_aiChatRoot.visibility = View.GONE
            aiChatDetailActivity_v_send.setOnClickListener(null)
        }
    }


    /**
     * Wires or unwires the chat layout. As with the question layout, the send state is evaluated
     * first. It also disables item animations and sets the background images and the tips row.
     */
    private fun initOrReleaseAIXiaoPa(init: Boolean) {
        if (init) {
            mInputWatcher.afterTextChanged(aiChatDetailActivity_at2_et_input.text)
            aiChatDetailActivity_at2_et_input.addTextChangedListener(mInputWatcher)
            aiChatDetailActivity_at2_et_input.setOnEditorActionListener(mEditTextImeActionListener)
            aiChatDetailActivity_at2_et_input.setOnClickListener(mClickListener)
            aiChatDetailActivity_aiChatRoot.visibility = View.GONE
            aiChatDetailActivity_ai2ChatRoot.visibility = View.VISIBLE
            aiChatDetailActivity_llTips.visibility = View.GONE
            aiChatDetailActivity_at2_v_send.setOnClickListener(mClickListener)
            aiChatDetailActivity_at2_et_input.setHint(R.string.room_chat_tips)
            aiChatDetailActivity_rv_content.itemAnimator = null

            // background image depends on which AI user is being chatted with
            when (mPresenter.getAiUserId()) {
                -8 -> {
                    aiChatDetailActivity_ll_bg.setImageResource(R.drawable.chat_ai_bg_chenzixuan)
                }
                -7 -> {
                    aiChatDetailActivity_ll_bg.setImageResource(R.drawable.chat_ai_bg_xiaoti)
                }
                -5 -> {
                    aiChatDetailActivity_ll_bg.setImageResource(R.drawable.chat_ai_bg_xiaopa)
                }
            }
            aiChatDetailActivity_fl_title.setBackgroundResource(R.drawable.chat_ai_bg_tab)
            // The tips row is shown only when the config exists and its recommends list is
            // non-empty. Otherwise it stays hidden from the GONE set above.
            val aiConfig = mPresenter.getAIConfig()
            if (aiConfig!=null){
                val recommends = aiConfig.recommends
                if (!recommends.isNullOrEmpty()){
                    aiChatDetailActivity_llTips.setBackgroundResource(R.drawable.shape_solid_white_radius_23dp)
                    aiChatDetailActivity_llTips.visibility = View.VISIBLE
                    findViewById<View>(R.id.aiChatDetailActivity_llTips).visibility = View.VISIBLE
                    aiChatDetailActivity_at2_tipsNew.setOnClickListener(mClickListener)
                    // Random.nextInt(size) returns a value in 0 until size, so the equality check
                    // below can never be true. An empty list never reaches this point.
                    recommendsNextIndex = Random.nextInt(recommends.size)
                    if (recommendsNextIndex == recommends.size){
                        recommendsNextIndex -- 
                    }
                    // If the chosen entry is null, no text or click listener is set on the tip.
                    // The row can then show a tip that does nothing when tapped.
                    if (recommends.size > recommendsNextIndex && recommendsNextIndex >= 0){
                        val aiChatTextEntity = recommends[recommendsNextIndex]
                        if (aiChatTextEntity != null){
                            aiChatDetailActivity_tv_tips.text =
                                LangManager.instance().findValidText(aiChatTextEntity.text)
                            aiChatDetailActivity_tv_tips.setOnClickListener(mClickListener)
                        }
                    }
                }
            }
        } else {
            // Release clears the background image and the title background, so a later switch to
            // the question layout does not keep the chat layout's styling.
            aiChatDetailActivity_at2_et_input.removeTextChangedListener(mInputWatcher)
            aiChatDetailActivity_at2_et_input.setOnEditorActionListener(null)
            aiChatDetailActivity_at2_et_input.setOnClickListener(null)
            aiChatDetailActivity_ai2ChatRoot.visibility = View.GONE
            aiChatDetailActivity_llTips.visibility = View.GONE
            aiChatDetailActivity_at2_v_send.setOnClickListener(null)

            aiChatDetailActivity_ll_bg.setImageDrawable(null)
            aiChatDetailActivity_fl_title.background = null
        }
    }


}
