/*
 * Builds a floating invite card for voice-chat room invitations and shows it over an activity
 * through ImmersiveHint. onCreateView inflates the card, attaches one shared click listener to the
 * buttons, and fills the card through refreshInformation. refreshInformation styles the card by
 * play mode, shows either the join layout or the create layout depending on the message subtype,
 * and restarts the countdown. show() creates and displays the hint. update() swaps in a new
 * message and, once the view exists, plays a scroll-out/scroll-in animation with the content
 * refreshed in between. A main-looper handler re-runs updateTime every 300 ms until time runs out,
 * then reports the invite as ignored and dismisses the card.
 */
package com.pelnoren.chunk.controller.activity.chat.detail.holder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.common.event.EventProxy
import com.pelnoren.chunk.app.im.message.BaseChatRoomInviteMessage
import com.pelnoren.chunk.app.im.message.ChatRoomInviteCreateMessage
import com.pelnoren.chunk.app.im.message.ChatRoomInviteMessage
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveHint
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.utils.ToastUtils
import com.pelnoren.chunk.app.widget.CarouselImageLayout
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.wantplay.WantPlayManager
import com.pelnoren.chunk.model.user.EnterRoomConfig
import com.pelnoren.chunk.model.user.EnterRoomUtils
import com.pelnoren.chunk.model.wantplay.WantPlayData
import com.pelnoren.chunk.model.wantplay.WantPlayEnrollForSuccessInfo
import com.pelnoren.party.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

/**
 * The message is a var because update() can replace it while the card is on screen. Every click,
 * refresh and countdown tick reads the current value rather than a captured copy.
 */
class VoiceChatRoomInviteImmersiveHintHolder(dependencyActivity: Activity?, private var mChatRoomInviteMessage: BaseChatRoomInviteMessage): ImmersiveHint.ImmersiveHintLayoutHolder {

    /**
     * Held weakly so the holder does not keep the activity from being collected. show() quietly
     * does nothing once the reference is cleared, and isSameDependency compares against it.
     */
    private val mDependencyActivityReference = WeakReference<Activity>(dependencyActivity)

    private var mRootView: View? = null
    private var mImmersiveHint: ImmersiveHint? = null

    /**
     * Becomes true only at the end of onCreateView. Before that, update() just stores the message,
     * and onCreateView renders whatever message is current when it runs.
     */
    private var isViewCreated = false

    private var inviteCreateContentLayout: ConstraintLayout? = null
    private var bgView: ImageView? = null
    private var bgView1: ImageView? = null
    private var roomTypeTv: BaseTextView? = null
    private var timeDown: TextView? = null
    private var moreIcon: ImageView? = null
    private var moreOptionLayout: ConstraintLayout? = null

    private var inviteCreateLayout: ConstraintLayout? = null
    private var userHeadLayout: CarouselImageLayout? = null
    private var numberHint: BaseTextView? = null
    private var createRoomHint: BaseTextView? = null

    private var inviteGameLayout: ConstraintLayout? = null
    private var userHeadView: CarouselImageLayout? = null
    private var inviteUserNickNameTv: TextView? = null
    private var styleLayout: LinearLayoutCompat? = null
    private var redStyle1: TextView? = null
    private var redStyle2: TextView? = null

    private var refuseTv: TextView? = null
    private var consentTv: TextView? = null
    private var ignoreTv: TextView? = null
    private var enterTv: TextView? = null

    /**
     * Lazily built, so the first updateTime or onDestroyView call creates it. It runs on the main
     * looper, so countdown ticks touch views on the UI thread.
     */
    private val mTimeHandler: TimeDownHandler by lazy { TimeDownHandler(this) }

    /**
     * A single listener serves every clickable view and picks its branch by comparing the clicked
     * view's identity against the bound fields. The message is read at click time, so it reflects
     * the latest update().
     */
    private val mClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) return
            val message = mChatRoomInviteMessage
            when (v) {
                // Only toggles the options panel. Any visibility other than VISIBLE, including
                // INVISIBLE, is treated as hidden and becomes VISIBLE.
                moreIcon -> {
                    moreOptionLayout?.let {
                        it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    }
                }
                // Sends the cancel request with the play mode resolved from the message, then
                // dismisses immediately without waiting for the result. On success the callback
                // shows a toast and posts event 78 with the success info.
                moreOptionLayout -> {
                    WantPlayManager().requestCancelWantPlay(v.context, VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(message.playMode), "inviteMsg", object : WantPlayData.ICancelWantPlayEnrollFor {
                        override fun onCancelEnrollForSuccess(successInfo: WantPlayEnrollForSuccessInfo) {
                            ToastUtils.showText(R.string.want_play_cancel_success)
                            EventProxy.notifyEvent(78, successInfo)
                        }
                    })
                    mImmersiveHint?.dismissSimulateGesture()
                }
                // Refuse (create layout) and ignore (join layout) behave the same: dismiss first,
                // then report this inviteId as ignored.
                refuseTv, ignoreTv -> {
                    mImmersiveHint?.dismissSimulateGesture()
                    WantPlayManager().wantPlayInviteIgnore(v.context, message.inviteId)
                }
                // Join invites carry the target room id with source "inviteJoin". Create invites
                // keep roomId at its initial value and only set source "inviteCreate". Any other
                // subtype keeps both at their initial values.
                consentTv, enterTv -> {
                    var roomId = ""
                    var source = ""
                    if( message is ChatRoomInviteMessage) {
                        roomId = message.inviteRoomId.toString()
                        source = "inviteJoin"
                    } else if(message is ChatRoomInviteCreateMessage) {
                        source = "inviteCreate"
                    }
                    // Uses dismiss() rather than dismissSimulateGesture(), and does so before room
                    // entry starts.
                    mImmersiveHint?.dismiss()
                    val playMode = VoiceChatRoomConfig.VoiceRoomPlayModeEnum.look(message.playMode)
                    var seatMode: VoiceChatRoomConfig.VoiceChatRoomSeatMode? = null
                    // Only SingerDuel forces a seat mode (2v2). Every other mode passes null to
                    // the builder.
                    if(playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel) {
                        seatMode = VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_2V2
                    }
                    val config = EnterRoomConfig.Builder(roomId, RoomConfig.RoomTypeEnum.VoiceChat)
                            .inviteId(message.inviteId)
                            .chatPlayMode(playMode)
                            .source(source)
                            .seatMode(seatMode)
                            .build()
                    // A fresh EnterRoomUtils is built per click from the clicked view's context,
                    // and enterRoom is called with null as its second argument.
                    val utils = EnterRoomUtils(v.context)
                    utils.enterRoom(config, null)
                }
            }
        }
    }

    /**
     * Child views are bound before refreshInformation runs, because refreshInformation and
     * updateTime write to them through the fields. Each view the layout lacks leaves its field
     * null, and the ?. calls then skip it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View? {
        val rootView = inflater.inflate(R.layout.part_voice_chat_invite_immersive_hint, container, false)
        inviteCreateContentLayout = rootView.findViewById(R.id.inviteCreateContentLayout)
        inviteCreateContentLayout?.setOnClickListener(mClickListener)
        bgView = rootView.findViewById(R.id.bgView)
        roomTypeTv = rootView.findViewById(R.id.roomTypeTv)
        bgView1 = rootView.findViewById(R.id.bgView1)
        timeDown = rootView.findViewById(R.id.timeDown)
        moreIcon = rootView.findViewById(R.id.moreIcon)
        moreIcon?.setOnClickListener(mClickListener)
        moreOptionLayout = rootView.findViewById(R.id.moreOptionLayout)
        moreOptionLayout?.setOnClickListener(mClickListener)

        inviteCreateLayout = rootView.findViewById(R.id.inviteCreateLayout)
        userHeadLayout = rootView.findViewById(R.id.userHeadLayout)
        numberHint = rootView.findViewById(R.id.numberHint)
        createRoomHint = rootView.findViewById(R.id.createRoomHint)
        refuseTv = rootView.findViewById(R.id.refuseTv)
        refuseTv?.setOnClickListener(mClickListener)
        consentTv = rootView.findViewById(R.id.consentTv)
        consentTv?.setOnClickListener(mClickListener)

        inviteGameLayout = rootView.findViewById(R.id.inviteGameLayout)
        userHeadView = rootView.findViewById(R.id.userHeadView)
        inviteUserNickNameTv = rootView.findViewById(R.id.inviteUserNickNameTv)
        styleLayout = rootView.findViewById(R.id.styleLayout)
        redStyle1 = rootView.findViewById(R.id.redStyle1)
        redStyle2 = rootView.findViewById(R.id.redStyle2)
        ignoreTv = rootView.findViewById(R.id.ignoreTv)
        ignoreTv?.setOnClickListener(mClickListener)
        enterTv = rootView.findViewById(R.id.enterTv)
        enterTv?.setOnClickListener(mClickListener)

        // Waits for a layout pass in which styleLayout has a real width, then caps both style
        // labels so that together they cannot exceed the available width.
        inviteGameLayout?.viewTreeObserver?.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                styleLayout?.let { layout ->
                    val width = layout.width
                    // Width is 0 until the first measure, so the listener stays registered and
                    // checks again on the next layout pass.
                    if(width > 0) {
                        // first we need to removeOnGlobalLayoutListener
                        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)

                        // ConstraintLayout.LayoutParams and LinearLayout.LayoutParams are
                        // unrelated classes, so at most one of the two checks matches. Horizontal
                        // margins are therefore subtracted once, whichever parent type holds
                        // styleLayout.
                        var parentWidth = width
                        layout.layoutParams.let {
                            if(it is ConstraintLayout.LayoutParams) {
                                parentWidth -= (it.marginStart + it.marginEnd)
                            }
                        }
                        layout.layoutParams.let {
                            if(it is LinearLayout.LayoutParams) {
                                parentWidth -= (it.marginStart + it.marginEnd)
                            }
                        }
                        // For example, width 600 with margins 20 and 20 gives 560, so each label
                        // is capped at 280. If the margins reach or exceed the width, the result
                        // is 0 or less and maxWidth is left unchanged.
                        val maxRedStyleWidth = parentWidth / 2
                        if(maxRedStyleWidth > 0) {
                            redStyle1?.maxWidth = maxRedStyleWidth
                            redStyle2?.maxWidth = maxRedStyleWidth
                        }
                    }
                }
            }
        })

        // Stored before refreshInformation because updateTime reads mRootView for a context when
        // the invite has already expired.
        this.mRootView = rootView

        // Renders the message current at creation time, which may already have been replaced by
        // update() calls made before the view existed.
        refreshInformation()

        isViewCreated = true
        return rootView
    }

    override fun onIntercepted() {
    }

    /**
     * Drops every pending countdown tick so no further updateTime runs for this view.
     */
    override fun onDestroyView() {
        mTimeHandler.removeCallbacksAndMessages(null)
    }

    override fun provideBackgroundRes(): Int {
        return 0
    }

    /**
     * Reports whether the touch falls on the content card. It converts the card's bounds into
     * touchedParent's coordinates by adding the left/top offsets of each ancestor between them.
     * The result is then compared with ev.x/ev.y, so the event is expected to be in
     * touchedParent's coordinates.
     */
    override fun isTouchInUpglideArea(touchedParent: View, ev: MotionEvent?): Boolean {
        if(ev == null) return false
        inviteCreateContentLayout?.let { layout ->
            var left = 0
            var top = 0
            var parent = layout.parent
            // Stops at touchedParent or at the first ancestor that is not a ViewGroup. A detached
            // card ends with a null parent and returns false.
            while(parent != touchedParent && parent is ViewGroup) {
                left += parent.left
                top += parent.top
                parent = parent.parent
            }
            if(parent != null) {
                // For example, a card at left 10 inside one intermediate ancestor at left 40 gives
                // left 50. With width 200, right is 250, so x = 100 falls inside. The edges count
                // as inside.
                left += layout.left
                top += layout.top
                val right = left + layout.width
                val bottom = top + layout.height
                return left <= ev.x && right >= ev.x && top <= ev.y && bottom >= ev.y
            }
        }
        return false
    }

    /**
     * The hint is created once, on the calling thread, with the PrivateChat type and this holder
     * as its layout. Later calls reuse it. Only showWithoutManage is forced onto the UI thread.
     */
    fun show() {
        val activity = mDependencyActivityReference.get() ?: return
        if(mImmersiveHint == null) {
            mImmersiveHint = ImmersiveHint.make(ImmersiveConfig.Type.PrivateChat, activity, this)
        }
        activity.runOnUiThread {
            mImmersiveHint?.showWithoutManage()
        }
    }

    /**
     * Uses equality on the referenced activity. A cleared reference compared with a null argument
     * also returns true.
     */
    fun isSameDependency(dependencyActivity: Activity?): Boolean {
        return mDependencyActivityReference.get() == dependencyActivity
    }

    /**
     * The new message is stored at once. Once the view exists, the swap animation is posted to the
     * root view so it runs on the UI thread after work already queued there.
     */
    fun update(msg: BaseChatRoomInviteMessage) {
        mChatRoomInviteMessage = msg
        if(isViewCreated) {
            val rootView = mRootView
            rootView?.post { replaceNewMessage() }
        }
    }

    /**
     * Each field holds the animator currently in its phase. Both end listeners check against these
     * fields to tell a live animation from one that was superseded.
     */
    private var scrollOutAnimator: ValueAnimator? = null
    internal var scrollInAnimator: ValueAnimator? = null
    /**
     * The fields are nulled before end() is called, because end() delivers onAnimationEnd
     * synchronously. The stale listeners then fail their identity check, so a superseded
     * scroll-out neither refreshes nor starts its own scroll-in.
     */
    private fun replaceNewMessage() {
        val runningIn = scrollInAnimator
        scrollInAnimator = null
        runningIn?.end()
        val runningOut = scrollOutAnimator
        scrollOutAnimator = null
        runningOut?.end()
        // Resets the scroll left behind by a cut-off animation so the new scroll-out starts from
        // the top.
        inviteCreateContentLayout?.scrollY = 0
        val detailLayout = inviteCreateContentLayout
        val scrollOutAnimator = ValueAnimator.ofFloat(0f, 1f)
        scrollOutAnimator.duration = 100L
        // Scrolls the card content up and fades it out over 100 ms. For example, with height 120
        // at fraction 0.5, scrollY is 60 and alpha is 0.5.
        scrollOutAnimator.addUpdateListener { animation ->
            detailLayout?.let {
                val animatedFraction = animation.animatedFraction
                detailLayout.scrollY = (detailLayout.height * animatedFraction).roundToInt()
                detailLayout.alpha = 1 - animatedFraction
            }
        }
        scrollOutAnimator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Refreshes content only while it is invisible and scrolled out, then brings the
                // new content back in. This path is skipped when a newer update() has already
                // replaced this animator.
                animation.takeIf { it == this@VoiceChatRoomInviteImmersiveHintHolder.scrollOutAnimator }?.also {
                    this@VoiceChatRoomInviteImmersiveHintHolder.scrollOutAnimator = null
                    refreshInformation()

                    val scrollInAnimator = ValueAnimator.ofFloat(0f, 1f)
                    scrollInAnimator.duration = 250
                    // Reverses the motion over 250 ms: scrollY falls from the full height to 0
                    // while alpha rises from 0 to 1. For example, with height 120 at fraction
                    // 0.25, scrollY is 90.
                    scrollInAnimator.addUpdateListener { inAnimation ->
                        detailLayout?.let {
                            val animatedFraction = inAnimation.animatedFraction
                            detailLayout.scrollY = ((1 - animatedFraction) * detailLayout.height).roundToInt()
                            detailLayout.alpha = animatedFraction
                        }
                    }
                    scrollInAnimator.addListener(object: AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            animation.takeIf { it == this@VoiceChatRoomInviteImmersiveHintHolder.scrollInAnimator }?.also {
                                this@VoiceChatRoomInviteImmersiveHintHolder.scrollInAnimator = null
                                // Leaves the card at scroll 0 only when this in-animation is still
                                // current. A superseded one leaves resetting to the next
                                // replaceNewMessage.
                                inviteCreateContentLayout?.scrollY = 0
                            }
                        }
                    })
                    this@VoiceChatRoomInviteImmersiveHintHolder.scrollInAnimator = scrollInAnimator
                    this@VoiceChatRoomInviteImmersiveHintHolder.scrollInAnimator?.start()
                }
            }
        })
        this@VoiceChatRoomInviteImmersiveHintHolder.scrollOutAnimator = scrollOutAnimator
        this@VoiceChatRoomInviteImmersiveHintHolder.scrollOutAnimator?.start()
    }

    /**
     * Renders the current message in two passes. The first applies the mode-specific background,
     * decorative images and accept-button colour. The second shows the join or create layout and
     * fills it. A play mode matching no branch keeps the previous message's styling.
     */
    private fun refreshInformation() {
        val message = mChatRoomInviteMessage

        when (message.playMode) {
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessSong.type -> {
                inviteCreateContentLayout?.setBackgroundResource(R.drawable.shape_gradient_9176d6_febbfb_angle_f45_radius_15dp)
                bgView?.setImageResource(R.drawable.playnow_card_bg_icon_song)
                bgView1?.setImageResource(R.drawable.playnow_card_bg_icon_song)
                // The !! is evaluated only as an argument of the ?. call, so it runs only when
                // consentTv is non-null.
                consentTv?.setTextColor(ContextCompat.getColor(consentTv!!.context, R.color.color_836ab8))
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess.type -> {
                inviteCreateContentLayout?.setBackgroundResource(R.drawable.shape_gradient_8e7ee5_a3d1f9_angle_f45_radius_15dp)
                bgView?.setImageResource(R.drawable.playnow_card_bg_icon_word)
                bgView1?.setImageResource(R.drawable.playnow_card_bg_icon_word)
                consentTv?.setTextColor(ContextCompat.getColor(consentTv!!.context, R.color.color_836ab8))
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type -> {
                inviteCreateContentLayout?.setBackgroundResource(R.drawable.shape_gradient_f958bc_fb9ddb_angle_f45_radius_15dp)
                bgView?.setImageResource(R.drawable.playnow_card_bg_icon_drawguess)
                bgView1?.setImageResource(R.drawable.playnow_card_bg_icon_drawguess)
                consentTv?.setTextColor(ContextCompat.getColor(consentTv!!.context, R.color.color_f958bc))
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type -> {
                inviteCreateContentLayout?.setBackgroundResource(R.drawable.shape_gradient_48a9ef_64d9f7_angle_f45_radius_15dp)
                // Resolves the seat mode from its server name, defaulting to 1v1. Any resolved
                // mode other than 1v1 gets the 2v2 artwork.
                val r = VoiceChatRoomConfig.VoiceChatRoomSeatMode.lookForServerName(message.seatMode, VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1)
                val resId = if (r == VoiceChatRoomConfig.VoiceChatRoomSeatMode.SINGER_DUEL_1V1) {
                    R.drawable.playnow_card_bg_icon_singerduel1v1
                } else {
                    R.drawable.playnow_card_bg_icon_singerduel2v2
                }
                bgView?.setImageResource(resId)
                bgView1?.setImageResource(resId)
                consentTv?.setTextColor(ContextCompat.getColor(consentTv!!.context, R.color.color_53afef))
            }
            VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type -> {
                inviteCreateContentLayout?.setBackgroundResource(R.drawable.want_play_invite_shark_bite_room_type_bg)
                bgView?.setImageResource(R.drawable.playnow_card_bg_icon_shark_bite)
                bgView1?.setImageResource(R.drawable.playnow_card_bg_icon_shark_bite)
                consentTv?.setTextColor(ContextCompat.getColor(consentTv!!.context, R.color.color_08a5d1))
            }
            else -> {}
        }

        // Each refresh restarts the countdown from the current message, so a swapped-in invite
        // replaces the old timer.
        updateTime()
        when(message) {
            is ChatRoomInviteMessage -> {
                inviteCreateLayout?.visibility = View.GONE
                inviteGameLayout?.visibility = View.VISIBLE
                // An empty portrait list hides the avatar strip instead of passing an empty list
                // to it.
                if (message.userPortraits.isNotEmpty()) {
                    userHeadView?.also {
                        it.setData(message.userPortraits, 6)
                        it.visibility = View.VISIBLE
                    }
                } else {
                    userHeadView?.visibility = View.GONE
                }

                // With a sender, the localized notice text is used unless it is blank, in which
                // case the sender's nickname is shown. Without a sender, the notice text is shown
                // even when blank.
                message.sender?.also {
                    val translateNoticeName = LangManager.instance().findValidText(message.noticeInfo)
                    inviteUserNickNameTv?.text = if (translateNoticeName.isBlank()) {
                        it.nickname
                    } else translateNoticeName
                } ?: run {
                    inviteUserNickNameTv?.text = LangManager.instance().findValidText(message.noticeInfo)
                }

                // Guess hides both style labels and the room-type badge. GuessDraw, SingerDuel and
                // SharkBite hide the labels but show the badge. Any other mode, GuessSong
                // included, shows both labels and the badge.
                if (message.playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess.type) {
                    styleLayout?.visibility = View.GONE
                    redStyle2?.visibility = View.GONE
                    redStyle1?.visibility = View.GONE
                    roomTypeTv?.visibility = View.GONE
                    enterTv?.apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                R.color.color_836ab8
                            )
                        )
                    }
                } else if (message.playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.GuessDraw.type) {
                    styleLayout?.visibility = View.GONE
                    redStyle2?.visibility = View.GONE
                    redStyle1?.visibility = View.GONE
                    // The badge shows the auto-start look and text when isAutoStart is set, and
                    // the team-up look otherwise. The last three branches repeat the same rule.
                    roomTypeTv?.apply {
                        visibility = View.VISIBLE
                        if (message.isAutoStart) {
                            setBackgroundResource(R.drawable.want_play_invite_match_room_type_bg)
                            setText(R.string.guess_song_quick_match_auto_start)
                        } else {
                            setBackgroundResource(R.drawable.want_play_invite_room_type_bg)
                            setText(R.string.guess_song_quick_match_team_up2)
                        }
                    }
                    enterTv?.apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                R.color.color_f958bc
                            )
                        )
                    }
                } else if (message.playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SingerDuel.type) {
                    styleLayout?.visibility = View.GONE
                    redStyle2?.visibility = View.GONE
                    redStyle1?.visibility = View.GONE
                    roomTypeTv?.apply {
                        visibility = View.VISIBLE
                        if (message.isAutoStart) {
                            setBackgroundResource(R.drawable.want_play_invite_match_room_type_bg)
                            setText(R.string.guess_song_quick_match_auto_start)
                        } else {
                            setBackgroundResource(R.drawable.want_play_invite_room_type_bg)
                            setText(R.string.guess_song_quick_match_team_up2)
                        }
                    }
                    enterTv?.apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                R.color.color_53afef
                            )
                        )
                    }
                } else if (message.playMode == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.SharkBite.type) {
                    styleLayout?.visibility = View.GONE
                    redStyle2?.visibility = View.GONE
                    redStyle1?.visibility = View.GONE
                    roomTypeTv?.apply {
                        visibility = View.VISIBLE
                        if (message.isAutoStart) {
                            setBackgroundResource(R.drawable.want_play_invite_match_room_type_bg)
                            setText(R.string.guess_song_quick_match_auto_start)
                        } else {
                            setBackgroundResource(R.drawable.want_play_invite_room_type_bg)
                            setText(R.string.guess_song_quick_match_team_up2)
                        }
                    }
                    enterTv?.apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                R.color.color_08a5d1
                            )
                        )
                    }
                }
                else {
                    redStyle2?.visibility = View.VISIBLE
                    redStyle1?.visibility = View.VISIBLE
                    // An id of 0 or less shows the undefined-style text. A positive id shows the
                    // localized name. redStyle2 takes the red name and redStyle1 the blue name.
                    if (message.guessSongRedStyleId > 0) {
                        redStyle2?.text =
                            LangManager.instance().findValidText("", message.guessSongRedStyleName)
                    } else {
                        redStyle2?.setText(R.string.guess_song_style_undefined)
                    }
                    if (message.guessSongBlueStyleId > 0) {
                        redStyle1?.text =
                            LangManager.instance().findValidText("", message.guessSongBlueStyleName)
                    } else {
                        redStyle1?.setText(R.string.guess_song_style_undefined)
                    }
                    roomTypeTv?.apply {
                        visibility = View.VISIBLE
                        if (message.isAutoStart) {
                            setBackgroundResource(R.drawable.want_play_invite_match_room_type_bg)
                            setText(R.string.guess_song_quick_match_auto_start)
                        } else {
                            setBackgroundResource(R.drawable.want_play_invite_room_type_bg)
                            setText(R.string.guess_song_quick_match_team_up2)
                        }
                    }
                    enterTv?.apply {
                        setTextColor(
                            ContextCompat.getColor(
                                this.context,
                                R.color.color_836ab8
                            )
                        )
                    }
                }

                // The options menu, and the cancel action behind it, are offered only for join
                // invites.
                moreIcon?.visibility = View.VISIBLE
            }
            is ChatRoomInviteCreateMessage -> {
                // The create layout never shows the room-type badge or the more icon.
                roomTypeTv?.visibility = View.GONE
                inviteCreateLayout?.visibility = View.VISIBLE
                inviteGameLayout?.visibility = View.GONE
                numberHint?.text = LangManager.instance().findValidText(message.noticeInfoOne)
                createRoomHint?.text = LangManager.instance().findValidText(message.noticeInfoTwo)
                userHeadLayout?.setData(message.userPortraits, 3)
                // The carousel animates (with 1000) only with more than three portraits. Otherwise
                // cancelAnim is called, since the same view is reused when update() swaps
                // messages.
                if (message.userPortraits.size > 3) {
                    userHeadLayout?.startAnim(1000)
                } else {
                    userHeadLayout?.cancelAnim()
                }
                moreIcon?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the seconds left until showDuration, measured against server-adjusted time, and
     * reschedules itself every 300 ms through the handler. Once the time is up it reports the
     * invite as ignored and dismisses the hint. This runs once from every refreshInformation(); any
     * pending tick is dropped first, so only one delayed tick is queued at a time.
     */
    private fun updateTime() {
        val message = mChatRoomInviteMessage
        // Remaining time is showDuration minus the server-adjusted clock. For example,
        // showDuration 1000 against a clock of 990 gives 10, which is formatted into the label.
        val time = message.showDuration - TimeFormat.getServerTimeByLocal()
        // Cleared before branching so the expired path leaves no tick behind, and a live path
        // queues exactly one.
        mTimeHandler.removeMessages(TimeDownHandler.TIME_DOWN)
        if(time > 0) {
            timeDown?.text = timeDown?.context?.getString(R.string.room_time_formatter, time.toInt())
            mTimeHandler.sendEmptyMessageDelayed(TimeDownHandler.TIME_DOWN, 300)
        } else {
            // Without a root view the ignore report is skipped, but the hint is still dismissed.
            val rootView = mRootView
            val context = rootView?.context
            if(context != null) {
                WantPlayManager().wantPlayInviteIgnore(context, message.inviteId)
            }
            mImmersiveHint?.dismiss()
        }
    }

    /**
     * Answers from the message's own isInTime flag. It does not consult the countdown or whether
     * the card is showing.
     */
    fun isValid(): Boolean = mChatRoomInviteMessage.isInTime

    /**
     * A nested class rather than an inner one, holding the holder weakly, so queued ticks do not
     * keep the holder reachable.
     */
    class TimeDownHandler(holder: VoiceChatRoomInviteImmersiveHintHolder):
        Handler(Looper.getMainLooper()) {
        private val weakReference: WeakReference<VoiceChatRoomInviteImmersiveHintHolder>
        companion object {
            const val TIME_DOWN: Int = 0x65
        }

        init {
            weakReference = WeakReference(holder)
        }

        /**
         * Message codes other than TIME_DOWN are ignored. If the holder has been collected, the
         * tick is dropped and nothing reschedules, so the countdown stops.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                TIME_DOWN -> weakReference.get()?.updateTime()
                else -> {}
            }
        }

    }

}
