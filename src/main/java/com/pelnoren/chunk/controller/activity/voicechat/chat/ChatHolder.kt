/*
 * Runs the chat list of a voice-chat room. Each incoming message goes into ChatHolderAdapter, and
 * the holder then either follows the bottom of the list or shows a new-message indicator; mentions
 * of the current user raise a separate at-me indicator. While gameGaming is true, the chat
 * container is hidden and the newest message appears in an optional one-line banner instead.
 * Messages that arrive while the banner is sliding wait in memberChatMessage and are played back
 * one at a time. Room-enter messages have their own capped queue and a chain of slide animations,
 * and each animation pulls the next message when it ends. Keyboard, game and host-effect offsets
 * are merged in refreshRecyclerViewBottomPadding, and each update is followed by a request to
 * scroll to the bottom.
 */
package com.pelnoren.chunk.controller.activity.voicechat.chat

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.config.BaseUserConfig
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.MemberChatMessage
import com.pelnoren.chunk.app.im.message.MemberImageChatMessage
import com.pelnoren.chunk.app.im.message.RoomChatStickerMessage
import com.pelnoren.chunk.app.im.message.RoomEnterMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.MedalWallView
import com.pelnoren.chunk.app.widget.VoiceChatCardRecyclerView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.app.widget.recycler.RecyclerViewUtil
import com.pelnoren.chunk.app.widget.textview.BaseEmojiTextView
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl
import com.pelnoren.chunk.controller.activity.room.tools.FrequencyControlTools
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue

/**
 * 猜歌消息界面
 */
class ChatHolder(
    val ac : FragmentActivity,
    val inflater: LayoutInflater,
    val parent: FrameLayout,
    val guessChatHolderExtend_ll_moreMessage : View?,
    val newMessageAndAtMeDelegate: NewMessageAndAtMeDelegate?,
    val chatHolderCallback: ChatHolderCallback
) : RecyclerView.OnScrollListener() {

    /**
     * Lets a host take over the new-message and at-me indicators. Each method returns true when it
     * handled the change. Any other result, or a null delegate, makes the holder set its own
     * view's visibility instead.
     */
    interface NewMessageAndAtMeDelegate {

        fun onNewMessageVisibilityChanged(visible: Boolean): Boolean

        fun onAtMeVisibilityChanged(visible: Boolean): Boolean
    }

    //助手信息
    val tool = MessageStylesTool(ac)
    //是否正在游戏中
    private var gameGaming = false
    //所有点击事件
    val onBaseClickListener : OnBaseClickListener = object : OnBaseClickListener() {
        // One listener serves every clickable view built here and dispatches on view id. Views
        // with other ids are ignored.
        override fun onBaseClick(view: View?) {
            view?.also {
                when(it.id) {
                    R.id.guessChatHolderExtend_ll_moreMessage -> {//点击了更多信息，打开输入框
                        touchMoreMessage()
                    }
                    R.id.guessChatHolder_iv_stow -> {//收起输入框
                        touchStow()
                    }
                    R.id.guessChatHolderExtend_iv_newUserPortrait -> {//打开用户信息界面
                        // The portrait's tag is set to the message sender in onBuildBannerText. A
                        // tag that is not a BaseUserEntity, such as a null sender, makes the click
                        // do nothing.
                        val entity = it.tag
                        if(entity is BaseUserEntity) {
                            chatHolderCallback.onShowVoiceChatRoomUserPanelInstructions(entity.getUserId(), entity)
                            // Collapses the input as touchStow does after opening the user panel.
                            // During a game, this also brings the banner back.
                            touchStow()
                        }
                    }
                    R.id.guessChatHolder_tv_newMessage -> {//有新消息
                        onReceivedScrollToBottom()
                    }
                    R.id.guessChatHolder_tv_atMe -> {//有人@我
                        onTouchAtMe()
                    }
                }
            }
        }
    }
    //底部布局
    val root : View = inflater.inflate(R.layout.guess_chat_holder_layout, parent, false)
    //底部容器容器
    val guessChatHolder_fl_rootChat : View = root.findViewById(R.id.guessChatHolder_fl_rootChat)
    /**
     * These are the three bottom-offset sources, and refreshRecyclerViewBottomPadding takes their
     * maximum rather than their sum. The game value is stored negated, so it can be negative.
     */
    private var _softKeyboardBottomPadding: Int = 0
    private var _gameBottomPadding: Int = 0
    private var _hostEffectBottomPadding: Int = 0
    //聊天列表
    val guessChatHolder_tv_recyclerView : VoiceChatCardRecyclerView = root.findViewById(R.id.guessChatHolder_tv_recyclerView)
    //游戏内聊天内容
    //显示更多消息
    val guessChatHolderExtend_iv_newUserPortrait : ImageView? = guessChatHolderExtend_ll_moreMessage?.findViewById<ImageView?>(R.id.guessChatHolderExtend_iv_newUserPortrait)?.also { it.setOnClickListener(onBaseClickListener) }
    /**
     * These banner views are looked up inside the optional more-message view. Each one is null
     * when that view is absent, so every later use goes through a safe call.
     */
    val guessChatHolderExtend_tv_newUserMessage : BaseEmojiTextView? = guessChatHolderExtend_ll_moreMessage?.findViewById<BaseEmojiTextView?>(R.id.guessChatHolderExtend_tv_newUserMessage)?.also { it.setFontHighlight(true) }
    val guessChatHolderExtend_tv_newUserMessageEnd : BaseEmojiTextView? = guessChatHolderExtend_ll_moreMessage?.findViewById<BaseEmojiTextView?>(R.id.guessChatHolderExtend_tv_newUserMessageEnd)?.also { it.setFontHighlight(true) }
    val guessChatHolderExtend_iv_newUserMore : ImageView? = guessChatHolderExtend_ll_moreMessage?.findViewById<ImageView?>(R.id.guessChatHolderExtend_iv_newUserMore)
    val guessChatHolderExtend_wall : MedalWallView? = guessChatHolderExtend_ll_moreMessage?.findViewById<MedalWallView?>(R.id.guessChatHolderExtend_wall)
    //游戏结束遮罩层
    val guessChatHolder_fl_bg : View = root.findViewById(R.id.guessChatHolder_fl_bg)
    //游戏结束收起输入框按钮
    val guessChatHolder_iv_stow : View = root.findViewById<View>(R.id.guessChatHolder_iv_stow).also { it.setOnClickListener(onBaseClickListener) }
    //新消息
    val guessChatHolder_tv_newMessage = root.findViewById<View>(R.id.guessChatHolder_tv_newMessage).also { it.setOnClickListener(onBaseClickListener) }
    //有人@我
    val guessChatHolder_tv_atMe = root.findViewById<View>(R.id.guessChatHolder_tv_atMe).also { it.setOnClickListener(onBaseClickListener) }
    /**
     * Portrait options shared by the two banner branches that show a portrait: a default-head
     * placeholder drawn as a circle.
     */
    private val options : DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(CircleBitmapDisplayer()).build()
    //展示没有展示的最后一个消息
    internal var runAnimation = false
    /**
     * The banner's slide-in animator from showAnimationLastMoreMessage. While it is running,
     * messages arriving during a game are queued instead of restarting the banner.
     */
    private var showMoreObIn : ObjectAnimator? = null
    /**
     * These adapter callbacks keep _hasNewMessage and mFirstAtMeIndex in step with the list's
     * rows. They also pass user actions on messages to chatHolderCallback or open the image viewer
     * and family page directly.
     */
    private val _adapterListener : ChatHolderAdapter.VoiceChatRoomChatAdapterListener = object : ChatHolderAdapter.VoiceChatRoomChatAdapterListener {
        override fun onMessageAttachedToWindow(position: Int, message: AbsRoomChatMessage<*>, itemCount: Int) {
            if(this@ChatHolder._hasNewMessage) {//当前有新消息
                // Only attaching the very last row clears the flag. For example, in a 40-item list
                // only position 39 counts.
                if(position == itemCount - 1) {//展示的是最后一个消息
                    this@ChatHolder._hasNewMessage = false//重置新消息显示
                    if(newMessageAndAtMeDelegate?.onNewMessageVisibilityChanged(false) != true) {
                        guessChatHolder_tv_newMessage.visibility = View.GONE
                    }
                }
            }
        }

        // Keeps mFirstAtMeIndex on the same message when rows are removed. With the at-me message
        // at 10, removing row 3 moves the index to 9. Removing row 10 itself drops the record and
        // hides the indicator. Removing a row after 10 changes nothing.
        override fun onMessageRemoved(position: Int, message: AbsRoomChatMessage<*>) {
            if(mFirstAtMeIndex == position)  {
                //移除的是第一次@我的消息，那么清空所有的@我的消息记录
                clearAtMeRecords()
            } else if(mFirstAtMeIndex > position) {
                mFirstAtMeIndex --
            }
        }

        // Clearing the list makes both the stored at-me position and the new-message flag
        // meaningless, so both are reset.
        override fun onMessageCleared() {
            clearAtMeRecords()
            if(this@ChatHolder._hasNewMessage) {
                this@ChatHolder._hasNewMessage = false
                if(newMessageAndAtMeDelegate?.onNewMessageVisibilityChanged(false) != true) {
                    guessChatHolder_tv_newMessage.visibility = View.GONE
                }
            }
        }

        override fun onMessageSenderClicked(user: BaseUserEntity) {
            chatHolderCallback.onShowVoiceChatRoomUserPanelInstructions(user.getUserId(), user)
            touchStow()
        }

        // A long press on the sender hands that user to openTextInputInstructions rather than
        // opening the user panel.
        override fun onMessageSenderLongClicked(user: BaseUserEntity) {
            chatHolderCallback.openTextInputInstructions(user)
        }

        override fun onFamilyNameplateClicked(familyNameplate: FamilyNameplateGroupEntity) {
            FamilyHomeActivity.open(ac, familyNameplate.familyId)
        }

        override fun onTextMessageMessageLongClicked(message: MemberChatMessage, view: View) {
            tool.showCopyToClipboardPlain(message, view)
        }

        // Opens the viewer only for a non-null, non-empty image URL; any other click on an image
        // message is ignored.
        override fun onImageMessageClicked(message: MemberImageChatMessage, view: View) {
            message.imageUrl?.takeIf { it.isNotEmpty() }?.let {
                SimpleImageLookUpActivity.open(
                        view.context,
                        SimpleImageProviderDefaultImpl(it, view),
                        true
                )
            }
        }

        override fun onMessageLinkClicked(link: String) {
            chatHolderCallback.onMessageLinkClicked(link)
        }

        override fun onKeyPointImageMessageClicked(uri: String, view: View) {
            SimpleImageLookUpActivity.open(
                    view.context,
                    SimpleImageProviderDefaultImpl(uri, view),
                    true
            )
        }

        override fun onSingerDuelSingResultReportClicked(message: SingerDuelSingResultMessage, reportedAction: Runnable) {
            chatHolderCallback.onSingerDuelSingResultReportClicked(message, reportedAction)
        }

        override fun onSingerDuelSingResultFollowClicked(message: SingerDuelSingResultMessage, followedAction: Runnable) {
            chatHolderCallback.onSingerDuelSingResultFollowClicked(message, followedAction)
        }

        override fun onSingerDuelSingResultSendGiftClicked(message: SingerDuelSingResultMessage) {
            chatHolderCallback.onSingerDuelSingResultSendGiftClicked(message)
        }
    }
    /**
     * Declared after _adapterListener because property initializers run from top to bottom. Moving
     * it above would pass a listener that is not yet initialised.
     */
    val chatHolderAdapter = ChatHolderAdapter(ac, _adapterListener)
    /**
     * Vertical and not reversed, so index 0 is at the top and itemCount - 1 is the newest row. The
     * code below relies on this wherever it means the bottom.
     */
    val linearLayoutManager = FixScrollToTopLinearLayoutManager(
        guessChatHolder_tv_recyclerView.context, RecyclerView.VERTICAL, false
    )

    private val mainLooper = Looper.getMainLooper()

    /**
     * 该工具类用来处理多次调用滚动到底部可能造成的卡顿
     */
    private val _scrollToBottomFrequencyControlTools = object : FrequencyControlTools(300, mainLooper) {
        // The throttled body. It smooth-scrolls to the last index only when there are at least two
        // items, so an empty or one-row list is left alone. onReceivedScrollToBottom feeds it
        // through process(), and onTouchAtMe calls release() before jumping.
        override fun run() {
            // The item count is read when the body runs, not when the scroll was requested.
            // Messages added during the 300 ms window are therefore included in the target.
            val totalCount = guessChatHolder_tv_recyclerView?.adapter?.itemCount ?: 0
            if(totalCount > 1) {
                guessChatHolder_tv_recyclerView.smoothScrollToPosition(totalCount - 1)
            }
        }
    }

    /**
     * Sets up the list: the layout manager first, then this holder as scroll listener, then the
     * adapter, then the layout-change listener that keeps the last row in sight.
     */
    init {
        guessChatHolderExtend_ll_moreMessage?.setOnClickListener(onBaseClickListener)
        //设置布局管理器和适配器
        guessChatHolder_tv_recyclerView.layoutManager = linearLayoutManager
        // Registering the holder makes onScrollStateChanged below run for this list.
        guessChatHolder_tv_recyclerView.addOnScrollListener(this) //监听滚动停止事件
        guessChatHolder_tv_recyclerView.adapter = chatHolderAdapter
        // A list that showed its last row keeps it in sight when it gets shorter (a game's areas
        // above or below it grow); its layout manager alone keeps the first row in place and cuts
        // the newest one off at the new end.
        guessChatHolder_tv_recyclerView.addOnLayoutChangeListener { v, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (_showsLastRow && bottom - top < oldBottom - oldTop) {
                // Scrolls down by exactly the height that was lost. A list that shrinks from 800
                // to 600 px scrolls 200 px, so the rows that were at the bottom stay at the
                // bottom.
                v.scrollBy(0, oldBottom - oldTop - (bottom - top))
            }
            // Recomputed after every layout, including ones that grow or keep the height, so the
            // next shrink uses fresh state.
            _showsLastRow = !v.canScrollVertically(1)
        }
    }
    /**
     * 更新RecycleView触摸监听
     */
    fun updateRecyclerViewTouchListener(touchBelowRecyclerViewListener: View.OnTouchListener?) {
        // Passing null removes any touch listener set earlier on the list.
        guessChatHolder_tv_recyclerView.setOnTouchListener(touchBelowRecyclerViewListener)
    }
    private val rvUtil: RecyclerViewUtil by lazy { RecyclerViewUtil() }
    /**
     * True while the new-message indicator should show. The delayed check after an off-screen
     * arrival sets it. Attaching the last row, scrolling at least half of it into view,
     * onReceivedScrollToBottom, or clearing the list resets it.
     */
    private var _hasNewMessage: Boolean = false
    // Whether the list showed its last row at its last layout or when its last scroll stopped.
    private var _showsLastRow = false

    /**
     * When a scroll stops, records whether the end is reached. If a new message is pending, the
     * indicator is cleared once at least half of the last item is visible.
     */
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when(newState) {
            RecyclerView.SCROLL_STATE_IDLE -> {
                _showsLastRow = !recyclerView.canScrollVertically(1)
                if(_hasNewMessage) {
                    if(rvUtil.isLastItemDisplayedMoreThanPercent(guessChatHolder_tv_recyclerView, linearLayoutManager, 0.5f, true)) {
                        _hasNewMessage = false
                        if(newMessageAndAtMeDelegate?.onNewMessageVisibilityChanged(false) != true) {
                            guessChatHolder_tv_newMessage.visibility = View.GONE
                        }
                    }
                }
            }
        }
    }

    /**
     * Room-enter messages waiting for the welcome animation. onReceivedRoomEnter keeps at most 50
     * by dropping the oldest, and onReceivedRoomOut removes a leaving user's entries.
     */
    val roomEnterMessage = LinkedBlockingQueue<RoomEnterMessage>()

    /**
     * Banner queue, used only while a game is running. Incoming messages are put here, and
     * showAnimationLastMoreMessage polls one at a time.
     */
    val memberChatMessage = LinkedBlockingQueue<AbsRoomChatMessage<*>>()
    /**
     * 是否正在欢迎 进入房间用户
     */
    private var isEnterRoomAnimationRunning = false
    /**
     * 36 dp converted to pixels once; used as the bottom padding while a host effect is shown.
     */
    private val dip36 = DipPxConversion.dip2px(36f)
    /**
     * 用户进入房间
     */
    fun onReceivedRoomEnter(message : RoomEnterMessage, guessChatHolder_ll_enterRoomRoot : View, guessChatHolder_ll_enterRoomUser : BaseTextView) {
        // Evicts the oldest entry before adding once 50 are queued, so the queue never holds more
        // than 50. The 51st arrival evicts the first.
        if(roomEnterMessage.size >= 50) roomEnterMessage.poll()
        roomEnterMessage.offer(message)
        //正在欢迎消息,直接返回
        if(isEnterRoomAnimationRunning) return
        pullReceivedRoomEnter(guessChatHolder_ll_enterRoomRoot, guessChatHolder_ll_enterRoomUser)
    }
    /**
     * 获取新消息
     */
    fun pullReceivedRoomEnter(guessChatHolder_ll_enterRoomRoot: View, guessChatHolder_ll_enterRoomUser: BaseTextView) {
        // Each call shows one queued welcome. It slides in from the right after a 1 s delay over
        // 400 ms, waits 1 s, slides out to the left over 400 ms, then calls itself for the next.
        // An empty queue ends the chain and clears isEnterRoomAnimationRunning so the next arrival
        // starts a new chain.
        val message = roomEnterMessage.poll()
        if(message != null) {
            val sender = message.sender
            // A message with no sender is skipped by recursing straight to the next one, with no
            // animation.
            if(sender != null) {
                isEnterRoomAnimationRunning = true
                guessChatHolder_ll_enterRoomUser.text = tool.catNickName(ac.resources, sender.getNickname())
                //弹出
                val f = DeviceConfig.deviceWidthPixels() * 1f
                val slideIn = ObjectAnimator.ofFloat(guessChatHolder_ll_enterRoomRoot, "translationX", f, 0f)
                slideIn.duration = 400
                slideIn.startDelay = 1000
                slideIn.interpolator = DecelerateInterpolator()
                slideIn.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        //收起
                        val slideOut = ObjectAnimator.ofFloat(guessChatHolder_ll_enterRoomRoot, "translationX", 0f, -f)
                        slideOut.duration = 400
                        slideOut.startDelay = 1000
                        slideOut.interpolator = DecelerateInterpolator()
                        slideOut.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // The next welcome starts only after this one has fully slid out,
                                // so two welcomes never overlap.
                                pullReceivedRoomEnter(guessChatHolder_ll_enterRoomRoot, guessChatHolder_ll_enterRoomUser)
                            }
                        })
                        slideOut.start()
                    }
                })
                slideIn.start()

            } else {
                pullReceivedRoomEnter(guessChatHolder_ll_enterRoomRoot, guessChatHolder_ll_enterRoomUser)
            }
        } else {
            isEnterRoomAnimationRunning = false
        }
    }

    /**
     * Removes every queued welcome whose sender has this user id, using the iterator so the queue
     * is changed safely while walking it. A welcome that is already animating is not affected.
     */
    fun onReceivedRoomOut(userId: Int) {
        val iterator = roomEnterMessage.iterator()
        while(iterator.hasNext()) {
            val message = iterator.next()
            message.sender?.also {
                if(it.getUserId() == userId) {
                    iterator.remove()
                }
            }
        }
    }

    /**
     * 实时更新用户答案
     */
    fun updateAnswer(userId: Int, textAnswerTime: Long, textAnswerContent: String?, isPinyin : Boolean) {
        chatHolderAdapter.put(userId, textAnswerTime, textAnswerContent, isPinyin)
    }

    /**
     * Same as the overload above but takes the answer as a list of strings. Both only pass their
     * arguments to chatHolderAdapter.put.
     */
    fun updateAnswer(userId: Int, textAnswerTime: Long, textAnswerContent: List<String?>?, isPinyin : Boolean) {
        chatHolderAdapter.put(userId, textAnswerTime, textAnswerContent, isPinyin)
    }

    /**
     * Adapter index of the earliest recorded message that mentions the current user, or -1 for
     * none. It is set only while it is -1, shifted by onMessageRemoved and reset by
     * clearAtMeRecords.
     */
    private var mFirstAtMeIndex = -1

    /**
     * The input bar height last passed to updateRecyclerViewOffsetYBecauseSoftKeyboardChanged. It
     * is kept with softKeyboardHeight so unchanged updates can be skipped.
     */
    private var inputBarHeight : Int = 0

    /**
     * Jumps to the first at-me message only when the stored index is still inside the list; -1 or
     * an out-of-range index does nothing. The record itself is not cleared here.
     */
    fun onTouchAtMe() {
        if(mFirstAtMeIndex >= 0
                && mFirstAtMeIndex < chatHolderAdapter.itemCount) {
            //因为RecyclerView刷新的机制，
            // 如果此时有一次的滑动到底部操作而没有执行的话，
            // 那么就可能出现还没滑动到底部(从严格意义上来讲)就滑动到了MEMBER CHAT
            // 因此需要在滑动到指定位置前执行一次滑动到底部最后一个子项的操作
            _scrollToBottomFrequencyControlTools.release()

            // A non-animated jump, so the list lands on the mention at once instead of racing the
            // throttled smooth scroll.
            guessChatHolder_tv_recyclerView?.scrollToPosition(mFirstAtMeIndex)
            chatHolderCallback.onAtMeClicked()
        }
    }

    /**
     * Checks a MemberChatMessage's atInfo for the current user's userIdInt from BaseUserConfig.
     * The index is taken as itemCount - 1, so this must run right after the message was added. A
     * mention inside one's own message is ignored, and the first matching entry ends the loop
     * either way.
     */
    private fun inspectAtMe(message: AbsRoomChatMessage<*>) {
        if(message is MemberChatMessage) {
            message.atInfo?.let {
                val userIdInt = BaseUserConfig.ins().userIdInt
                for(atInfo in it) {
                    if (atInfo.userId == userIdInt) {
                        if(message.sender?.userId == atInfo.userId) {
                            //如果是自己发出的消息，就不需要做处理了
                            break
                        }

                        // Only the first mention is kept as the jump target. With a mention at 12
                        // already stored, one at 20 only keeps the indicator visible.
                        if(mFirstAtMeIndex == -1) {
                            mFirstAtMeIndex = chatHolderAdapter.itemCount - 1
                        }
                        if(newMessageAndAtMeDelegate?.onAtMeVisibilityChanged(true) != true) {
                            guessChatHolder_tv_atMe.visibility = View.VISIBLE
                        }
                        break
                    }
                }
            }
        }
    }
    /**
     * 收到消息
     */
    fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?) {
        // Adds one message, feeds the game banner if a game is running, checks for a mention, then
        // either follows the bottom or schedules the new-message check.
        if(message == null) return

        // Whether to follow the bottom is decided before adding, from whether at least half of the
        // current last item shows. An open copy-to-clipboard popup blocks following.
        val hasOpenCopyToClipboard = tool.hasCopyToClipboardPlainShow()

        //计算滑动至最后一个子项
        val scrollToBottom = rvUtil.isLastItemDisplayedMoreThanPercent(guessChatHolder_tv_recyclerView, linearLayoutManager, 0.5f, true) && !hasOpenCopyToClipboard

        // Added before inspectAtMe so that itemCount - 1 there is this message's index.
        chatHolderAdapter.addMessage(message)

        if(gameGaming) {
            // An empty banner queue means nothing is pending. If the banner is hidden, it is
            // filled directly and made visible only when the chat container is not visible;
            // otherwise it is animated through showAnimationLastMoreMessage.
            if(memberChatMessage.size == 0) {
                memberChatMessage.add(message)
                if(guessChatHolderExtend_ll_moreMessage != null && guessChatHolderExtend_ll_moreMessage.visibility == View.GONE){
                    //如果当前没有显示消息
                    if (guessChatHolder_fl_rootChat.visibility != View.VISIBLE){
                        guessChatHolderExtend_ll_moreMessage.visibility = View.VISIBLE
                    }
                    //展示
                    onBuildBannerText(message)
                } else {
                    showAnimationLastMoreMessage()
                }
            } else {
                //确定展示的不是第一个消息才加入缓存
                if(gameGaming) {
                    //如果没有完全显示
                    if (guessChatHolderExtend_ll_moreMessage?.visibility == View.VISIBLE) {
                        // If the banner is showing and no slide-in is running, pending items are
                        // discarded and only this newest message is animated. During a slide-in,
                        // the message is queued for the chain to pick up.
                        if(showMoreObIn?.isRunning != true) {
                            memberChatMessage.clear();
                            memberChatMessage.add(message);
                            showAnimationLastMoreMessage();
                        }else {
                            //加入缓存
                            memberChatMessage.add(message);
                        }
                    }else {
                        //加入缓存
                        memberChatMessage.add(message);
                    }
                } else {
                    //加入缓存
                    memberChatMessage.add(message)
                }
            }
        }

        // Runs for every message, in or out of a game, so mentions are tracked even while the
        // banner is in use.
        inspectAtMe(message)

        if(scrollToBottom) {//如果已经滑动到底部
            //滑动到底部
            onReceivedScrollToBottom()
        } else {//如果还没有滑动到底部
            //延迟检查
            guessChatHolder_tv_newMessage?.postDelayed({
                // Checked 250 ms later against a stricter 80% of the last item, after the new row
                // has had time to lay out. If 60% of that row shows, the indicator appears; at 90%
                // it does not.
                if(!rvUtil.isLastItemDisplayedMoreThanPercent(guessChatHolder_tv_recyclerView, linearLayoutManager, 0.8f, false)) {
                    _hasNewMessage = true
                    if(newMessageAndAtMeDelegate?.onNewMessageVisibilityChanged(true) != true) {
                        guessChatHolder_tv_newMessage.visibility = View.VISIBLE
                    }
                }
            }, 250)
        }
    }

    /**
     * Batch form of onReceivedGroupChatMessage. Mentions are checked per MemberChatMessage through
     * the adapter's append loop, and only the last message of the batch goes to the game banner.
     */
    fun onReceivedGroupChatMessages(forceScrollToBottom: Boolean, messages: List<AbsRoomChatMessage<*>>?) {
        if(messages.isNullOrEmpty()) return

        // Because && binds tighter than ||, forceScrollToBottom skips both the visibility test and
        // the popup test here. onReceivedScrollToBottom still does nothing while the copy popup is
        // open.
        val hasOpenCopyToClipboard = tool.hasCopyToClipboardPlainShow()

        //计算滑动至最后一个子项
        val scrollToBottom = forceScrollToBottom
                || rvUtil.isLastItemDisplayedMoreThanPercent(guessChatHolder_tv_recyclerView, linearLayoutManager, 0.5f, true) && !hasOpenCopyToClipboard

        chatHolderAdapter.appendMessages(messages, object : ChatHolderAdapter.AppendMessagesLoopCallback {
            override fun onProcessMemberChatMessage(message: MemberChatMessage) {
                inspectAtMe(message)
            }
        })

        if(gameGaming) {
            // The batch is non-empty here because of the early return above, so size - 1 is a
            // valid index.
            val lastMessage = messages?.run { this[size - 1]}

            lastMessage?.also { message ->
                if(memberChatMessage.size == 0) {
                    memberChatMessage.add(message)
                    if(guessChatHolderExtend_ll_moreMessage != null && guessChatHolderExtend_ll_moreMessage.visibility == View.GONE){
                        //如果当前没有显示消息
                        if (guessChatHolder_fl_rootChat.visibility != View.VISIBLE){
                            guessChatHolderExtend_ll_moreMessage.visibility = View.VISIBLE
                        }
                        //展示
                        onBuildBannerText(message)
                    } else {
                        showAnimationLastMoreMessage()
                    }
                } else {
                    //确定展示的不是第一个消息才加入缓存
                    if(gameGaming) {
                        //如果没有完全显示
                        if (guessChatHolderExtend_ll_moreMessage?.visibility == View.VISIBLE) {
                            if(showMoreObIn?.isRunning != true) {
                                memberChatMessage.clear();
                                memberChatMessage.add(message);
                                showAnimationLastMoreMessage();
                            }else {
                                //加入缓存
                                memberChatMessage.add(message);
                            }
                        }else {
                            //加入缓存
                            memberChatMessage.add(message);
                        }
                    } else {
                        //加入缓存
                        memberChatMessage.add(message)
                    }
                }
            }
        }

        if(scrollToBottom) {//如果已经滑动到底部
            //滑动到底部
            onReceivedScrollToBottom()
        } else {//如果还没有滑动到底部
            //延迟检查
            guessChatHolder_tv_newMessage?.postDelayed({
                // Same delayed 80% check as for a single message, run once for the whole batch.
                if(!rvUtil.isLastItemDisplayedMoreThanPercent(guessChatHolder_tv_recyclerView, linearLayoutManager, 0.8f, false)) {
                    _hasNewMessage = true
                    if(newMessageAndAtMeDelegate?.onNewMessageVisibilityChanged(true) != true) {
                        guessChatHolder_tv_newMessage.visibility = View.VISIBLE
                    }
                }
            }, 250)
        }
    }

    /**
     * 收起输入框
     */
    fun touchStow() {
        // Closes the keyboard and the input panel through the callback in every mode; the rest
        // runs only during a game.
        chatHolderCallback.closeSoftKeyboardInput()//隐藏输入框 操作 输入法
        chatHolderCallback.onCloseInputMongolia()//隐藏输入框 操作 弹出框

        // During a game, the banner is refilled with the adapter's last message. The chat
        // container then slides down by its own height over 200 ms, is hidden, and has its
        // translation reset to 0 so the next show starts in place.
        if(gameGaming) {//游戏的收起方式
            //刷入一条消息
            chatHolderAdapter.getLastMessage()?.also {
                guessChatHolderExtend_ll_moreMessage?.also {
                    //设置显示
                    it.visibility = View.VISIBLE
                }
                //刷入消息
                onBuildBannerText(it)
            }

            //向下滑动
            guessChatHolder_fl_rootChat?.also {
                val oa = ObjectAnimator.ofFloat(it, "translationY", 0f, it.height * 1f)
                oa.duration = 200
                oa.interpolator = DecelerateInterpolator()
                oa.start()
                oa.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        it.translationY = 0f
                        it.visibility = View.GONE
                    }
                })
            }

        }
    }
    /**
     * 点击显示更多消息
     */
    private fun touchMoreMessage() {
        // Reverses touchStow's game branch: hides the banner, shows the chat container, opens the
        // input panel and follows the bottom.
        guessChatHolderExtend_ll_moreMessage?.visibility = View.GONE
        guessChatHolder_fl_rootChat.visibility = View.VISIBLE
        chatHolderCallback.onOpenInputMongolia()
        onReceivedScrollToBottom()
    }


    /**
     * 滑动到底部
     */
    fun onReceivedScrollToBottom() {
        // Does nothing while the copy-to-clipboard popup is open, and leaves the new-message flag
        // as it is. Otherwise it asks the throttle for a scroll when there are two or more items
        // and clears the indicator at once, before the scroll lands.
        if(!tool.hasCopyToClipboardPlainShow()) {
            val totalCount = chatHolderAdapter.itemCount

            if(totalCount > 1) {
                //滑动到底部，该工具类用来处理多次调用滑动到底部可能造成的卡顿
                _scrollToBottomFrequencyControlTools.process()
            }

            if(_hasNewMessage) {
                _hasNewMessage = false
                if(newMessageAndAtMeDelegate?.onNewMessageVisibilityChanged(false) != true) {
                    guessChatHolder_tv_newMessage.visibility = View.GONE
                }
            }
        }
    }


    /**
     * Sets the non-game layout: chat container visible; banner, mask and stow button hidden;
     * indicators back at their resting position.
     */
    fun onReceivedGuessWordGameWaiting() {
        //游戏界面隐藏
        gameGaming = false
        //底部输入框显示
        guessChatHolder_fl_rootChat.visibility = View.VISIBLE
        guessChatHolderExtend_ll_moreMessage?.visibility = View.GONE
        //游戏界面遮罩隐藏
        guessChatHolder_fl_bg.visibility = View.GONE
        //界面重新排列
        onReceivedRoomPlayModeChanged(false)
        //游戏界面 收起输入框按钮 隐藏
        guessChatHolder_iv_stow.visibility = View.GONE
    }

    /**
     * Like the waiting state but also hides the chat container and calls tool.dismiss().
     */
    fun onReceivedGuessWordGameStarting() {
        //游戏界面隐藏
        gameGaming = false
        guessChatHolder_fl_rootChat.visibility = View.GONE
        guessChatHolderExtend_ll_moreMessage?.visibility = View.GONE
        guessChatHolder_fl_bg.visibility = View.GONE
        onReceivedRoomPlayModeChanged(false)
        guessChatHolder_iv_stow.visibility = View.GONE

        //关闭其他
        tool.dismiss()
    }

    /**
     * Only toggles the chat container; hiding it also calls tool.dismiss(). gameGaming and the
     * banner are left as they are.
     */
    fun onReceivedVisibilityStateChanged(visible: Boolean) {
        if(visible) {
            guessChatHolder_fl_rootChat.visibility = View.VISIBLE
        } else {
            guessChatHolder_fl_rootChat.visibility = View.GONE
            //关闭其他
            tool.dismiss()
        }
    }

    /**
     * 计算底部布局的最终高度
     */
    fun calculateInputBarHeightMoreHeight(inputBarHeight: Int): Int {
        // Subtracts the list's own bottom margin from the bar height and clamps at 0. A 150 px bar
        // with a 50 px margin gives 100; a 200 px margin gives 0. Params without margins count as
        // a margin of 0.
        val layoutParams = guessChatHolder_tv_recyclerView.layoutParams
        var bottomMargin = 0
        if(layoutParams is ViewGroup.MarginLayoutParams) {
            bottomMargin = layoutParams.bottomMargin
        }
        return Math.max(0, inputBarHeight - bottomMargin)
    }
    private var softKeyboardHeight = 0
    /**
     * 因为键盘高度已经发生变化，更改RecycleView偏移位置
     */
    fun updateRecyclerViewOffsetYBecauseSoftKeyboardChanged(softKeyboardHeight: Int, inputBarHeight : Int) {
        // Skips all work when neither height changed. A bar height of 0 adds nothing; otherwise
        // only the bar's part above the list margin is added. For example, keyboard 700, bar 150
        // and margin 50 give 800 px.
        if(this.softKeyboardHeight != softKeyboardHeight || this.inputBarHeight != inputBarHeight) {
            this.softKeyboardHeight = softKeyboardHeight
            this.inputBarHeight = inputBarHeight
            val inputBarHeightMoreHeight = if(inputBarHeight == 0) {
                0
            } else {
                calculateInputBarHeightMoreHeight(inputBarHeight)
            }
            _softKeyboardBottomPadding = inputBarHeightMoreHeight + softKeyboardHeight
            refreshRecyclerViewBottomPadding()
            onReceivedScrollToBottom()
        }

    }

    /**
     * 因为游戏主界面高度发生变化，更改RecycleView偏移位置
     */
    fun updateRecyclerViewOffsetYBecauseGameProcess(offsetWithBottomBar: Int) {
        // The offset is stored negated. An offset of -200 ends the chat 200 px higher. A positive
        // offset gives a negative value, which loses to the other paddings in the max.
        val negativeOffsetWithBottomBar = -offsetWithBottomBar
        // A repeated identical offset returns early, with no new layout and no scroll request.
        if(_gameBottomPadding != negativeOffsetWithBottomBar) {
            _gameBottomPadding = negativeOffsetWithBottomBar
            refreshRecyclerViewBottomPadding()
            onReceivedScrollToBottom()
        }
    }

    /**
     * 因为主持人特效界面变化，更改RecycleView偏移位置
     */
    fun updateRecyclerViewOffsetYBecauseHostEffectChanged(hasHostEffect: Boolean) {
        // Applied on every call, even when unchanged, so each call lays out again and requests a
        // scroll.
        _hostEffectBottomPadding = if(hasHostEffect) dip36 else 0
        refreshRecyclerViewBottomPadding()
        onReceivedScrollToBottom()
    }

    /**
     * Sets the game layout: chat container hidden, mask and stow button shown, indicators moved
     * down 50 dp. The banner is filled with the last message only if the list has one.
     */
    fun onReceivedGuessWordGameGaming() {
        //游戏界面
        gameGaming = true
        guessChatHolder_fl_rootChat.visibility = View.GONE
        guessChatHolder_fl_bg.visibility = View.VISIBLE
        onReceivedRoomPlayModeChanged(true)
        guessChatHolder_iv_stow.visibility = View.VISIBLE

        //显示聊天内容
        chatHolderAdapter.getLastMessage()?.also {
            guessChatHolderExtend_ll_moreMessage?.visibility = View.VISIBLE
            //绘制界面
            onBuildBannerText(it)
        }
    }

    /**
     * Follows the bottom first. Only a closed keyboard during a game shows the banner; every other
     * case shows the chat container and hides the banner.
     */
    fun onReceivedOffKeyboard(hasOpen: Boolean) {
        onReceivedScrollToBottom()
        if(gameGaming && !hasOpen) {
            guessChatHolder_fl_rootChat.visibility = View.GONE
            guessChatHolderExtend_ll_moreMessage?.visibility = View.VISIBLE
        } else {
            guessChatHolder_fl_rootChat?.visibility = View.VISIBLE
            guessChatHolderExtend_ll_moreMessage?.visibility = View.GONE
        }

    }
    /**
     * 展示最后一条消息
     */
    internal fun showAnimationLastMoreMessage() {
        // Allows only one banner transition at a time. runAnimation is set before the slide-out
        // and cleared after the slide-in, which then calls this again to drain the queue.
        if(runAnimation) return
        // 获取最后一条
        val lastMessageCache =  memberChatMessage.poll() ?: return

        // With the chat container hidden, the banner animates only in game mode and only if it is
        // visible and not already sliding in. Otherwise the polled message is not shown by this
        // branch.
        if(guessChatHolder_fl_rootChat?.visibility == View.GONE) {
            if(gameGaming) {
                //确定动画是否已经结束
                guessChatHolderExtend_ll_moreMessage?.also {
                    if(it.visibility == View.VISIBLE && showMoreObIn?.isRunning != true) {
                        //开始动画
                        runAnimation = true

                        //隐藏消息
                        val f = DeviceConfig.deviceWidthPixels() * 1f
                        // Slides the banner fully off to the left by the device width, after a 500
                        // ms delay and over 200 ms.
                        val slideOut = ObjectAnimator.ofFloat(it, "translationX", 0f, -f)
                        slideOut.duration = 200
                        slideOut.startDelay = 500
                        slideOut.interpolator = DecelerateInterpolator()
                        slideOut.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                //展示一个新的消息
                                onBuildBannerText(lastMessageCache)
                                //测量宽度
                                var widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                                        View.MeasureSpec.UNSPECIFIED)
                                var heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
                                        View.MeasureSpec.UNSPECIFIED)
                                // Measured without constraints after the new text is set, so the
                                // slide-in starts one banner width plus 15 dp left of its place. A
                                // 300 px banner on a screen where 15 dp is 45 px starts at -345.
                                it.measure(widthMeasureSpec, heightMeasureSpec)
                                val measuredWidth = it.measuredWidth + DipPxConversion.dip2px(15f)
                                showMoreObIn = ObjectAnimator.ofFloat(guessChatHolderExtend_ll_moreMessage, "translationX", -(measuredWidth.toFloat()), 0f)
                                showMoreObIn?.also {
                                    it.duration = 200
                                    it.startDelay = 500
                                    it.interpolator = DecelerateInterpolator()
                                    it.start()
                                    it.addListener(object : AnimatorListenerAdapter() {
                                        override fun onAnimationEnd(animation: Animator) {
                                            //完成动画
                                            runAnimation = false
                                            //展示一个新的消息
                                            showAnimationLastMoreMessage()
                                        }
                                    })
                                }


                            }
                        })
                        slideOut.start()
                    }
                }

            }
        } else {
            //隐藏更多消息
            guessChatHolderExtend_ll_moreMessage?.visibility = View.GONE
            //展示一个新的消息
            onBuildBannerText(lastMessageCache)
            //完成动画
            runAnimation = false
        }
    }

    /**
     * Fills the banner by sender type. Type 1 shows only the text and hides portrait, medal wall
     * and end text. Type 5 and all other types show a portrait, an optional medal wall and an end
     * text built here, with the main text built by MessageStylesTool.
     */
    private fun onBuildBannerText(message: AbsRoomChatMessage<*>) {
        when(message.getSenderType()) {
            1 -> {//系统发送
                guessChatHolderExtend_iv_newUserPortrait?.visibility = View.GONE
                guessChatHolderExtend_tv_newUserMessage?.text = message.textContent
                guessChatHolderExtend_wall?.visibility = View.GONE
                guessChatHolderExtend_tv_newUserMessageEnd?.visibility = View.GONE
            }
            5 -> {//上麦申请
                // For type 5, the end text is ": " followed by a string resource, with two colour
                // spans (white_70, then color_ffce54) covering its whole length.
                guessChatHolderExtend_tv_newUserMessage?.also {
                    //清空等级
                    guessChatHolderExtend_wall?.visibility = View.GONE
                    //等级
                    val medalWallEntity = message.userExtra?.simpleMedalWallEntity
                    if (medalWallEntity != null) {
                        guessChatHolderExtend_wall?.also {
                            it.visibility = View.VISIBLE
                            it.setLevel(medalWallEntity)
                            it.setTagUser(message.sender)
                        }
                    }
                    val resources = it.resources
                    val applyText = resources.getString(R.string.room_guess_create_room_mic_request)
                    val stringBuilder = SpannableStringBuilder(":")
                    val colorWhite70 = CommonUtils.getColor(ac, resources, R.color.white_70)
                    stringBuilder.append(" ")
                    stringBuilder.append(applyText)
                    stringBuilder.setSpan(ForegroundColorSpan(colorWhite70),
                            0,
                            stringBuilder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    stringBuilder.setSpan(ForegroundColorSpan(CommonUtils.getColor(ac,
                            resources,
                            R.color.color_ffce54)),
                            0,
                            stringBuilder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    guessChatHolderExtend_tv_newUserMessageEnd?.also {
                        it.visibility = View.VISIBLE
                        it.text = stringBuilder
                    }

                    val sender = message.sender
                    guessChatHolderExtend_iv_newUserPortrait?.visibility = View.VISIBLE
                    // The sender is stored as the portrait's tag so onBaseClick can open that
                    // user's panel.
                    ImageLoader.ins().displayImage(sender?.portrait ?: "", guessChatHolderExtend_iv_newUserPortrait, options)
                    //数据绑定
                    guessChatHolderExtend_iv_newUserPortrait?.tag = sender
                    //开始干活
                    it.text = tool.buildTextMemberChatApplyMessage(it, message.sender)
                }
            }
            else -> {//用户等其他发送者
                // The medal wall is hidden first and shown only when userExtra has a medal entity,
                // so a wall from the previous banner never carries over.
                guessChatHolderExtend_tv_newUserMessage?.also {
                    guessChatHolderExtend_wall?.visibility = View.GONE
                    guessChatHolderExtend_iv_newUserPortrait?.visibility = View.VISIBLE
                    //发送者
                    val sender = message.sender
                    ImageLoader.ins().displayImage(sender?.portrait ?: "", guessChatHolderExtend_iv_newUserPortrait, options)
                    //数据绑定
                    guessChatHolderExtend_iv_newUserPortrait?.tag = sender

                    //绑定默认数据
                    guessChatHolderExtend_wall?.visibility = View.GONE
                    //等级
                    val entity = message.userExtra?.simpleMedalWallEntity
                    if (entity != null) {
                        guessChatHolderExtend_wall?.also { wall ->
                            wall.visibility = View.VISIBLE
                            wall.setLevel(entity)
                            wall.setTagUser(message.sender)
                        }
                    }
                    val summarySpan = SpannableStringBuilder(":")
                    summarySpan.append(" ")
                    if(message is MemberChatMessage) {
                        // The summary is built once per MemberChatMessage and cached on the
                        // message, so later banner refreshes of the same message reuse it.
                        val summary = message.getGoldenMelodyRoomMessageCache() ?: run {
                            val buildListTextMemberChatMessage = tool.buildListTextMemberChatMessage(ac, message)

                            //保存金色旋律大厅消息便利文本，避免过多计算
                            message.saveGoldenMelodyRoomMessageCache(buildListTextMemberChatMessage)

                            buildListTextMemberChatMessage
                        }
                        summarySpan.append(summary)
                    } else if(message is RoomChatStickerMessage) {
                        // Sticker messages end with a fixed resource string; other message types
                        // end with ": " only.
                        summarySpan.append(it.resources.getString(R.string.text_format_private_chat_snatch_vip))
                    }
                    guessChatHolderExtend_tv_newUserMessageEnd?.also {
                        it.visibility = View.VISIBLE
                        it.text  = summarySpan
                    }
                    // Built with this text view's paint so MessageStylesTool can size the text to
                    // it.
                    guessChatHolderExtend_tv_newUserMessage?.text = tool.buildTextMemberChatMessage(ac, message, it.paint)
                }
            }
        }
    }

    /**
     * 重新布局RecyclerView
     */
    private fun refreshRecyclerViewBottomPadding() {
        // The three sources do not add up. The largest one wins. For example, keyboard 300, game 0
        // and host 36 give 300 px. The game's part ends the chat higher instead of padding it, so
        // the game's controls under that part take their touches; the list pads the rest.
        val mostPadding = Math.max(_softKeyboardBottomPadding, Math.max(_gameBottomPadding, _hostEffectBottomPadding))
        // The container's bottom margin takes only the positive game part. With game 200, keyboard
        // 300 and host 0, the margin is 200 and the list padding is 300 - 200 = 100, so the list
        // ends 300 px up in total.
        val gameMargin = Math.max(0, _gameBottomPadding)
        // Setting layoutParams again requests a new layout, which also runs the layout-change
        // listener added in init.
        guessChatHolder_fl_rootChat.layoutParams = (guessChatHolder_fl_rootChat.layoutParams as ViewGroup.MarginLayoutParams).also { it.bottomMargin = gameMargin }

        guessChatHolder_tv_recyclerView.setPadding(
            guessChatHolder_tv_recyclerView.paddingLeft, guessChatHolder_tv_recyclerView.paddingTop,
            guessChatHolder_tv_recyclerView.paddingRight, mostPadding - gameMargin)
    }


    /**
     * Shifts both indicators down by 50 dp when the offset is on and back to 0 otherwise. The
     * waiting, starting and gaming methods call it.
     */
    fun onReceivedRoomPlayModeChanged(hasOffset: Boolean) {
        if(hasOffset) {//需要偏移
            val appendOffset = DipPxConversion.dip2px(50f)
            guessChatHolder_tv_atMe.translationY = appendOffset * 1f
            guessChatHolder_tv_newMessage.translationY = appendOffset * 1f
        } else {//取消偏移
            guessChatHolder_tv_atMe.translationY = 0f
            guessChatHolder_tv_newMessage.translationY = 0f
        }
    }

    /**
     * Empties both queues and the adapter. A welcome or banner animation already running finishes,
     * and its next poll finds nothing and stops.
     */
    fun onReceivedClearChatMessage() {
        roomEnterMessage?.clear()
        memberChatMessage?.clear()
        chatHolderAdapter.clear()
    }

    fun scrollBy(x: Int, y: Int) {
        guessChatHolder_tv_recyclerView.scrollBy(x, y)
    }

    /**
     * Passes a window of the visible rows plus two on each side. Visible rows 10 to 20 in a
     * 30-item list give 8 to 22. With no visible rows (-1), the range becomes 0 to min(count - 1,
     * 1).
     */
    fun setBeginnerEnabled(playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?) {
        guessChatHolder_tv_recyclerView?.also {
            val fVPosition = linearLayoutManager.findFirstVisibleItemPosition()
            val fromIndex = Math.max(0, fVPosition - 2)
            val count = chatHolderAdapter?.itemCount ?: 0
            val lVPosition = linearLayoutManager.findLastVisibleItemPosition()
            val toIndex = Math.min(count - 1, lVPosition + 2)
            chatHolderAdapter.setBeginnerEnabled(playMode, fromIndex, toIndex);
        }
    }

    /**
     * Changes the list's top margin; params without margins are left alone.
     */
    fun changeRecyclerViewMarginTop(marginTop: Int) {
        val layoutParams = guessChatHolder_tv_recyclerView.layoutParams
        if(layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = marginTop
            guessChatHolder_tv_recyclerView.layoutParams = layoutParams
        }
    }

    /**
     * Forgets the at-me position and hides its indicator unless the delegate handles it.
     */
    fun clearAtMeRecords() {
        mFirstAtMeIndex = -1
        if(newMessageAndAtMeDelegate?.onAtMeVisibilityChanged(false) != true) {
            guessChatHolder_tv_atMe.visibility = View.GONE
        }
    }
}
