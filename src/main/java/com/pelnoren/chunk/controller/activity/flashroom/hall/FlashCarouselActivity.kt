/*
 * Drives the flash carousel hall screen. The presenter pushes state through the onReceived...
 * callbacks, and user clicks and input results go back to mPresenter. Three helpers are created
 * lazily on first use: the carousel holder over the beat area, the chat holder inside
 * flFlashMobChatRoot, and the match holder inside flFlashMobMatchRoot. Matching follows a fixed
 * sequence: onReceivedStartMatch fades the hall content out and hands off to the match holder.
 * onReceivedMatchSuccess or onReceivedMatchFail updates the match holder, and
 * onReceivedBackHallRoom discards the match holder and fades the hall back in. The sing button's
 * slide-and-pulse hint is tracked by singHintObjectAnimatorSet and isWaitingShowSingHint, and
 * pauseCurrentSingHintAnimator resets both.
 */
package com.pelnoren.chunk.controller.activity.flashroom.hall

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.input.BaseSoftKeyboardInputActivity
import com.pelnoren.chunk.app.base.input.SoftKeyboardInputBarHolder
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo
import com.pelnoren.chunk.app.lyric.view.LyricView3
import com.pelnoren.chunk.app.lyric.view.SimpleItemDecoration
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint
import com.pelnoren.chunk.app.tools.permission.PermissionsTypeV2
import com.pelnoren.chunk.app.tools.permission.SimpleIonDialogClickListener
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.PermissionNoticeUtils
import com.pelnoren.chunk.app.widget.RemindLampView
import com.pelnoren.chunk.app.widget.SimpleCircleProgressBar
import com.pelnoren.chunk.controller.activity.TransPagePermissionActivity
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency
import com.pelnoren.chunk.controller.activity.flashroom.common.FlashRoomSoftKeyboardInputHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.FlashRoomSoftKeyboardInputHolderListener
import com.pelnoren.chunk.controller.activity.flashroom.common.OffsetYListener
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.FlashChatHolder
import com.pelnoren.chunk.controller.activity.flashroom.common.holders.chat.FlashChatListener
import com.pelnoren.chunk.controller.activity.flashroom.hall.holders.carousel.FlashCarouselHolder
import com.pelnoren.chunk.controller.activity.flashroom.hall.holders.match.FlashMatchHolder
import com.pelnoren.chunk.controller.dialog.CharmRewardNotificationDialog
import com.pelnoren.chunk.controller.dialog.LevelUpNotificationDialog
import com.pelnoren.chunk.controller.dialog.UserPanelDialog
import com.pelnoren.chunk.controller.dialog.guess.room.ChatRoomImDisconnectDialogFragment
import com.pelnoren.chunk.controller.fragment.v2face.info.TextureInfo
import com.pelnoren.chunk.controller.listener.TransPagePermissionListener
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity
import com.pelnoren.chunk.model.flashroom.FlashCarouselRoomEntity
import com.pelnoren.chunk.model.room.AtUserEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.FollowConfig
import com.pelnoren.party.R

class FlashCarouselActivity : BaseSoftKeyboardInputActivity<FlashCarouselContract.IView, FlashCarouselContract.IPresenter, FlashCarouselContract.IModel>(), FlashCarouselContract.IView, PrivateChatImmersiveHintDependency {

    /**
     * View references filled by initViews; every later use goes through ?. so a view missing from
     * the layout turns the matching update into a no-op instead of a crash.
     */
    private var ahdavFlashLottie: AutoHeightDefaultAnimationView? = null
    private var ivFlashMobBack: ImageView? = null
    private var btvFlashMobTitle: BaseTextView? = null
    private var btvFlashMobMember: BaseTextView? = null
    private var flFlashMobChatRoot: FrameLayout? = null
    private var flFlashMobMatchRoot: FrameLayout? = null
    private var clFlashBeatRoot: ConstraintLayout? = null
    private var btBeatName: BaseTextView? = null
    private var btSingerName: BaseTextView? = null
    private var llFlashRoomBeatBg: LinearLayout? = null
    private var lvFlashMobCarouseLyricView: LyricView3? = null
    private var clFlashMobSingView: FrameLayout? = null
    private var scpFlashMobSing: SimpleCircleProgressBar? = null
    private var btvFlashMobCarouseReadyApplyNum: BaseTextView? = null
    private var clFlashMobBottomBar: ConstraintLayout? = null
    private var btvFlashMobBottomInput: BaseTextView? = null
    private var flFlashMobBottomHistory: FrameLayout? = null
    private var ivFlashMobBottomHistoryIcon: ImageView? = null
    private var flFlashMobBottomMsg: FrameLayout? = null
    private var rlvFlashMobBottomMsgRemind: RemindLampView? = null
    private var btvFlashMobBottomSetting: BaseTextView? = null
    private var clFlashRoomHeadsetTip: ConstraintLayout? = null
    private var ivCloseHeadsetTip: ImageView? = null
    private var viInputMongolia: View? = null

    private var clFlashCarouselRoot: ConstraintLayout? = null
    private var clFlashContentRoot: ConstraintLayout? = null

    /**
     * Field initializers run during construction, so the launcher is registered before the
     * activity starts, as registerForActivityResult requires. The permission-to-granted map is
     * posted through EventProxy under mPermissionNoticeUtils' hash code; the lambda only reads
     * that field when a result arrives, after both fields exist.
     */
    private val mActivityResultLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result: Map<String, Boolean> -> EventProxy.notifyEvent(mPermissionNoticeUtils.hashCode(), result) }

    /**
     * Built from the launcher above, so permission requests it starts come back through that
     * launcher's callback.
     */
    private val mPermissionNoticeUtils: PermissionNoticeUtils = PermissionNoticeUtils(mActivityResultLauncher)

    /**
     * Null until the matching getFlashXxxHolder getter first builds them; flashMatchHolder is set
     * back to null after each return to the hall.
     */
    private var flashChatHolder: FlashChatHolder? = null
    private var flashCarouselHolder: FlashCarouselHolder? = null
    private var flashMatchHolder: FlashMatchHolder? = null

    /**
     * True only while onReceivedRefreshApplyStatus waits for the sing view's first layout; a
     * pending global-layout listener checks it and drops itself, without animating, once
     * pauseCurrentSingHintAnimator has cleared it.
     */
    private var isWaitingShowSingHint: Boolean = false
    /**
     * The running show/pulse animation of the sing view, kept so it can be stopped; its pulse part
     * repeats without end until pauseCurrentSingHintAnimator ends it.
     */
    private var singHintObjectAnimatorSet: AnimatorSet? = null

    /**
     * Assigned in initViews; reading it before then (provideSoftKeyboardInputBarHolder,
     * onReceivedViewPaused, the text-input callbacks) throws UninitializedPropertyAccessException.
     */
    private lateinit var mSoftKeyboardInputBarHolder: FlashRoomSoftKeyboardInputHolder
    /**
     * Passed to the input holder: shows viInputMongolia while the input is open, hides it on
     * close, and forwards finished text, sticker picks and the sticker VIP click to the presenter
     * unchanged.
     */
    private val mInputHolderListener: FlashRoomSoftKeyboardInputHolderListener = object : FlashRoomSoftKeyboardInputHolderListener {
        override fun onInputOpened() {
            viInputMongolia?.visibility = View.VISIBLE
        }

        override fun onInputClosed() {
            viInputMongolia?.visibility = View.GONE
        }

        override fun closed() {
            closeSoftKeyboardInput()
        }

        override fun onInputFinished(isSendClicked: Boolean, text: CharSequence?, atInfos: MutableList<AtUserEntity>?) {
            mPresenter.processTextInputFinished(isSendClicked, text, atInfos)
        }

        override fun onStickerBuyVipClicked() {
            mPresenter.processStickerBuyVipClicked()
        }

        override fun onStickerClicked(sticker: TextureInfo, categoryId: Int, vipUseage: Boolean) {
            mPresenter.processStickerClicked(sticker, categoryId, vipUseage)
        }
    }

    /**
     * Returns a new presenter on each call; the base class decides when to call it.
     */
    override fun providePresenter(): FlashCarouselPresenter {
        return FlashCarouselPresenter()
    }

    override fun provideModel(): FlashCarouselModel {
        return FlashCarouselModel()
    }

    /**
     * Inflates the layout, caches every view, routes all clickable views through the single
     * mOnBaseClickListener, and builds the soft-keyboard input holder.
     */
    override fun initViews() {
        setContentView(R.layout.activity_flash_mob_layout)

        clFlashCarouselRoot = findViewById(R.id.clFlashCarouselRoot)
        supportTitleView(clFlashCarouselRoot, true)

        clFlashContentRoot = findViewById(R.id.clFlashContentRoot)

        ahdavFlashLottie = findViewById(R.id.ahdavFlashLottie)
        ivFlashMobBack = findViewById(R.id.ivFlashMobBack)
        btvFlashMobTitle = findViewById(R.id.btvFlashMobTitle)
        btvFlashMobMember = findViewById(R.id.btvFlashMobMember)
        flFlashMobChatRoot = findViewById(R.id.flFlashMobChatRoot)
        flFlashMobMatchRoot = findViewById(R.id.flFlashMobMatchRoot)

        clFlashBeatRoot = findViewById(R.id.clFlashBeatRoot)
        btBeatName = findViewById(R.id.btBeatName)
        btSingerName = findViewById(R.id.btSingerName)
        llFlashRoomBeatBg = findViewById(R.id.llFlashRoomBeatBg)
        lvFlashMobCarouseLyricView = findViewById(R.id.lvFlashMobCarouseLyricView)
        // The lyric list gets item spacing of 15dp converted to pixels.
        lvFlashMobCarouseLyricView?.apply {
            itemDecoration = SimpleItemDecoration(DipPxConversion.dip2px(15f))
        }

        clFlashMobSingView = findViewById(R.id.clFlashMobSingView)
        scpFlashMobSing = findViewById(R.id.scpFlashMobSing)
        btvFlashMobCarouseReadyApplyNum = findViewById(R.id.btvFlashMobCarouseReadyApplyNum)

        clFlashMobBottomBar = findViewById(R.id.clFlashMobBottomBar)
        btvFlashMobBottomInput = findViewById(R.id.btvFlashMobBottomInput)
        flFlashMobBottomHistory = findViewById(R.id.flFlashMobBottomHistory)
        ivFlashMobBottomHistoryIcon = findViewById(R.id.ivFlashMobBottomHistory)
        flFlashMobBottomMsg = findViewById(R.id.flFlashMobBottomMsg)
        rlvFlashMobBottomMsgRemind = findViewById(R.id.rlvFlashMobBottomMsgRemind)
        btvFlashMobBottomSetting = findViewById(R.id.btvFlashMobBottomSetting)
        viInputMongolia = findViewById(R.id.viInputMongolia)

        clFlashRoomHeadsetTip = findViewById(R.id.clFlashRoomHeadsetTip)
        ivCloseHeadsetTip = findViewById(R.id.ivCloseHeadsetTip)

        ivFlashMobBack?.setOnClickListener(mOnBaseClickListener)
        btvFlashMobMember?.setOnClickListener(mOnBaseClickListener)
        clFlashMobSingView?.apply {
            setOnClickListener(mOnBaseClickListener)
            // Besides the click, the sing button gets the shared touch animation from
            // FlashDuetRoomConfig.
            FlashDuetRoomConfig.LayoutConfig.setButtonTouchAnimation(this)
        }
        btvFlashMobBottomInput?.setOnClickListener(mOnBaseClickListener)
        flFlashMobBottomHistory?.setOnClickListener(mOnBaseClickListener)
        flFlashMobBottomMsg?.setOnClickListener(mOnBaseClickListener)
        btvFlashMobBottomSetting?.setOnClickListener(mOnBaseClickListener)
        viInputMongolia?.setOnClickListener(mOnBaseClickListener)
        ivCloseHeadsetTip?.setOnClickListener(mOnBaseClickListener)
        // The holder reports keyboard height changes through OffsetYListener so the chat list can
        // move above the keyboard.
        mSoftKeyboardInputBarHolder = FlashRoomSoftKeyboardInputHolder(
            this,
            50,
            ContextCompat.getColor(this, R.color.color_71f2f2),
            true,
            object : OffsetYListener {
                override fun onSoftKeyboardHeightUpdated(softKeyboardHeight: Int, inputBarHeight: Int) {
                    // The chat ends above the page's foot, so the panel covers it only by what it rises
                    // above the part of the page under the chat.
                    val underChat = flFlashMobChatRoot?.let { (it.parent as View).height - it.bottom } ?: 0
                    // Example: a 800px keyboard with the chat root's bottom 100px above its
                    // parent's bottom passes 700 to the chat holder. When flFlashMobChatRoot is
                    // null, underChat is 0 and the full keyboard height is passed. This call also
                    // creates the chat holder if it does not exist yet.
                    getFlashChatHolder()?.updateRecyclerViewOffsetYBecauseSoftKeyboardChanged(softKeyboardHeight - underChat, inputBarHeight)
                }
            },
            mInputHolderListener
        )
        // The extra input panel is given a height of 120dp in pixels; onInitFuture sets the emoji
        // (260dp) and quick (250dp) panels the same way.
        configExtInputTypeAreaHeight(DipPxConversion.dip2px(this, 120f))
    }

    override fun onInitFuture() {
        // Keeps the screen awake while this page is shown.
        setKeepScreenOn()
        configEmojiInputTypeAreaHeight(DipPxConversion.dip2px(260f))
        configQuickInputTypeAreaHeight(DipPxConversion.dip2px(250f))
        supportStatusBar(false)
    }

    override fun provideSoftKeyboardInputBarHolder(): SoftKeyboardInputBarHolder? {
        return mSoftKeyboardInputBarHolder
    }

    /**
     * Lets the input holder react to the activity pausing.
     */
    override fun onReceivedViewPaused() {
        mSoftKeyboardInputBarHolder.processActivityPaused()
    }

    /**
     * 处理返回键事件。
     */
    override fun processBackPressed() {
        mPresenter.backPressed()
    }

    private var mChatRoomImDisconnectDialogFragment: ChatRoomImDisconnectDialogFragment? = null // 聊天室IM断开连接dialog。避免重复弹出。
    /**
     * Always builds a new dialog without the quit button, replacing any earlier reference; the
     * dialog's quit callback asks the presenter to leave the room.
     */
    override fun onReceivedShowImDisconnectDialog() {
        mChatRoomImDisconnectDialogFragment = ChatRoomImDisconnectDialogFragment.make(this, false, object : ChatRoomImDisconnectDialogFragment.OnImDisConnectListener {
            override fun quitChatRoom() {
                mPresenter.asyncQuitRoom()
            }
        }).apply {
            DialogHint.make(this).show()
        }
    }

    /**
     * If the current dialog is still showing, it is switched to its quit variant in place instead
     * of showing a second one. Otherwise a new dialog is built with the quit button (true) and
     * shown.
     */
    override fun onReceivedImDisconnectDialogWithQuitBtn() {
        mChatRoomImDisconnectDialogFragment?.run {
            if (isShowing()) {
                showChatRoomImDisQuit()
                return
            }
        }
        mChatRoomImDisconnectDialogFragment = ChatRoomImDisconnectDialogFragment.make(this, true, object : ChatRoomImDisconnectDialogFragment.OnImDisConnectListener {
            override fun quitChatRoom() {
                mPresenter.asyncQuitRoom()
            }
        }).apply {
            DialogHint.make(this).show()
        }
    }

    /**
     * Dismisses and forgets the dialog, so the next show call builds a fresh one and the quit
     * variant no longer finds a stale instance.
     */
    override fun onReceivedHideImDisconnectDialog() {
        mChatRoomImDisconnectDialogFragment?.run {
            dismiss()
            mChatRoomImDisconnectDialogFragment = null
        }
    }

    override fun onReceivedPrivateChatRemindCountChanged(
        newChatVersion: Long,
        friendTotalUnReadCountOfRemind: Long,
        strangerTotalUnReadCountOfRemind: Long,
        commentCount: Long,
        likeCount: Long,
        chorusCount: Long,
        moodGiftUnreadCount: Long,
        chatVisitorRemind: Long
    ) {
        rlvFlashMobBottomMsgRemind?.run {
            // Stranger messages and visitors are left out of the number: stranger counts only
            // decide visibility, and visitors can only add a dot.
            val totalUnreadCount = friendTotalUnReadCountOfRemind + commentCount + likeCount + chorusCount + moodGiftUnreadCount
            val eventNumber = totalUnreadCount + strangerTotalUnReadCountOfRemind > 0
            // Example: friend 3 and comment 2 with the rest 0 gives 5, so the lamp is visible with
            // NUMBER_SMALL and text "5". A total of 150 shows "99".
            var instructionsText = if (totalUnreadCount <= 99) { //  超过99-99   1-99自动显示为 数量；
                totalUnreadCount.toString()
            } else {
                "99"
            }
            var visibility = if (eventNumber) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // With only stranger unread (say 4) the total is 0, so the lamp is visible as a DOT;
            // the text "0" is still set because visibility is VISIBLE.
            var instructionsRemindLampEnum: RemindLampView.RemindLampEnum? = if (totalUnreadCount > 0) {
                RemindLampView.RemindLampEnum.NUMBER_SMALL
            } else {
                RemindLampView.RemindLampEnum.DOT
            }
            if (visibility == View.GONE) { // 没有数字
                // All counts are 0 but there are visitors: the lamp is still shown, as a dot with
                // its text left as it was.
                if (chatVisitorRemind != 0L) {
                    visibility = View.VISIBLE
                    instructionsRemindLampEnum = RemindLampView.RemindLampEnum.DOT
                }
            } else {
                setText(instructionsText)
            }
            setRemindLampType(instructionsRemindLampEnum)
            setVisibility(visibility)
        }
    }

    /**
     * Shows the microphone permission dialog and runs r only when permission is granted; a denial
     * ends here without calling anything back.
     */
    override fun onReceivedCheckMicPermission(r: Runnable) {
        mPermissionNoticeUtils.showDialogOfNew(this, PermissionsTypeV2.MICROPHONE_FLASH_ROOM, object : SimpleIonDialogClickListener() {
            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                super.onPermissionResult(hasPermissions, typeV2, intervalTime)
                if (hasPermissions) {
                    r.run()
                }
            }
        })
    }

    override fun onReceivedRoomMemberCountChanged(count: Int) {
        btvFlashMobMember?.run {
            text = getString(R.string.flash_duet_member_count, count)
        }
    }

    /**
     * A positive count shows the HTML-formatted count text; visibility is only written when it
     * changes. Zero or negative hides the label.
     */
    override fun onReceivedApplyCountChanged(count: Int) {
        btvFlashMobCarouseReadyApplyNum?.run {
            if (count > 0) {
                text = CommonUtils.fromHtml(this@FlashCarouselActivity, R.string.flash_duet_apply_count, count)
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Any running hint is stopped first, so a new show or hide never overlaps the previous
     * animation.
     */
    override fun onReceivedRefreshApplyStatus(process: Long, total: Long, show: Boolean) {
        pauseCurrentSingHintAnimator()

        clFlashMobSingView?.run {
            if (show) {
                // The progress ring gets its maximum and current value before the view is made
                // visible.
                scpFlashMobSing?.setMaxAndProgress(total, process)
                visibility = View.VISIBLE
                val thisViewWidth = width
                // A width of 0 means the view has not been laid out yet, so the slide distance is
                // unknown. The listener waits for the first layout with a positive width and then
                // starts the hint once.
                if (thisViewWidth <= 0) { // 代表还没执行onMeasure-onLayout
                    isWaitingShowSingHint = true
                    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            if (!isWaitingShowSingHint) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                return
                            }
                            if (width > 0) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this)
                                showSingViewHint(width)
                            }
                        }
                    })
                } else { // 可以直接执行
                    showSingViewHint(thisViewWidth)
                }
            } else {
                val thisViewWidth = width
                // Never laid out, so there is nothing on screen to slide out; the view is hidden
                // at once.
                if (thisViewWidth <= 0) { // 代表还没执行onMeasure-onLayout
                    visibility = View.GONE
                } else {
                    dismissSingViewHint(thisViewWidth)
                }
            }
        }
    }

    override fun onReceivedApplyProgressChanged(process: Long) {
        scpFlashMobSing?.setRemainProgress(process)
    }

    override fun onReceivedApplyUser(user: BaseUserEntity?) {
        getFlashCarouselHolder()?.addUser(user)
    }

    /**
     * Updates the beat title, restarts the lyrics for the new round, and then moves the carousel
     * on, or hides it on room entry.
     */
    override fun onReceivedRefreshCurrentRoundBeat(beatName: String?, singerName: String?, lyric: NewLyricInfo?, enterRoom: Boolean) {
        llFlashRoomBeatBg?.run {
            // Below full alpha the panel is hidden or still fading, so the texts are set at once
            // and it fades in over 375ms (750 / 2).
            if (alpha < 1f) {
                btBeatName?.text = beatName
                btSingerName?.text = singerName
                ObjectAnimator.ofPropertyValuesHolder(
                    llFlashRoomBeatBg,
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                ).apply {
                    duration = 750L / 2L
                    start()
                }
            } else {
                // When fully visible: fade out over 375ms, swap the texts in the fade-out's end
                // listener while the panel is transparent, and fade in over another 375ms that
                // starts after a 375ms delay. The whole change takes 750ms.
                AnimatorSet().apply {
                    playTogether(
                        ObjectAnimator.ofPropertyValuesHolder(
                            llFlashRoomBeatBg,
                            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
                        ).apply {
                            duration = 750L / 2L
                            addListener(object : AnimatorListenerAdapter() {
                                override fun onAnimationEnd(animation: Animator) {
                                    animation.removeAllListeners()
                                    btBeatName?.text = beatName
                                    btSingerName?.text = singerName
                                }
                            })
                        },
                        ObjectAnimator.ofPropertyValuesHolder(
                            llFlashRoomBeatBg,
                            PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                        ).apply {
                            duration = 750L / 2L
                            startDelay = 750L / 2L
                        }
                    )
                    start()
                }
            }
        }
        lvFlashMobCarouseLyricView?.run {
            // Clearing first keeps the previous round's lines from staying in the list before the
            // new lyric is configured.
            clear()
            config(lyric, 0)
        }
        // A normal round change advances the carousel; entering the room hides it instead.
        if (!enterRoom) {
            getFlashCarouselHolder()?.next()
        } else {
            getFlashCarouselHolder()?.hide()
        }
    }

    /**
     * 展示匹配未参与
     */
    override fun onReceivedShowUserNotAppliedHint(applyCount: Int) {
        btvFlashMobCarouseReadyApplyNum?.run {
            text = CommonUtils.fromHtml(this@FlashCarouselActivity, R.string.flash_duet_match_hint, applyCount)
            visibility = View.VISIBLE
        }
        getFlashCarouselHolder()?.hide()
    }

    override fun onReceivedHideUserNotAppliedHint() {
        btvFlashMobCarouseReadyApplyNum?.run {
            visibility = View.GONE
        }
    }

    /**
     * The carousel is hidden without animation, the hall content fades to transparent over 200ms,
     * and only after the fade ends is the match holder created (if needed) and given the portraits
     * and beat names.
     */
    override fun onReceivedStartMatch(matchPortraitArray: Array<String?>?, beatName: String?, singerName: String?) {
        getFlashCarouselHolder()?.hideWithoutAnim()
        ObjectAnimator.ofPropertyValuesHolder(
            clFlashContentRoot,
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        ).apply {
            duration = 200L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    getFlashMatchHolder()?.onReceiveMatching(matchPortraitArray, beatName, singerName)
                }
            })
            interpolator = LinearInterpolator()
            start()
        }
    }

    /**
     * Restores the hall content's alpha at once, since it was faded to 0 when matching started,
     * then lets the match holder show the success state.
     */
    override fun onReceivedMatchSuccess(userAvatar: String?) {
        clFlashContentRoot?.run {
            alpha = 1f
        }
        getFlashMatchHolder()?.onReceiveMatchSuccess(userAvatar)
    }

    override fun onReceivedMatchFail() {
        getFlashMatchHolder()?.onReceiveMatchFail()
    }

    /**
     * Created on the first return to the hall and reused on later ones; its fade-in always starts
     * from alpha 0.
     */
    private var mMatchShowAnimator: Animator? = null
    /**
     * After the match holder's exit animation ends, its views are removed and it is released and
     * set to null, so the next match builds a fresh holder. The hall content then fades in over
     * 400ms.
     */
    override fun onReceivedBackHallRoom() {
        getFlashMatchHolder()?.startOutAnim(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                flFlashMobMatchRoot?.removeAllViews()
                flashMatchHolder?.release()
                flashMatchHolder = null
                //显示大厅表
                if (mMatchShowAnimator == null) {
                    mMatchShowAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        clFlashContentRoot,
                        PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
                    ).apply {
                        duration = 400L
                        interpolator = LinearInterpolator()
                    }
                }
                mMatchShowAnimator?.start()
            }
        })
    }

    /**
     * Same pattern as onReceivedShowUserNotAppliedHint, but with a fixed string instead of a
     * count.
     */
    override fun onReceivedNotMatchHint() {
        btvFlashMobCarouseReadyApplyNum?.run {
            setText(R.string.flash_duet_not_match_hint)
            visibility = View.VISIBLE
        }
        getFlashCarouselHolder()?.hide()
    }

    /**
     * Going through the getter creates the match holder if none exists; the result is null only
     * when the match root view is missing. The same applies to provideAnotherAvatarView.
     */
    override fun provideSelfAvatarView(): View? {
        return getFlashMatchHolder()?.provideSelfAvatarView()
    }

    override fun provideAnotherAvatarView(): View? {
        return getFlashMatchHolder()?.provideAnotherAvatarView()
    }

    override fun onReceivedGroupChatMessageScrollToBottom() {
        getFlashChatHolder()?.onReceivedScrollToBottom()
    }

    override fun onReceivedGroupChatMessage(message: AbsRoomChatMessage<*>?) {
        getFlashChatHolder()?.onReceivedGroupChatMessage(message)
    }

    override fun onReceivedClearChatMessage() {
        getFlashChatHolder()?.onReceivedClearChatMessage()
    }

    /**
     * Always resets the input with the given room, text and @ list before opening the keyboard.
     */
    override fun onReceivedOpenTextInputInstructions(
        roomId: String?,
        initialText: CharSequence?,
        atInfos: MutableList<AtUserEntity>?
    ) {
        mSoftKeyboardInputBarHolder.updateInitialParams(roomId, initialText, atInfos)
        openSoftKeyboardInput(0, 1)
    }

    override fun onReceivedOpenTextInputInstructions(
        roomId: String?,
        initialText: CharSequence?,
        atInfos: MutableList<AtUserEntity>?,
        sender: BaseUserEntity?
    ) {
        // If the keyboard is already open, the sender is only added as an @ mention, so text the
        // user has typed is kept.
        if (!mSoftKeyboardInputBarHolder.isSoftKeyboardOpened) {
            mSoftKeyboardInputBarHolder.updateInitialParams(roomId, initialText, atInfos)
            openSoftKeyboardInput(0, 1)
        } else {
            mSoftKeyboardInputBarHolder.appendAtUser(sender)
        }
    }

    /**
     * Opens the user panel with this page's source tag and the flash lobby follow source.
     */
    override fun onReceivedShowFlashRoomUserPanelInstructions(userId: Int, user: BaseUserEntity?) {
        UserPanelDialog.show(this, "from_flash_carousel", userId, user, false, FollowConfig.FollowSource.FLASH_LOBBY, null)
    }

    override fun onReceivedCloseTextInputInstructions() {
        closeSoftKeyboardInput()
    }

    /**
     * Listeners are removed before end() so finishing the set fires no callbacks. The flag is
     * cleared so a pending layout listener gives up, and the field is nulled so the next show
     * starts fresh.
     */
    private fun pauseCurrentSingHintAnimator() {
        isWaitingShowSingHint = false
        singHintObjectAnimatorSet?.run {
            removeAllListeners()
            end()
        }
        singHintObjectAnimatorSet = null
    }

    /**
     * Callers pass a positive width. The view is first pushed right by its width plus paddingEnd
     * minus paddingStart, then slides to 0 over 500ms. Example: width 200, paddingStart 10,
     * paddingEnd 20 gives 210px. After a 500ms delay a 1000ms pulse loop runs alongside the slide.
     */
    private fun showSingViewHint(width: Int) { // width保证大于0
        val translationXValue = (width + (clFlashMobSingView?.paddingEnd ?: 0) - (clFlashMobSingView?.paddingStart ?: 0)).toFloat()
        clFlashMobSingView?.setTranslationX(translationXValue)
        singHintObjectAnimatorSet = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofPropertyValuesHolder(
                    clFlashMobSingView,
                    PropertyValuesHolder.ofFloat("translationX", translationXValue, 0f)
                ).apply {
                    duration = 500L
                    interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
                },
                ValueAnimator.ofFloat(0f, 1f).apply {
                    addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                        // Built lazily once per listener and reused on every frame, instead of
                        // being created on each update.
                        private val _emphasizedInterpolator: Interpolator by lazy {
                            FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
                        }
                        private val _accelerateInterpolator: Interpolator by lazy {
                            FlashDuetRoomConfig.LayoutConfig.generateAccelerateInterpolator()
                        }

                        override fun onAnimationUpdate(animation: ValueAnimator) {
                            clFlashMobSingView?.run {
                                // With a 1000ms duration and a linear interpolator, fraction ×
                                // 1000 is the millisecond within the current cycle. Example:
                                // fraction 0.25 gives 250, so the emphasized curve gets 250 / 500
                                // = 0.5 while the view grows toward 1.15.
                                val currentFraction = animation.getAnimatedFraction() * 1000f
                                if (currentFraction <= 500f) {
                                    val fractionF = _emphasizedInterpolator.getInterpolation(currentFraction / 500f)
                                    evaluate(fractionF, 1f, 1.15f).apply {
                                        scaleX = this
                                        scaleY = this
                                    }
                                } else {
                                    // Second half of the cycle: 750ms gives (750 − 500) / 500 =
                                    // 0.5 on the accelerate curve, shrinking back from 1.15 to 1.
                                    val fractionF = _accelerateInterpolator.getInterpolation((currentFraction - 500f) / 500f)
                                    evaluate(fractionF, 1.15f, 1f).apply {
                                        scaleX = this
                                        scaleY = this
                                    }
                                }
                            }
                        }

                        // Straight linear blend; fraction 0.5 between 1 and 1.15 gives 1.075.
                        private fun evaluate(fraction: Float, startValue: Float, endValue: Float): Float {
                            return startValue + fraction * (endValue - startValue)
                        }
                    })
                    duration = 1000L
                    interpolator = LinearInterpolator()
                    repeatMode = ValueAnimator.RESTART
                    // Restarts on each cycle until pauseCurrentSingHintAnimator ends the set.
                    repeatCount = ValueAnimator.INFINITE
                    startDelay = 500L
                }
            )
            start()
        }
    }

    /**
     * Slides the view right by the same width-plus-padding distance used for showing, over 500ms.
     * At the end it hides the view and resets translationX to 0 so a later show starts from a
     * known position.
     */
    private fun dismissSingViewHint(textWidth: Int) {
        val translationXValue = (textWidth + (clFlashMobSingView?.paddingEnd ?: 0) - (clFlashMobSingView?.paddingStart ?: 0)).toFloat()
        ObjectAnimator.ofPropertyValuesHolder(
            clFlashMobSingView,
            PropertyValuesHolder.ofFloat("translationX", 0f, translationXValue)
        ).apply {
            duration = 500L
            interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    animation.removeAllListeners()
                    clFlashMobSingView?.visibility = View.GONE
                    clFlashMobSingView?.setTranslationX(0f)
                }
            })
            start()
        }
    }

    /**
     * Both overloads ignore their argument and return the presenter's single chatImmersiveAble
     * answer.
     */
    override fun shouldShowImmersiveHint(user: BaseUserEntity): Boolean {
        return mPresenter.chatImmersiveAble()
    }

    override fun shouldShowImmersiveHint(group: AbsChatGroupEntity): Boolean {
        return mPresenter.chatImmersiveAble()
    }

    /**
     * Lazy getter: builds the carousel holder on first use, and returns null while clFlashBeatRoot
     * is null. The other two getters follow the same rule.
     */
    private fun getFlashCarouselHolder(): FlashCarouselHolder? {
        if (flashCarouselHolder == null && clFlashBeatRoot != null) {
            flashCarouselHolder = FlashCarouselHolder(this, clFlashBeatRoot!!)
        }
        return flashCarouselHolder
    }

    /**
     * The chat holder's root is added to the container only once, when the holder is created.
     */
    private fun getFlashChatHolder(): FlashChatHolder? {
        if (flashChatHolder == null && flFlashMobChatRoot != null) {
            flashChatHolder = FlashChatHolder(this, layoutInflater, flFlashMobChatRoot!!, flashChatListener)
            flFlashMobChatRoot?.addView(flashChatHolder?.root)
        }
        return flashChatHolder
    }

    private fun getFlashMatchHolder(): FlashMatchHolder? {
        if (flashMatchHolder == null && flFlashMobMatchRoot != null) {
            flashMatchHolder = FlashMatchHolder(layoutInflater, flFlashMobMatchRoot!!)
            flFlashMobMatchRoot?.addView(flashMatchHolder?.rootView)
        }
        return flashMatchHolder
    }

    /**
     * Opens the separate permission page for the microphone. A missing enum is ignored, and
     * runnable runs only when permission is granted.
     */
    override fun onReceivedPermissionCheck(runnable: Runnable?) {
        TransPagePermissionActivity.openTransPagePermission(this, PermissionsTypeV2.MICROPHONE_FLASH_ROOM, object : TransPagePermissionListener() {
            override fun onEnumIsNull() {
            }

            override fun onPermissionResult(hasPermissions: Boolean, typeV2: PermissionsTypeV2?, intervalTime: Long) {
                if (hasPermissions) {
                    runnable?.run()
                }
            }
        })
    }

    override fun onReceivedLevelUpNotification(entity: LevelUpgradeAnimationEntity?, hyperLinkData: String?) {
        val dialog = LevelUpNotificationDialog.make(this, entity, hyperLinkData)
        DialogHint.make(dialog).show()
    }

    /**
     * A level-up dialog takes priority; while any is showing, the charm reward is discarded.
     */
    override fun onReceivedCharmReward(charmRewardsAnimationEntity: CharmRewardsAnimationEntity?) {
        if (LevelUpNotificationDialog.isShowingAny()) {
            // 直接return，不保存在队列中
            return
        }
        val dialog = CharmRewardNotificationDialog.make(this, charmRewardsAnimationEntity)
        DialogHint.make(dialog).show()
    }

    /**
     * Stops the top animation and the sing hint; the hint's flag and set are reset as in
     * pauseCurrentSingHintAnimator.
     */
    override fun release() {
        ahdavFlashLottie?.cancelAnimation()
        pauseCurrentSingHintAnimator()
    }

    /**
     * Gives the chat holder a way to close the keyboard, toggle viInputMongolia, and hand avatar
     * long-clicks and user panel requests to the presenter.
     */
    private val flashChatListener: FlashChatListener = object : FlashChatListener {
        override fun closeSoftKeyboardInput() {
            this@FlashCarouselActivity.closeSoftKeyboardInput()
        }

        override fun onOpenInputMongolia() {
            viInputMongolia?.visibility = View.VISIBLE
        }

        override fun onCloseInputMongolia() {
            viInputMongolia?.visibility = View.GONE
        }

        override fun openTextInputInstructions(sender: BaseUserEntity?) {
            mPresenter.onLongClickUserAvatar(sender)
        }

        override fun onShowFlashRoomUserPanelInstructions(userId: Int, user: BaseUserEntity) {
            mPresenter.onShowFlashRoomUserPanel(userId, user)
        }
    }

    /**
     * One listener for every clickable view, dispatched by view id; clicks on views without an id
     * are ignored.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            val id = v?.id
            if (id == null) return
            when (id) {
                R.id.ivFlashMobBack -> {
                    mPresenter.backPressed()
                }
                R.id.btvFlashMobMember -> {
                }
                R.id.btvFlashMobBottomInput -> {
                    mPresenter.openGroupChat()
                }
                R.id.flFlashMobBottomHistory -> {
                    mPresenter.openHistory()
                }
                R.id.flFlashMobBottomMsg -> {
                    mPresenter.openChatMsg()
                }
                R.id.btvFlashMobBottomSetting -> {
                    mPresenter.matchSetting()
                }
                R.id.clFlashMobSingView -> {
                    mPresenter.userApply()
                }
                // A tap on viInputMongolia closes the keyboard, lets the chat holder react, and
                // hides the view itself.
                R.id.viInputMongolia -> { //输入蒙层
                    closeSoftKeyboardInput()
                    getFlashChatHolder()?.touchStow()
                    viInputMongolia?.visibility = View.GONE
                }
                R.id.ivCloseHeadsetTip -> {
                    // Uses the same method the presenter calls, so closing the tip locally hides
                    // it the same way.
                    onReceiveRefreshHeadsetTipsStatus(false)
                }

            }
        }
    }

    override fun onReceiveRefreshHeadsetTipsStatus(show: Boolean) {
        clFlashRoomHeadsetTip?.run {
            if (show) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(context: Context?, room: FlashCarouselRoomEntity?) {
            // A null context means nothing is opened and the room data is not handed over.
            val context = context ?: return

            val intent = Intent(context, FlashCarouselActivity::class.java)
            // Only a FragmentActivity context skips FLAG_ACTIVITY_NEW_TASK; any other context,
            // including a plain Activity, starts the page in a new task.
            if (context !is FragmentActivity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } else {
                context.startActivity(intent)
            }
            // The intent carries no extras; the room reaches the new page through
            // FlashCarouselRoomDataTransform, which is filled right after startActivity returns.
            FlashCarouselRoomDataTransform.buildDataTransform(room)
        }
    }
}
