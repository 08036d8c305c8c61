/*
 * Drives the chat page of a voice chat room: the seat area, the chat list, a broadcast strip with
 * a two-line newest-message ticker and an expandable list, the treasure box icon, two gift tracks,
 * emote, praise and car decoration effects, and the guess-word puzzle and vote panels. The
 * presenter's IView callbacks and the public onReceived methods, called by the owning room screen,
 * are the only ways the views change; every view field is nullable and filled in onInitViews, so
 * calls made before that are skipped by safe calls. The member area holder is swapped when the
 * play mode or seat mode changes, detaching the old one before attaching the new one. The chat
 * holder and float window holder are built on first use. Broadcast texts pass through a queue
 * while the ticker is not laid out or is mid-swap, and _lastTreasureBoxCount feeds the treasure
 * box count badge.
 */
package com.pelnoren.chunk.controller.fragment.voicechat.room

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment2
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage
import com.pelnoren.chunk.app.im.message.VoiceRoomChatEmoteMessage
import com.pelnoren.chunk.app.im.message.guess.GuessSongPraiseTitleMessage
import com.pelnoren.chunk.app.im.message.singerduel.SingerDuelSingResultMessage
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.box.TreasureBoxAppearAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.app.utils.ClickEventDelegate
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.DipPxConversionCache
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.EmoteView
import com.pelnoren.chunk.app.widget.PraiseEffectView
import com.pelnoren.chunk.app.widget.RoomTreasureBoxAndRedPacketCountView
import com.pelnoren.chunk.app.widget.gift.VoiceChatGiftTrackView
import com.pelnoren.chunk.app.widget.recycler.FixScrollToTopLinearLayoutManager
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView
import com.pelnoren.chunk.controller.activity.room.RoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.chat.ChatHolder
import com.pelnoren.chunk.controller.activity.voicechat.chat.ChatHolderCallback
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomActivity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceChatRoomSeatMode
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig.VoiceRoomPlayModeEnum
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.FloatWindowHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.listener.ChatRoomMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage.AbsChatRoomChatFragmentMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage.ChatRoomChatFragmentEightMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage.ChatRoomChatFragmentOneSixMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage.ChatRoomChatFragmentSingerDuel1v1MemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage.ChatRoomChatFragmentSingerDuel2v2MemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage.ChatRoomChatFragmentSixMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.chatpage.ChatRoomChatFragmentTwoSixMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.activity.voicechat.room.puzzle.answering.entity.PuzzleRootEntity
import com.pelnoren.chunk.controller.adapter.room.RoomChatFragmentBroadcastMessageAdapter
import com.pelnoren.chunk.controller.dialog.user.personality.PersonalityDressUpDialog
import com.pelnoren.chunk.controller.fragment.voicechat.room.chat.VoiceChatRoomChatContract
import com.pelnoren.chunk.controller.fragment.voicechat.room.chat.VoiceChatRoomChatModel
import com.pelnoren.chunk.controller.fragment.voicechat.room.chat.VoiceChatRoomChatPresenter
import com.pelnoren.chunk.controller.fragment.voicechat.room.main.VoiceChatRoomMainCallback
import com.pelnoren.chunk.model.emotes.EmoteLoader
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatSendGiftEntity
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity
import com.pelnoren.party.R
import java.util.concurrent.LinkedBlockingQueue
import kotlin.ranges.coerceAtMost

/**
 * Supplies VoiceChatRoomChatPresenter and VoiceChatRoomChatModel to the MVP base through
 * providePresenter and provideModel; the mPresenter used in the presenter callbacks below is
 * inherited from that base.
 */
class VoiceChatRoomChatFragment : BaseMVPFrameFragment2<VoiceChatRoomChatContract.IPresenter, VoiceChatRoomChatContract.IModel>(),
        VoiceChatRoomChatContract.IView {
    val _dipPxConvertCache: DipPxConversionCache by lazy { DipPxConversionCache() }
    /**
     * 30dp in pixels, computed on first access; it is taken off the root height when the car
     * decoration is placed in Guess play mode.
     */
    private val _dp30PxValue: Int by lazy { DipPxConversion.dip2px(30.0f) }
    /**
     * 44dp in pixels, used as the chat container's top padding once the broadcast strip has slid
     * in, so the chat list starts below the strip.
     */
    val _dp44PxValue: Int by lazy { DipPxConversion.dip2px(44.0f) }

    /**
     * Bound to the treasure box area in onInitViews.
     */
    val _clickEventDelegate: ClickEventDelegate by lazy { ClickEventDelegate() }
    /**
     * One listener instance serves the expand/shrink icon, treasure box icon, at-me label,
     * new-message bar, input overlay and puzzle control; it receives this fragment so it can reach
     * the fields it needs.
     */
    private val _clickListener: VoiceChatRoomChatClickListener by lazy { VoiceChatRoomChatClickListener(this) }
    /**
     * Handed to the chat holder through updateRecyclerViewTouchListener when that holder is first
     * built.
     */
    private val _touchBelowRecyclerViewListener: VoiceChatRoomChatTouchBelowRecyclerViewListener by lazy { VoiceChatRoomChatTouchBelowRecyclerViewListener(this) }
    /**
     * Shared by both gift track views as the source of the target point for their fly animations.
     */
    private val _flyTargetLocationProvider: VoiceChatRoomChatFlyTargetLocationProvider by lazy { VoiceChatRoomChatFlyTargetLocationProvider(this) }
    /**
     * Two-element array created on first access and reused rather than allocated per lookup.
     */
    val _treasureBoxLocation: IntArray by lazy { IntArray(2) }
    private val _broadcastMessageListener: MarqueeTextView.OnLinkClickedListener by lazy { VoiceChatRoomChatBroadcastMessageLinkListener(this) }
    /**
     * Forwards a link tapped in a broadcast list row to _callback; with no callback set the tap is
     * dropped.
     */
    private val _broadcastMessagesAdapterListener: RoomChatFragmentBroadcastMessageAdapter.RoomChatFragmentBroadcastMessageAdapterListener by lazy {
        RoomChatFragmentBroadcastMessageAdapter.RoomChatFragmentBroadcastMessageAdapterListener {
            _callback?.onMessageLinkClicked(it)
        }
    }
    /**
     * Texts waiting for the newest-message ticker, filled by enqueueBroadcastMessage while the
     * first ticker view has no height or a swap animation is running, and emptied by
     * clearBroadcastMessagesWaitingQueue. A LinkedBlockingQueue built without a capacity is
     * effectively unbounded, so offer does not reject texts here.
     */
    val _broadcastNewestMessages: LinkedBlockingQueue<CharSequence> by lazy { LinkedBlockingQueue<CharSequence>() }
    /**
     * Added to every AnimatorSet that swaps the two ticker lines.
     */
    private val _broadcastNewestMessageAnimatorListener: AnimatorListenerAdapter by lazy { VoiceChatRoomChatBroadcastNewestAnimatorListener(this) }
    /**
     * Passed to each member area holder built in onReceivedPlayModeOrSeatModeChanged.
     */
    private val _memberHolderListener: ChatRoomMemberAreaHolderListener by lazy { VoiceChatRoomChatMemberHolderListener(this) }

    private var voiceChatRoomChatFragment_cl_root: ConstraintLayout? = null
    private var voiceChatRoomChatFragment_fl_membersContainer: FrameLayout? = null
    private var voiceChatRoomChatFragment_fl_chatContainer: FrameLayout? = null
    var voiceChatRoomChatFragment_fl_floatWindowContainer: FrameLayout? = null
    var voiceChatRoomChatFragment_ll_puzzleVoteContainer: LinearLayout? = null
    var voiceChatRoomChatFragment_fl_broadcastContent: FrameLayout? = null
    var voiceChatRoomChatFragment_fl_broadcastMessageListArea: FrameLayout? = null
    private var voiceChatRoomChatFragment_rv_broadcastContent: RecyclerView? = null
    private var _broadcastMessagesLayoutManager: LinearLayoutManager? = null
    private var _broadcastMessagesAdapter: RoomChatFragmentBroadcastMessageAdapter? = null
    private var voiceChatRoomChatFragment_v_broadcastContentNotificationComponent: View? = null
    private var voiceChatRoomChatFragment_iv_broadcastContentNotification: ImageView? = null
    private var voiceChatRoomChatFragment_iv_expandShrinkBroadcastContent: ImageView? = null
    var voiceChatRoomChatFragment_fl_broadcastNewestMessageArea: FrameLayout? = null
    var voiceChatRoomChatFragment_tv_broadcastNewestMessage1: MarqueeTextView? = null
    var voiceChatRoomChatFragment_tv_broadcastNewestMessage2: MarqueeTextView? = null
    private var voiceChatRoomChatFragment_vs_burstTreasureBoxAppear: ViewStub? = null
    private var _treasureBoxAppearAnimationView: TreasureBoxAppearAnimationView? = null
    private var _treasureBoxAnimViewListener: Animator.AnimatorListener? = null
    var voiceChatRoomChatFragment_fl_treasureBoxArea: FrameLayout? = null
    private var voiceChatRoomChatFragment_s_treasureBoxAreaAnchor: Space? = null
    private var voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown: TextView? = null
    private var voiceChatRoomChatFragment_iv_treasureBox: ImageView? = null
    /**
     * Last known treasure box count; onReceivedTreasureBoxCountChanged is fed this value, and the
     * badge only shows when it is above 1.
     */
    var _lastTreasureBoxCount = 0
    private var voiceChatRoomChatFragment_rtbarpcv_treasureBoxCount: RoomTreasureBoxAndRedPacketCountView? = null
    private var voiceChatRoomChatFragment_ev_emoteView: EmoteView? = null
    private var voiceChatRoomChatFragment_pev_praiseEffectView: PraiseEffectView? = null
    private var voiceChatRoomChatFragment_vs_carDecoration: CarDecorationAnimationView? = null
    var voiceChatRoomChatFragment_v_inputMongolia: View? = null
    private var voiceChatRoomChatFragment_tv_atMe: TextView? = null
    private var voiceChatRoomChatFragment_ll_newMessage: LinearLayout? = null
    private var voiceChatRoomChatFragment_ll_userEnterRoomArea: View? = null
    private var voiceChatRoomChatFragment_tv_userEnterRoomNickname: BaseTextView? = null
    private var voiceChatRoomChatFragment_ll_voteFinishedArea: View? = null
    private var voiceChatRoomChatFragment_tv_vote: View? = null
    private var voiceChatRoomChatFragment_ll_giftTrackArea: View? = null
    private var voiceChatRoomChatFragment_vcgtv_giftTrack1: VoiceChatGiftTrackView? = null
    private var voiceChatRoomChatFragment_vcgtv_giftTrack2: VoiceChatGiftTrackView? = null
    private var _chatHolder: ChatHolder? = null
    private var _floatWindowHolder: FloatWindowHolder? = null
    private var _preCarDecorationAnimatorListener: EffectAnimationListenerAdapter? = null
    private var _treasureBoxIconAnim: ValueAnimator? = null
    private var _userEnterRoomAnim: Animator? = null
    /**
     * Ticker line that currently shows the newest text; null means the strip has not started since
     * the last clear, which makes the next text fade the strip in instead of swapping lines.
     */
    var _curBroadcastNewestMessageView: MarqueeTextView? = null
    /**
     * While non-null, enqueueBroadcastMessage queues new texts instead of starting another swap.
     */
    var _broadcastNewestMessageAnimator: Animator? = null
    private var _broadcastMessageNotificationAnimator: Animator? = null

    /**
     * Member area holder for the current play mode and seat mode; its provideSeatMode result
     * decides whether a mode change rebuilds it.
     */
    var _curMemberAreaHolder: AbsChatRoomChatFragmentMemberAreaHolder? = null

    /**
     * Running wobble on the treasure box icon, if any; playTreasureBoxCanOpenAnimator and
     * finishTreasureBoxCanOpenAnimator keep at most one alive.
     */
    private var _treasureBoxCanOpenAnimator: ObjectAnimator? = null

    /**
     * Every forward goes through a safe call, so while this is null the events meant for the main
     * screen are dropped.
     */
    var _callback: VoiceChatRoomMainCallback? = null

    /**
     * Completion action of the treasure box appear animation now showing; it is stored only when
     * the animation can actually be prepared.
     */
    var _treasureBoxCompletedAction: Runnable? = null

    // 我画我猜
    private var voiceChatRoomMain_fl_puzzleControl: FrameLayout? = null
    /**
     * Countdown text of the puzzle panel; gets the bundled bold font in onInitViews when the asset
     * loads.
     */
    private var voiceChatRoomMain_fl_puzzleTime: TextView? = null
    private var voiceChatRoomMain_fl_vote: FrameLayout? = null
    private var voiceChatRoomMain_iv_vote: ImageView? = null
    private var voiceChatRoomMain_btv_voteTimeCountDown: TextView? = null

    /**
     * Called by the MVP base to create the presenter.
     */
    override fun providePresenter(): VoiceChatRoomChatPresenter {
        return VoiceChatRoomChatPresenter()
    }

    override fun provideModel(): VoiceChatRoomChatModel {
        return VoiceChatRoomChatModel()
    }

    /**
     * Layout that onInitViews searches for every view id below.
     */
    override fun provideLayoutResId(): Int {
        return R.layout.fragment_voice_chat_room_chat
    }

    override fun onInitViews(rootView: View) {
        // Each lookup uses a nullable cast, so a missing id leaves its field null and the later
        // safe calls simply skip that view.
        voiceChatRoomChatFragment_cl_root = rootView.findViewById(R.id.voiceChatRoomChatFragment_cl_root) as ConstraintLayout?

        supportTitleView(voiceChatRoomChatFragment_cl_root, true)

        voiceChatRoomChatFragment_fl_membersContainer = rootView.findViewById(R.id.voiceChatRoomChatFragment_fl_membersContainer) as FrameLayout?
        voiceChatRoomChatFragment_fl_chatContainer = rootView.findViewById(R.id.voiceChatRoomChatFragment_fl_chatContainer) as FrameLayout?
        voiceChatRoomChatFragment_fl_floatWindowContainer = rootView.findViewById(R.id.voiceChatRoomChatFragment_fl_floatWindowContainer) as FrameLayout?
        voiceChatRoomChatFragment_ll_puzzleVoteContainer = rootView.findViewById(R.id.voiceChatRoomChatFragment_ll_puzzleVoteContainer) as LinearLayout?
        voiceChatRoomChatFragment_fl_broadcastContent = rootView.findViewById(R.id.voiceChatRoomChatFragment_fl_broadcastContent) as FrameLayout?
        voiceChatRoomChatFragment_fl_broadcastMessageListArea = rootView.findViewById(R.id.voiceChatRoomChatFragment_fl_broadcastMessageListArea) as FrameLayout?
        voiceChatRoomChatFragment_rv_broadcastContent = rootView.findViewById(R.id.voiceChatRoomChatFragment_rv_broadcastContent) as RecyclerView?
        voiceChatRoomChatFragment_rv_broadcastContent?.let {
            // The layout manager and adapter are created only when the recycler view exists;
            // otherwise both stay null and onReceivedBroadcastMessageAppended skips the list
            // update.
            _broadcastMessagesLayoutManager = FixScrollToTopLinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
            _broadcastMessagesAdapter = RoomChatFragmentBroadcastMessageAdapter(rootView.context, R.color.color_ff583c).apply {
                setListener(_broadcastMessagesAdapterListener)
            }
            it.adapter = _broadcastMessagesAdapter
            it.layoutManager = _broadcastMessagesLayoutManager
        }
        voiceChatRoomChatFragment_v_broadcastContentNotificationComponent = rootView.findViewById(R.id.voiceChatRoomChatFragment_v_broadcastContentNotificationComponent)
        voiceChatRoomChatFragment_iv_broadcastContentNotification = rootView.findViewById(R.id.voiceChatRoomChatFragment_iv_broadcastContentNotification) as ImageView?
        voiceChatRoomChatFragment_iv_expandShrinkBroadcastContent = rootView.findViewById(R.id.voiceChatRoomChatFragment_iv_expandShrinkBroadcastContent) as ImageView?
        voiceChatRoomChatFragment_iv_expandShrinkBroadcastContent?.setOnClickListener(_clickListener)
        // Two stacked MarqueeTextViews take turns as the shown line; enqueueBroadcastMessage
        // slides one out and the other in.
        voiceChatRoomChatFragment_fl_broadcastNewestMessageArea = rootView.findViewById(R.id.voiceChatRoomChatFragment_fl_broadcastNewestMessageArea) as FrameLayout?
        voiceChatRoomChatFragment_tv_broadcastNewestMessage1 = rootView.findViewById(R.id.voiceChatRoomChatFragment_tv_broadcastNewestMessage1) as MarqueeTextView?
        voiceChatRoomChatFragment_tv_broadcastNewestMessage1?.linkListener = _broadcastMessageListener
        voiceChatRoomChatFragment_tv_broadcastNewestMessage2 = rootView.findViewById(R.id.voiceChatRoomChatFragment_tv_broadcastNewestMessage2) as MarqueeTextView?
        voiceChatRoomChatFragment_tv_broadcastNewestMessage2?.linkListener = _broadcastMessageListener
        // ViewStub for the treasure box appear effect; it is only inflated on the first appear
        // animation.
        voiceChatRoomChatFragment_vs_burstTreasureBoxAppear = rootView.findViewById(R.id.voiceChatRoomChatFragment_vs_burstTreasureBoxAppear) as ViewStub?
        voiceChatRoomChatFragment_fl_treasureBoxArea = rootView.findViewById(R.id.voiceChatRoomChatFragment_fl_treasureBoxArea) as FrameLayout?
        voiceChatRoomChatFragment_s_treasureBoxAreaAnchor = rootView.findViewById(R.id.voiceChatRoomChatFragment_s_treasureBoxAreaAnchor) as Space?
        voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown = rootView.findViewById(R.id.voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown) as TextView?
        voiceChatRoomChatFragment_iv_treasureBox = rootView.findViewById(R.id.voiceChatRoomChatFragment_iv_treasureBox) as ImageView?
        voiceChatRoomChatFragment_iv_treasureBox?.setOnClickListener(_clickListener)
        voiceChatRoomChatFragment_rtbarpcv_treasureBoxCount = rootView.findViewById(R.id.voiceChatRoomChatFragment_rtbarpcv_treasureBoxCount) as RoomTreasureBoxAndRedPacketCountView?
        voiceChatRoomChatFragment_v_inputMongolia = rootView.findViewById(R.id.voiceChatRoomChatFragment_v_inputMongolia)
        voiceChatRoomChatFragment_vs_carDecoration = rootView.findViewById(R.id.voiceChatRoomChatFragment_vs_carDecoration) as CarDecorationAnimationView?
        voiceChatRoomChatFragment_vs_carDecoration?.setClearFrameWhilePlayFinished(true)
        voiceChatRoomChatFragment_tv_atMe = rootView.findViewById(R.id.voiceChatRoomChatFragment_tv_atMe) as TextView?
        voiceChatRoomChatFragment_tv_atMe?.setOnClickListener(_clickListener)
        voiceChatRoomChatFragment_ll_newMessage = rootView.findViewById(R.id.voiceChatRoomChatFragment_ll_newMessage) as LinearLayout?
        voiceChatRoomChatFragment_ll_newMessage?.setOnClickListener(_clickListener)
        voiceChatRoomChatFragment_ll_userEnterRoomArea = rootView.findViewById(R.id.voiceChatRoomChatFragment_ll_userEnterRoomArea)
        voiceChatRoomChatFragment_tv_userEnterRoomNickname = rootView.findViewById(R.id.voiceChatRoomChatFragment_tv_userEnterRoomNickname) as BaseTextView?
        voiceChatRoomChatFragment_ll_voteFinishedArea = rootView.findViewById(R.id.voiceChatRoomChatFragment_ll_voteFinishedArea)
        voiceChatRoomChatFragment_tv_vote = rootView.findViewById(R.id.voiceChatRoomChatFragment_tv_vote)
        voiceChatRoomChatFragment_ll_giftTrackArea = rootView.findViewById(R.id.voiceChatRoomChatFragment_ll_giftTrackArea)
        // Track 1 and track 2 are addressed by index 0 and 1 in the gift insert and replace
        // methods.
        voiceChatRoomChatFragment_vcgtv_giftTrack1 = rootView.findViewById(R.id.voiceChatRoomChatFragment_vcgtv_giftTrack1) as VoiceChatGiftTrackView?
        voiceChatRoomChatFragment_vcgtv_giftTrack1?.flyTargetLocationProvider = _flyTargetLocationProvider
        voiceChatRoomChatFragment_vcgtv_giftTrack2 = rootView.findViewById(R.id.voiceChatRoomChatFragment_vcgtv_giftTrack2) as VoiceChatGiftTrackView?
        voiceChatRoomChatFragment_vcgtv_giftTrack2?.flyTargetLocationProvider = _flyTargetLocationProvider
        voiceChatRoomChatFragment_ev_emoteView = rootView.findViewById(R.id.voiceChatRoomChatFragment_ev_emoteView) as EmoteView?
        val layoutParams = voiceChatRoomChatFragment_ev_emoteView?.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = -getStatusBarHeight()
        }
        voiceChatRoomChatFragment_pev_praiseEffectView = rootView.findViewById(R.id.voiceChatRoomChatFragment_pev_praiseEffectView) as PraiseEffectView?


        voiceChatRoomChatFragment_v_inputMongolia?.setOnClickListener(_clickListener)
        voiceChatRoomChatFragment_iv_treasureBox?.setOnClickListener(_clickListener)
        // Hands the treasure box area to the click delegate with the flag set to true.
        _clickEventDelegate.bindView(voiceChatRoomChatFragment_fl_treasureBoxArea, true)

        // 我画我猜
        // 答题模块
        layoutInflater.inflate(R.layout.activity_guess_word_puzzle_room, voiceChatRoomChatFragment_ll_puzzleVoteContainer, false)?.apply {
            voiceChatRoomMain_fl_puzzleControl = findViewById(R.id.voiceChatRoomMain_fl_puzzleControl)
            voiceChatRoomMain_fl_puzzleControl?.setOnClickListener(_clickListener)

            voiceChatRoomMain_fl_puzzleTime = findViewById(R.id.voiceChatRoomMain_fl_puzzleTime)
            // Typeface.createFromAsset throws when the asset cannot be read; the exception is
            // ignored and the view keeps its default typeface.
            try {
                voiceChatRoomMain_fl_puzzleTime?.typeface = Typeface.createFromAsset(voiceChatRoomMain_fl_puzzleTime?.context?.assets, "fonts/Kelson Sans Bold.ttf")
            } catch (e: Exception) {
            }
        }
        // 投票模块
        layoutInflater.inflate(R.layout.activity_guess_word_vote_room, voiceChatRoomChatFragment_ll_puzzleVoteContainer, false)?.apply {
            voiceChatRoomMain_fl_vote = findViewById(R.id.voiceChatRoomMain_fl_vote)
            voiceChatRoomMain_iv_vote = findViewById(R.id.voiceChatRoomMain_iv_vote)
            voiceChatRoomMain_btv_voteTimeCountDown = findViewById(R.id.voiceChatRoomMain_btv_voteTimeCountDown)
            try {
                voiceChatRoomMain_btv_voteTimeCountDown?.typeface = Typeface.createFromAsset(voiceChatRoomMain_btv_voteTimeCountDown?.context?.assets, "fonts/Kelson Sans Bold.ttf")
            } catch (e: Exception) {
            }
        }


    }

    /**
     * Forwards the new configuration to the main callback after the base fragment has handled it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        _callback?.onConfigurationChanged(newConfig)
    }

    /**
     * Registers itself on the host only when the host is a VoiceChatRoomActivity; onDestroyView
     * clears the reference so the activity does not hold a fragment whose views are gone.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? VoiceChatRoomActivity)?.voiceChatRoomChatFragment = this
    }

    override fun onDestroyView() {
        super.onDestroyView()

        (activity as? VoiceChatRoomActivity)?.voiceChatRoomChatFragment = null
    }


    /**
     * Needs a member area holder and an avatar size of exactly two values for the seat; it then
     * fills location in place with the seat position and shows the emote there using width index 0
     * and height index 1. Otherwise nothing is shown and callback is not called from here.
     */
    fun onReceivedEmoteMessage(isExclusive: Boolean, location: IntArray, seatNo: Int, message: VoiceRoomChatEmoteMessage, callback: EmoteLoader.IEmoteLoadListener?) {
        _curMemberAreaHolder?.let {
            val avatarViewSize = it.onReceivedRequestAvatarViewSize(seatNo)
            if (avatarViewSize != null && avatarViewSize.size == 2) {
                it.onReceivedRequestSeatLocation(seatNo, location)
                voiceChatRoomChatFragment_ev_emoteView?.displayEmote(isExclusive, location, avatarViewSize[0], avatarViewSize[1], seatNo, message, callback)
            }
        }
    }

    /**
     * isExclusive and seatNo pick which seat's emote effect the emote view cancels.
     */
    fun onReceivedCancelEmoteEffect(seatNo: Int, isExclusive: Boolean) {
        voiceChatRoomChatFragment_ev_emoteView?.cancelBySeat(isExclusive, seatNo)
    }

    fun onReceivedClearAllMemberEmoteEffect() {
        voiceChatRoomChatFragment_ev_emoteView?.clearAllMemberEffect()
    }

    /**
     * interceptTimestamp is passed straight to the emote view's clearAllEffect.
     */
    fun onReceivedClearAllEmoteEffect(interceptTimestamp: Long) {
        voiceChatRoomChatFragment_ev_emoteView?.clearAllEffect(interceptTimestamp)
    }

    /**
     * A missing title is replaced by a MultiLanguageString of four empty strings and a missing
     * template id by 0; the template id is converted with toInt before it reaches the praise view.
     */
    fun onReceivedPraiseUserEffect(message: GuessSongPraiseTitleMessage) {
        voiceChatRoomChatFragment_pev_praiseEffectView?.startAnim(message.getPraiseUser().portrait, message.getTitle()
                ?: MultiLanguageString("", "", "", ""), message.getPraiseTemplateId()?.toInt()
                ?: 0)
    }

    /**
     * index picks the track: 0 is track 1, 1 is track 2, and any other value matches no track, so
     * nothing is shown and finishRunnable is not run here.
     */
    fun onReceivedRoomGiftMessageInsert(giftEntity: VoiceChatSendGiftEntity, member: VoiceChatRoomMemberEntity?, index: Int, finishRunnable: Runnable?) {
        val curTrackView: VoiceChatGiftTrackView? = when (index) {
            0 -> {
                voiceChatRoomChatFragment_vcgtv_giftTrack1
            }
            1 -> {
                voiceChatRoomChatFragment_vcgtv_giftTrack2
            }
            else -> null
        }

        // The track is made visible before binding so its enter animation starts on a shown view;
        // the callback's track config may be null when no callback is set.
        curTrackView?.let {
            it.visibility = View.VISIBLE

            it.bindData(giftEntity, member, _callback?.trackConfig, finishRunnable)
            it.startIntoAnim()
        }
    }

    /**
     * Same index mapping as the insert method, but the chosen track's running animation is cleared
     * first so the new gift replaces it at once.
     */
    fun onReceivedRoomGiftMessageReplace(giftEntity: VoiceChatSendGiftEntity, member: VoiceChatRoomMemberEntity?, index: Int, finishRunnable: Runnable?) {
        val curTrackView: VoiceChatGiftTrackView? = when (index) {
            0 -> {
                voiceChatRoomChatFragment_vcgtv_giftTrack1
            }
            1 -> {
                voiceChatRoomChatFragment_vcgtv_giftTrack2
            }
            else -> null
        }

        curTrackView?.let {
            it.clearAnim()
            it.visibility = View.VISIBLE

            it.bindData(giftEntity, member, _callback?.trackConfig, finishRunnable)
            it.startIntoAnim()
        }
    }

    /**
     * Clears both tracks and sets them GONE; an insert or replace later makes a track visible
     * again.
     */
    fun onReceivedRoomGiftClear() {
        voiceChatRoomChatFragment_vcgtv_giftTrack1?.clearAnim()
        voiceChatRoomChatFragment_vcgtv_giftTrack1?.visibility = View.GONE
        voiceChatRoomChatFragment_vcgtv_giftTrack2?.clearAnim()
        voiceChatRoomChatFragment_vcgtv_giftTrack2?.visibility = View.GONE
    }

    /**
     * Asks both tracks to cancel the animation for this seat, passing false as the third argument.
     */
    fun onReceivedCancelGiftTrack(seatNo: Int, exclusiveSeat: Boolean) {

        voiceChatRoomChatFragment_vcgtv_giftTrack1?.cancelAnim(seatNo, exclusiveSeat, false)
        voiceChatRoomChatFragment_vcgtv_giftTrack2?.cancelAnim(seatNo, exclusiveSeat, false)
    }

    /**
     * The timestamp is forwarded unchanged to both tracks.
     */
    fun onReceivedInterceptGiftTrackFlyAnimationsWhileTimestamp(timestamp: Long) {
        voiceChatRoomChatFragment_vcgtv_giftTrack1?.interceptGiftTrackFlyAnimationsWhileTimestamp(timestamp)
        voiceChatRoomChatFragment_vcgtv_giftTrack2?.interceptGiftTrackFlyAnimationsWhileTimestamp(timestamp)
    }

    /**
     * Removing the vote panel is a no-op when it is not a child of the container; the countdown
     * text is also blanked so a later vote does not show an old time.
     */
    fun onReceivedVoteFinished() {
        voiceChatRoomChatFragment_ll_puzzleVoteContainer?.removeView(voiceChatRoomMain_fl_vote)
        voiceChatRoomMain_btv_voteTimeCountDown?.text = ""
    }

    fun onReceivedVoteResult(action: OnBaseClickListener?) {
        voiceChatRoomChatFragment_tv_vote?.setOnClickListener(_clickListener)

        voiceChatRoomChatFragment_tv_vote?.setOnClickListener(action)
        // Each call builds and starts a fresh popup AnimatorSet; the set is not stored anywhere in
        // this class.
        buildPopupAnim(voiceChatRoomChatFragment_tv_vote)?.start()
    }

    /**
     * A positive expireTime shows the counting icon and the countdown; zero or below keeps the
     * countdown INVISIBLE, so it still holds its space, and shows the no-count icon.
     */
    fun onReceivedVoteStarted(expireTime: Long, action: OnBaseClickListener?) {

        if (expireTime > 0) {
            voiceChatRoomMain_iv_vote?.setImageResource(R.drawable.home_room_vote)
            onReceivedVoteTimeUpdated(expireTime)
        } else {
            voiceChatRoomMain_btv_voteTimeCountDown?.visibility = View.INVISIBLE
            voiceChatRoomMain_iv_vote?.setImageResource(R.drawable.home_room_vote_nocount)
        }

        voiceChatRoomMain_fl_vote?.setOnClickListener(action)
        // Android refuses to add a view that already has a parent, so the panel is detached from
        // any other parent before being inserted at index 0; when it already sits in the container
        // nothing moves, and any exception is swallowed.
        try {
            val viewGroup = voiceChatRoomMain_fl_vote?.parent
            if (voiceChatRoomChatFragment_ll_puzzleVoteContainer != viewGroup) {
                if (viewGroup is ViewGroup) {
                    viewGroup.removeView(voiceChatRoomMain_fl_vote)
                }
                voiceChatRoomChatFragment_ll_puzzleVoteContainer?.addView(voiceChatRoomMain_fl_vote, 0)
            }

        } catch (e: Exception) {
        }
    }

    /**
     * The countdown text is only updated for a positive remainder, converted with toInt for
     * formatDuration; at zero or below the last text stays, but the vote panel is made visible in
     * both cases.
     */
    fun onReceivedVoteTimeUpdated(remainderTime: Long) {
        if (remainderTime > 0) {
            voiceChatRoomMain_btv_voteTimeCountDown?.text = TimeFormat.formatDuration(remainderTime.toInt())
            voiceChatRoomMain_btv_voteTimeCountDown?.visibility = View.VISIBLE
        }
        voiceChatRoomMain_fl_vote?.visibility = View.VISIBLE
    }

    /**
     * An expireTime of exactly 0 hides the puzzle timer with GONE; any other value shows showTime.
     * A null message changes nothing.
     */
    fun onReceivedRoomPuzzleChanged(message: PuzzleRootEntity?) {
        message?.let {
            if (it.expireTime == 0L) {
                voiceChatRoomMain_fl_puzzleTime?.visibility = View.GONE
            } else {
                voiceChatRoomMain_fl_puzzleTime?.text = it.showTime
                voiceChatRoomMain_fl_puzzleTime?.visibility = View.VISIBLE
            }
            // Inserts the puzzle panel at index 0 only when it is not already in the container, so
            // whichever of the puzzle and vote panels is inserted later comes first; vote added
            // and then puzzle gives puzzle at 0 and vote at 1.
            try {
                val viewGroup = voiceChatRoomMain_fl_puzzleControl?.parent
                if (voiceChatRoomChatFragment_ll_puzzleVoteContainer != viewGroup) {
                    if (viewGroup is ViewGroup) {
                        viewGroup.removeView(voiceChatRoomMain_fl_puzzleControl)
                    }
                    voiceChatRoomChatFragment_ll_puzzleVoteContainer?.addView(voiceChatRoomMain_fl_puzzleControl, 0)
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Builds the float window holder if needed, passes -1 as the second argument, then has the
     * holder add itself to the float window container.
     */
    fun onReceivedShowFloatWindow(pages: Array<RoomFloatWindowEntity>?) {
        getFloatWindowHolder()?.let {
            it.onReceivedShowFloatWindow(pages, -1)
            it.addToContainer(voiceChatRoomChatFragment_fl_floatWindowContainer)
        }
    }

    /**
     * Only a real dismiss reaches the holder, and it creates the holder if none exists yet; other
     * dismiss calls are ignored.
     */
    fun onReceivedDismissFloatWindow(isRealDismiss: Boolean) {
        if (isRealDismiss) {
            getFloatWindowHolder()?.let {
                it.onReceivedDismissFloatWindow(true)
            }
        }
    }

    /**
     * The animation entity is built asynchronously; all view work happens in onBuildFinished. When
     * the anchor or entity is missing, completedAction runs at once so whoever waits on it can
     * carry on.
     */
    fun onReceivedNextTreasureBoxAnimation(id: Int, nickname: String?, portraitUri: String?, completedAction: Runnable?) {
        LottieAnimationManager.ins().generateTreasureBoxAppearAnimation(id, nickname, portraitUri, object : LottieAnimationManager.AnimationGenerateCallback<TreasureBoxAppearAnimationEntity>() {
            override fun onBuildFinished(e: TreasureBoxAppearAnimationEntity?) {
                val animAnchor = voiceChatRoomChatFragment_s_treasureBoxAreaAnchor
                if (animAnchor != null && e != null) {
                    _treasureBoxCompletedAction = completedAction
                    // A ViewStub loses its parent once inflated, so a non-null parent marks the
                    // first run: inflate it and attach a TreasureBoxAppearListener exactly once.
                    if (voiceChatRoomChatFragment_vs_burstTreasureBoxAppear?.parent != null) {
                        _treasureBoxAppearAnimationView = voiceChatRoomChatFragment_vs_burstTreasureBoxAppear?.inflate() as? TreasureBoxAppearAnimationView
                        _treasureBoxAppearAnimationView?.let { animView ->
                            _treasureBoxAnimViewListener = TreasureBoxAppearListener(this@VoiceChatRoomChatFragment, animView, animAnchor)
                            animView.addAnimationListener(_treasureBoxAnimViewListener)
                        }
                    } else {
                        // Later runs reuse the inflated view and put back the scale, alpha and
                        // translation that the previous run may have changed.
                        _treasureBoxAppearAnimationView?.let {
                            it.scaleX = 1.0f
                            it.scaleY = 1.0f
                            it.alpha = 1.0f
                            it.translationX = 0.0f
                            it.translationY = 0.0f
                        }
                    }
                    // Made visible before prepareAnimation so the new entity plays on a shown
                    // view.
                    _treasureBoxAppearAnimationView?.let {
                        it.visibility = View.VISIBLE
                        it.prepareAnimation(e)
                    }
                } else {
                    completedAction?.run()
                }
            }

        })
    }

    /**
     * Updates icon, countdown colors and text, stores the count, shows the area, refreshes the
     * badge and starts or stops the wobble; nothing happens while the fragment has no activity,
     * and colors are applied only when checkRun passes.
     */
    fun onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(currTreasure: RoomConfig.TreasureBoxImageEnum, treasureBoxNum: Int, timeCountDown: Long) {
        activity?.let {
            voiceChatRoomChatFragment_iv_treasureBox?.setImageResource(currTreasure.roomImageRes)
            if (checkRun(it)) {
                voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.setTextColor(ContextCompat.getColor(it, currTreasure.timeCountDownColorRes))
                voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.background = ContextCompat.getDrawable(it, currTreasure.timeCountDownBgRes)
            }
            voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.text = TimeFormat.formatDurationCeil(timeCountDown)
            _lastTreasureBoxCount = treasureBoxNum

            voiceChatRoomChatFragment_fl_treasureBoxArea?.visibility = View.VISIBLE

            onReceivedTreasureBoxCountChanged(_lastTreasureBoxCount)
            if (currTreasure.playCanOpenAnimation) {
                playTreasureBoxCanOpenAnimator()
            } else {
                finishTreasureBoxCanOpenAnimator()
            }
        }

    }

    /**
     * A null topOne means no box is left and is handled by onReceivedNoneMoreTreasureBox. The
     * count is stored before any other step.
     */
    fun onReceivedTreasureBoxChanged(topOne: RoomConfig.TreasureBoxImageEnum?, treasureBoxCount: Int, timeCountDown: Long) {
        _lastTreasureBoxCount = treasureBoxCount
        if (topOne == null) {
            onReceivedNoneMoreTreasureBox()
        } else {
            voiceChatRoomChatFragment_iv_treasureBox?.setImageResource(topOne.roomImageRes)
            // The let block ends in an if statement and so yields Unit, which makes the elvis
            // return fire only when activity is null; in that case the icon has changed but text,
            // visibility, badge and wobble are skipped.
            activity?.let {
                if (checkRun(it)) {
                    voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.setTextColor(ContextCompat.getColor(it, topOne.timeCountDownColorRes))
                    voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.background = ContextCompat.getDrawable(it, topOne.timeCountDownBgRes)
                }
            } ?: return
            voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.text = TimeFormat.formatDurationCeil(timeCountDown)

            voiceChatRoomChatFragment_fl_treasureBoxArea?.visibility = View.VISIBLE

            onReceivedTreasureBoxCountChanged(_lastTreasureBoxCount)
            // The enum decides whether the icon wobbles to signal it can be opened; otherwise any
            // wobble in progress is stopped.
            if (topOne.playCanOpenAnimation) {
                playTreasureBoxCanOpenAnimator()
            } else {
                finishTreasureBoxCanOpenAnimator()
            }
        }
    }

    /**
     * Resets the count to 0, stops the wobble, plays the hide animation and hides the badge.
     */
    fun onReceivedNoneMoreTreasureBox() {
        _lastTreasureBoxCount = 0
        finishTreasureBoxCanOpenAnimator()
        playTreasureBoxIconGoneAnim()
        onReceivedTreasureBoxCountChanged(0)
    }

    /**
     * Updates icon, countdown and stored count only; area visibility, badge and wobble are left as
     * they are.
     */
    fun onReceivedTreasureBoxAppearedWithChanged(topOne: RoomConfig.TreasureBoxImageEnum, treasureBoxCount: Int, timeCountDown: Long) {
        activity?.let {
            voiceChatRoomChatFragment_iv_treasureBox?.setImageResource(topOne.roomImageRes)
            if (checkRun(it)) {
                voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.setTextColor(ContextCompat.getColor(it, topOne.timeCountDownColorRes))
                voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.background = ContextCompat.getDrawable(it, topOne.timeCountDownBgRes)
            }
            voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.text = TimeFormat.formatDurationCeil(timeCountDown)
            _lastTreasureBoxCount = treasureBoxCount
        }
    }

    /**
     * Same view updates as onReceivedTreasureBoxAppearedWithChanged, with the count stored through
     * onReceivedTreasureBoxBombBatterAppearedWithoutChanged.
     */
    fun onReceivedTreasureBoxBombBatterAppearedWithChanged(topOne: RoomConfig.TreasureBoxImageEnum, treasureBoxCount: Int, timeCountDown: Long) {
        activity?.let {
            voiceChatRoomChatFragment_iv_treasureBox?.setImageResource(topOne.roomImageRes)
            if (checkRun(it)) {
                voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.setTextColor(ContextCompat.getColor(it, topOne.timeCountDownColorRes))
                voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.background = ContextCompat.getDrawable(it, topOne.timeCountDownBgRes)
            }
            voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.text = TimeFormat.formatDurationCeil(timeCountDown)

            onReceivedTreasureBoxBombBatterAppearedWithoutChanged(treasureBoxCount)
        }

    }

    /**
     * Only stores the count; the badge is not refreshed until onReceivedTreasureBoxCountChanged is
     * called.
     */
    fun onReceivedTreasureBoxBombBatterAppearedWithoutChanged(treasureBoxCount: Int) {
        _lastTreasureBoxCount = treasureBoxCount
    }

    fun onReceivedTreasureBoxAppearedWithoutChanged(treasureBoxCount: Int) {
        _lastTreasureBoxCount = treasureBoxCount
    }

    /**
     * Rewrites the countdown text only, using formatDurationCeil.
     */
    fun onReceivedTreasureBoxTimeUpdated(time: Long) {
        voiceChatRoomChatFragment_btv_treasureBoxTimeCountDown?.text = TimeFormat.formatDurationCeil(time)
    }

    /**
     * The badge shows only for more than one box and is capped at 999: 5 shows 5, 1500 shows 999,
     * and 1 or 0 hides it with GONE.
     */
    fun onReceivedTreasureBoxCountChanged(count: Int) {
        if (count > 1) {
            voiceChatRoomChatFragment_rtbarpcv_treasureBoxCount?.visibility = View.VISIBLE
            voiceChatRoomChatFragment_rtbarpcv_treasureBoxCount?.setCount(count.coerceAtMost(999))
        } else {
            voiceChatRoomChatFragment_rtbarpcv_treasureBoxCount?.visibility = View.GONE
        }
    }


    /**
     * Stops any earlier wobble first, so only one runs. The icon swings to -6, 6, -6, 6 degrees
     * and back to 0 over 400ms, linearly, after an 800ms delay.
     */
    private fun playTreasureBoxCanOpenAnimator() {
        finishTreasureBoxCanOpenAnimator()
        val building = voiceChatRoomChatFragment_iv_treasureBox ?: return
        val animator = ObjectAnimator.ofFloat(building, "rotation", 0.0f, -6.0f, 6.0f, -6.0f, 6.0f, 0.0f)
        animator.duration = 400
        animator.startDelay = 800
        animator.interpolator = LinearInterpolator()
        animator.addListener(TreasureBoxCanOpenAnimatorListener())
        _treasureBoxCanOpenAnimator = animator
        animator.start()
    }

    /**
     * The field is cleared and the listeners are removed before end(), because end() reports
     * onAnimationEnd to listeners; this way the TreasureBoxCanOpenAnimatorListener is not told
     * about a forced stop. end() also jumps the rotation to its last keyframe, 0.
     */
    private fun finishTreasureBoxCanOpenAnimator() {
        val animator = _treasureBoxCanOpenAnimator
        _treasureBoxCanOpenAnimator = null
        if (animator != null) {
            animator.removeAllListeners()
            animator.end()
        }
    }

    /**
     * Takes the puzzle panel out of the container; onReceivedRoomPuzzleChanged can insert it
     * again.
     */
    fun onClickedPuzzleFail() {
        voiceChatRoomChatFragment_ll_puzzleVoteContainer?.removeView(voiceChatRoomMain_fl_puzzleControl)
    }

    /**
     * The puzzle/vote container serves as the view whose on-screen position callers use for the
     * puzzle.
     */
    fun getPuzzleLocationOnScreenView(): View? = voiceChatRoomChatFragment_ll_puzzleVoteContainer

    /**
     * Builds the chat holder on the first call that finds an activity and a chat container, then
     * returns the same instance; before that it returns null. Every chat-related method here goes
     * through this, so the first one to run creates the holder.
     */
    fun buildGuessChatHolder(): ChatHolder? {
        if (_chatHolder == null && activity != null && voiceChatRoomChatFragment_fl_chatContainer != null) {
            _chatHolder = ChatHolder(activity!!, layoutInflater, voiceChatRoomChatFragment_fl_chatContainer!!,
                    null, object : ChatHolder.NewMessageAndAtMeDelegate {
                // INVISIBLE rather than GONE keeps the bar's space in the layout; returning true
                // tells the holder the change was handled.
                override fun onNewMessageVisibilityChanged(visibility: Boolean): Boolean {
                    voiceChatRoomChatFragment_ll_newMessage?.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
                    return true
                }

                override fun onAtMeVisibilityChanged(visibility: Boolean): Boolean {
                    voiceChatRoomChatFragment_tv_atMe?.visibility = if (visibility) View.VISIBLE else View.INVISIBLE
                    return true
                }

            }, object : ChatHolderCallback {
                override fun onShowVoiceChatRoomUserPanelInstructions(userId: Int, user: BaseUserEntity) {
                    _callback?.onShowVoiceChatRoomUserPanel(userId, user)
                }

                // Forwarded only when the sender is known.
                override fun openTextInputInstructions(sender: BaseUserEntity?) {
                    sender?.let { _callback?.onLongClickUserAvatar(it) }
                }

                // The input overlay is shown while the text input is open and hidden when it
                // closes.
                override fun onCloseInputMongolia() {
                    voiceChatRoomChatFragment_v_inputMongolia?.visibility = View.GONE
                }

                override fun onOpenInputMongolia() {
                    voiceChatRoomChatFragment_v_inputMongolia?.visibility = View.VISIBLE
                }

                override fun closeSoftKeyboardInput() {
                    _callback?.closeSoftKeyboardInput()
                }

                override fun onAtMeClicked() {
                    _callback?.onAtMeClicked()
                }

                override fun onMessageLinkClicked(url: String) {
                    _callback?.onMessageLinkClicked(url)
                }

                override fun onSingerDuelSingResultReportClicked(message: SingerDuelSingResultMessage, reportedAction: Runnable?) {
                    _callback?.onSingerDuelSingResultReportClicked(message, reportedAction)
                }

                override fun onSingerDuelSingResultFollowClicked(message: SingerDuelSingResultMessage, followedAction: Runnable?) {
                    _callback?.onSingerDuelSingResultFollowClicked(message, followedAction)
                }

                override fun onSingerDuelSingResultSendGiftClicked(message: SingerDuelSingResultMessage) {
                    _callback?.onSingerDuelSingResultSendGiftClicked(message)
                }

            }).apply {
                // Sets the holder's recycler view top margin to 0 when it is created.
                changeRecyclerViewMarginTop(0)
            }
            // The touch listener is set and the holder's root added to the container only inside
            // the creation branch, so the root is added once.
            _chatHolder?.updateRecyclerViewTouchListener(_touchBelowRecyclerViewListener)
            voiceChatRoomChatFragment_fl_chatContainer?.addView(_chatHolder?.root)
        }
        return _chatHolder
    }

    /**
     * Built on first use with the float window container, which may still be null at that point;
     * the holder's close action forwards to _callback.
     */
    private fun getFloatWindowHolder(): FloatWindowHolder? {
        if (_floatWindowHolder == null) {
            _floatWindowHolder = FloatWindowHolder(layoutInflater, voiceChatRoomChatFragment_fl_floatWindowContainer) {
                _callback?.onCloseFloatWindow()

            }
        }
        return _floatWindowHolder
    }


    /**
     * 构造弹出动画：从左侧滑入，停留后再滑出到左侧
     */
    private fun buildPopupAnim(animView: View?): AnimatorSet? {
        // measure(0, 0) measures with both specs UNSPECIFIED, giving a width before layout.
        // Timeline: 1000ms slide in, 10000ms hold, 1000ms slide out, 12s in all; with a 200px
        // width translationX goes -200 to 0, then 0 to -200. The interpolator set on the
        // AnimatorSet applies to both children.
        if (animView == null) return null

        animView.measure(0, 0)

        val width = animView.measuredWidth

        // 滑动进画面
        val animator0 = ObjectAnimator.ofFloat(animView, View.TRANSLATION_X, -width.toFloat(), 0f)
        animator0.addListener(VoiceChatRoomChatPopupShowAnimListener(animView, width))
        animator0.duration = 1000L

        // 滑动出画面
        val animator1 = ObjectAnimator.ofFloat(animView, View.TRANSLATION_X, 0f, -width.toFloat())
        animator1.duration = 1000L
        animator1.startDelay = 10000L
        animator1.addListener(VoiceChatRoomChatPopupHideAnimListener(animView))

        val set = AnimatorSet()
        set.playSequentially(animator0, animator1)
        set.interpolator = LinearInterpolator()
        return set
    }


    /**
     * Skipped if the treasure box area is already visible, so a repeat call does not restart it;
     * any running show or hide animation is cancelled first.
     */
    fun playTreasureBoxIconVisibleAnim() {
        if (voiceChatRoomChatFragment_fl_treasureBoxArea?.visibility == View.VISIBLE) return
        _treasureBoxIconAnim?.cancel()
        _treasureBoxIconAnim = null

        // 68dp in pixels is how far the puzzle/vote and float window containers start below their
        // place before moving up.
        val tSp = DipPxConversion.dip2px(68.0f).toFloat()

        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        animator.interpolator = LinearInterpolator()
        animator.duration = 400
        // Over 400ms the area scales from 0.3 to 1.0 while visible containers move from 68dp down
        // to 0; at progress 0.5 the scale is 0.65 and, at 204px for 68dp, translationY is 102px.
        // Visibility is checked on every frame, so a container hidden mid-way is left alone.
        animator.addUpdateListener {
            val progress = it.animatedValue as Float
            val scale = progress * 0.7f
            voiceChatRoomChatFragment_fl_treasureBoxArea?.scaleX = 0.3f + scale
            voiceChatRoomChatFragment_fl_treasureBoxArea?.scaleY = 0.3f + scale
            val translationY = tSp - (progress * tSp)

            if (voiceChatRoomChatFragment_ll_puzzleVoteContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_ll_puzzleVoteContainer?.translationY = translationY
            if (voiceChatRoomChatFragment_fl_floatWindowContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_fl_floatWindowContainer?.translationY = translationY
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            // The area is shrunk to 0.3 before it becomes visible, so it never flashes at full
            // size, and visible containers jump to the offset the first frame starts from.
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                voiceChatRoomChatFragment_fl_treasureBoxArea?.scaleX = 0.3f
                voiceChatRoomChatFragment_fl_treasureBoxArea?.scaleY = 0.3f
                voiceChatRoomChatFragment_fl_treasureBoxArea?.visibility = View.VISIBLE

                // 如果此时我画我猜的View在显示，则同时也有动画的移动上移效果
                if (voiceChatRoomChatFragment_ll_puzzleVoteContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_ll_puzzleVoteContainer?.translationY = tSp
                if (voiceChatRoomChatFragment_fl_floatWindowContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_fl_floatWindowContainer?.translationY = tSp
            }

            // Puts the scale to exactly 1; an AnimatorListenerAdapter also gets onAnimationEnd
            // after a cancel, so a cancelled show still ends at full size.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                voiceChatRoomChatFragment_fl_treasureBoxArea?.scaleX = 1f
                voiceChatRoomChatFragment_fl_treasureBoxArea?.scaleY = 1f
            }
        })
        _treasureBoxIconAnim = animator
        animator.start()
    }

    private fun playTreasureBoxIconGoneAnim() {

        // Skipped if the area is already GONE.
        if (voiceChatRoomChatFragment_fl_treasureBoxArea?.visibility == View.GONE) return
        _treasureBoxIconAnim?.cancel()
        _treasureBoxIconAnim = null

        val tSp = DipPxConversion.dip2px(68.0f).toFloat()

        val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
        // Stored before it starts so a later show or hide call can cancel it.
        _treasureBoxIconAnim = animator
        animator.interpolator = LinearInterpolator()
        animator.duration = 400
        // Visible containers move from -68dp up back to 0 over 400ms; at 204px for 68dp and
        // progress 0.25, translationY is -153px.
        animator.addUpdateListener {
            val progress = it.animatedValue as Float
            val translationY = -tSp + (tSp * progress)

            if (voiceChatRoomChatFragment_ll_puzzleVoteContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_ll_puzzleVoteContainer?.translationY = translationY
            if (voiceChatRoomChatFragment_fl_floatWindowContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_fl_floatWindowContainer?.translationY = translationY
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            // The area is hidden at once and visible containers jump up to -68dp, so they then
            // glide down into the space it freed.
            override fun onAnimationStart(animation: Animator) {
                voiceChatRoomChatFragment_fl_treasureBoxArea?.visibility = View.GONE

                // 如果此时我画我猜的View在显示，则同时也有动画的移动下移效果
                if (voiceChatRoomChatFragment_ll_puzzleVoteContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_ll_puzzleVoteContainer?.translationY = -tSp
                if (voiceChatRoomChatFragment_fl_floatWindowContainer?.visibility == View.VISIBLE) voiceChatRoomChatFragment_fl_floatWindowContainer?.translationY = -tSp
            }

            // Resets visible containers to 0 so none is left offset.
            override fun onAnimationEnd(animation: Animator) {
                val puzzleContainer = voiceChatRoomChatFragment_ll_puzzleVoteContainer
                if (puzzleContainer?.visibility == View.VISIBLE) {
                    puzzleContainer.translationY = 0.0f
                }
                val floatWindowContainer = voiceChatRoomChatFragment_fl_floatWindowContainer
                if (floatWindowContainer?.visibility == View.VISIBLE) {
                    floatWindowContainer.translationY = 0.0f
                }
            }

            // Cancel resets the same way; onAnimationEnd then runs as well and repeats the reset.
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                val puzzleContainer = voiceChatRoomChatFragment_ll_puzzleVoteContainer
                if (puzzleContainer?.visibility == View.VISIBLE) {
                    puzzleContainer.translationY = 0f
                }
                val floatWindowContainer = voiceChatRoomChatFragment_fl_floatWindowContainer
                if (floatWindowContainer?.visibility == View.VISIBLE) {
                    floatWindowContainer.translationY = 0f
                }
            }
        })
        animator.start()
    }


    /**
     * Creates the chat holder if needed, tells it the keyboard is open and shows the input
     * overlay.
     */
    fun onInputOpened() {
        buildGuessChatHolder()?.onReceivedOffKeyboard(true)
        voiceChatRoomChatFragment_v_inputMongolia?.visibility = View.VISIBLE
    }

    /**
     * Tells the holder the keyboard is closed and hides the overlay with GONE.
     */
    fun onInputClosed() {
        buildGuessChatHolder()?.onReceivedOffKeyboard(false)

        voiceChatRoomChatFragment_v_inputMongolia?.visibility = View.GONE
    }

    /**
     * The holder shifts its list for the keyboard height and input bar height; afterwards the chat
     * container and input overlay are put back to translationY 0.
     */
    fun onSoftKeyboardHeightUpdated(softKeyboardHeight: Int, inputBarHeight: Int) {
        val holder = buildGuessChatHolder()
        if (holder != null) {
            holder.updateRecyclerViewOffsetYBecauseSoftKeyboardChanged(softKeyboardHeight, inputBarHeight)

            voiceChatRoomChatFragment_fl_chatContainer?.translationY = 0.0f
            voiceChatRoomChatFragment_v_inputMongolia?.translationY = 0.0f
        }
    }

    /**
     * 显示座驾动画
     *
     * @param startAlpha 初始透明度
     * @param finalDistance 距底部的外边距
     */
    private fun showCarDecorationAnim(entity: CarDecorationAnimationEntity?, startAlpha: Float, finalDistance: Int, runnable: Runnable?) {
        // The view's layout params are cast to ConstraintLayout.LayoutParams, so it must sit in a
        // ConstraintLayout; the bottom margin is set to finalDistance.
        voiceChatRoomChatFragment_vs_carDecoration?.let {
            it.visibility = View.VISIBLE
            it.alpha = startAlpha

            val lps = it.layoutParams as ConstraintLayout.LayoutParams
            lps.setMargins(0, 0, 0, finalDistance)

            // When the effect ends the view is hidden and runnable runs once.
            val listener = object : EffectAnimationListenerAdapter() {
                override fun onAnimationEnd() {
                    voiceChatRoomChatFragment_vs_carDecoration?.visibility = View.GONE

                    runnable?.run()
                }

            }
            // The listener from the previous play is removed before the new one is added, so an
            // earlier runnable is not run again when this effect ends.
            _preCarDecorationAnimatorListener?.let {
                it1 -> voiceChatRoomChatFragment_vs_carDecoration?.removeAnimationListener(it1)
            }
            _preCarDecorationAnimatorListener = listener
            it.addAnimationListener(listener)

            it.prepareAnimation(entity)
        }
    }

    fun onReceivedHostEffectStateChanged(isEnabled: Boolean) {
        buildGuessChatHolder()?.updateRecyclerViewOffsetYBecauseHostEffectChanged(isEnabled)
    }

    fun setCallback(callback: VoiceChatRoomMainCallback?) {
        _callback = callback
    }

    fun clearAtMeRecords() {
        buildGuessChatHolder()?.clearAtMeRecords()
    }

    fun scrollChatListToBottom() {
        buildGuessChatHolder()?.onReceivedScrollToBottom()
    }

    /**
     * Nothing happens when checkRun rejects the activity. While a dress-up dialog is showing, the
     * callback clears the enter-room animation and carDecorationFinishedAction is not run.
     */
    fun onReceivedPlayCarDecorationAnimationInstructions(entity: CarDecorationAnimationEntity?, playModeEnum: VoiceRoomPlayModeEnum, carDecorationFinishedAction: Runnable) {

        if (!checkRun(activity)) return
        // 装扮弹窗显示时不播放座驾动画
        if (PersonalityDressUpDialog.hasAnyInstanceShowing()) {
            _callback?.clearEnterRoomAnim()
            return
        }

        // Starts from the root height, less 30dp in Guess mode; with no root the height is 0 and
        // the distance ends negative.
        val height = voiceChatRoomChatFragment_cl_root?.height ?: 0
        var distance = if (playModeEnum == VoiceChatRoomConfig.VoiceRoomPlayModeEnum.Guess) {
            height - _dp30PxValue
        } else {
            height
        }

        // needDistance is the entity's height scaled to screen width, times 1.2, rounded: a 1080px
        // screen and a 750x600 entity give 1080/750*600*1.2+0.5 = 1037.3, so 1037. A null entity
        // counts as 1x1, giving screen width times 1.2. 320dp and needDistance are then taken off.
        val width = entity?.width ?: 1
        val needDistance = (DeviceConfig.displayWidthPixels() * 1f / width * (entity?.height ?: 1) * 1.2f + 0.5f).toInt()
        distance -= (DipPxConversion.dip2px(320.0f).toInt() + needDistance)

        showCarDecorationAnim(entity, 1.0f, distance, carDecorationFinishedAction)
    }

    /**
     * Clears the car decoration view and hides it.
     */
    fun onReceivedDismissCarDecorationAnimationInstructions() {
        voiceChatRoomChatFragment_vs_carDecoration?.let {
            it.clear()
            it.visibility = View.GONE
        }
    }

    /**
     * Passes a single answer text to the chat holder.
     */
    fun onReceivedGuessWordGameTextAnswered(userId: Int, textAnswerTime: Long, textAnswerContent: String?, isPinyin: Boolean) {
        buildGuessChatHolder()?.updateAnswer(userId, textAnswerTime, textAnswerContent, isPinyin)
    }

    /**
     * Same as the single-text version, with the answer passed as a list.
     */
    fun onReceivedGuessWordGameTextAnsweredArray(userId: Int, textAnswerTime: Long, textAnswerContent: List<String>?, isPinyin: Boolean) {
        buildGuessChatHolder()?.updateAnswer(userId, textAnswerTime, textAnswerContent, isPinyin)
    }

    /**
     * Clears the chat holder's messages, creating the holder first if needed.
     */
    fun onReceivedClearChatMessage() {
        buildGuessChatHolder()?.onReceivedClearChatMessage()
    }

    // region    presenter的回调

    override fun onReceivedInitialedNewRoom() {
        clearBroadcastMessages()
    }

    /**
     * While an enter animation is playing, its end listener asks the presenter for the next entry;
     * only when idle is the presenter asked here.
     */
    override fun onReceivedNewUserEnterRoom() {
        // 如果动画不在播放，就直接处理加入队列的事件
        if (_userEnterRoomAnim == null) {
            mPresenter.processUserEnterRoomAnimationFinished()
        }
    }

    /**
     * If a view is missing or the content has no width yet, the presenter is told at once that the
     * animation finished, so the pending entries are not stuck.
     */
    override fun onReceivedPlayUserEnterRoomAnimation(nickname: String) {
        val userEnterRoomArea = voiceChatRoomChatFragment_ll_userEnterRoomArea
        val userEnterRoomNickname = voiceChatRoomChatFragment_tv_userEnterRoomNickname
        if (userEnterRoomArea == null || userEnterRoomNickname == null) {
            mPresenter.processUserEnterRoomAnimationFinished()
            return
        }

        val contentWidth = contentView?.width?.toFloat() ?: 0.0f
        if (contentWidth <= 0.0f) {
            mPresenter.processUserEnterRoomAnimationFinished()
            return
        }

        userEnterRoomNickname.text = nickname

        // Both slides run in one set using delays: slide in from the right edge during 1000 to
        // 1400ms, hold, then slide out to the left during 2400 to 2800ms, ending at 2800ms.
        val animator = AnimatorSet()
        val slideIn = ObjectAnimator.ofFloat(userEnterRoomArea, View.TRANSLATION_X, contentWidth, 0.0f)
        slideIn.duration = 400
        slideIn.startDelay = 1000
        slideIn.interpolator = DecelerateInterpolator()

        val slideOut = ObjectAnimator.ofFloat(userEnterRoomArea, View.TRANSLATION_X, 0.0f, -contentWidth)
        slideOut.duration = 400
        slideOut.startDelay = 2400
        slideOut.interpolator = DecelerateInterpolator()

        animator.playTogether(slideIn, slideOut)
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Only the set stored in _userEnterRoomAnim clears it and moves on, so the end of
                // an older set does not cut a newer one short.
                if (animation == _userEnterRoomAnim) {
                    _userEnterRoomAnim = null
                    mPresenter.processUserEnterRoomAnimationFinished()
                }
            }
        })

        _userEnterRoomAnim = animator
        animator.start()
    }

    /**
     * The text feeds the newest-message ticker; when the expanded list is visible the notification
     * icon also animates.
     */
    override fun onReceivedBroadcastMessageAppended(message: AbsRoomChatMessage<*>) {
        enqueueBroadcastMessage(message.textContent)

        if (voiceChatRoomChatFragment_fl_broadcastMessageListArea?.visibility == View.VISIBLE) {
            playBroadcastNotificationAnimator()
        }

        val adapter = _broadcastMessagesAdapter
        val layoutManager = _broadcastMessagesLayoutManager
        if (adapter != null && layoutManager != null) {
            adapter.appendData(message)

            // After appending, the list scrolls to position 0 as long as it holds at least one
            // item.
            val lastPosition = adapter.itemCount - 1
            if (lastPosition >= 0) {
                voiceChatRoomChatFragment_rv_broadcastContent?.scrollToPosition(0)
            }
        }
    }

    /**
     * The extra "is" is true only when no member holder exists yet, that is, the first build. The
     * chat holder also receives the play mode.
     */
    override fun onReceivedPlayModeOrSeatModeChanged(console: VoiceChatRoomConsole, playMode: VoiceRoomPlayModeEnum?, seatMode: VoiceChatRoomSeatMode?) {
        val intent = Intent()
        intent.putExtra("is", _curMemberAreaHolder == null)
        buildGuessChatHolder()?.setBeginnerEnabled(playMode)

        // A rebuild happens only when the seat mode differs from the current holder's. With no
        // holder and a null seatMode, null equals null and no holder is built.
        if (playMode == VoiceRoomPlayModeEnum.Chat) {
            if (_curMemberAreaHolder?.provideSeatMode() != seatMode) {
                _curMemberAreaHolder?.detach()
                when (seatMode) {
                    // Chat mode maps EIGHT, ONE_SIX and TWO_SIX to their holders and any other
                    // seat mode to the six-seat holder.
                    VoiceChatRoomSeatMode.EIGHT -> {
                        _curMemberAreaHolder = ChatRoomChatFragmentEightMemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                                console, _memberHolderListener).apply { attach() }
                    }
                    VoiceChatRoomSeatMode.ONE_SIX -> {
                        _curMemberAreaHolder = ChatRoomChatFragmentOneSixMemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                                console, _memberHolderListener).apply { attach() }

                    }
                    VoiceChatRoomSeatMode.TWO_SIX -> {
                        _curMemberAreaHolder = ChatRoomChatFragmentTwoSixMemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                                console, _memberHolderListener).apply { attach() }

                    }
                    else -> {
                        _curMemberAreaHolder = ChatRoomChatFragmentSixMemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                                console, _memberHolderListener).apply { attach() }

                    }
                }
            }
        } else if (playMode == VoiceRoomPlayModeEnum.SingerDuel) {
            if (_curMemberAreaHolder?.provideSeatMode() != seatMode) {
                _curMemberAreaHolder?.detach()
                when (seatMode) {
                    // SingerDuel mode builds a holder only for SINGER_DUEL_1V1 or SINGER_DUEL_2V2.
                    VoiceChatRoomSeatMode.SINGER_DUEL_1V1 -> {
                        _curMemberAreaHolder = ChatRoomChatFragmentSingerDuel1v1MemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                                console, _memberHolderListener).apply { attach() }
                    }
                    VoiceChatRoomSeatMode.SINGER_DUEL_2V2 -> {
                        _curMemberAreaHolder = ChatRoomChatFragmentSingerDuel2v2MemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                                console, _memberHolderListener).apply { attach() }
                    }
                    else -> {
                    }
                }
            }
        } else if (playMode == VoiceRoomPlayModeEnum.SharkBite) {
            // SharkBite always uses the six-seat layout; when a SIX holder is already attached it
            // is kept, cast to ChatRoomChatFragmentSixMemberAreaHolder, and subscribeGameProcess
            // is called on it.
            if (_curMemberAreaHolder?.provideSeatMode() != VoiceChatRoomSeatMode.SIX) {
                _curMemberAreaHolder?.detach()
                _curMemberAreaHolder = ChatRoomChatFragmentSixMemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                        console, _memberHolderListener).apply { attach() }
            } else {
                (_curMemberAreaHolder as ChatRoomChatFragmentSixMemberAreaHolder).subscribeGameProcess()
            }
        } else {
            // Every other play mode, including null, uses the six-seat holder.
            if (_curMemberAreaHolder?.provideSeatMode() != VoiceChatRoomSeatMode.SIX) {
                _curMemberAreaHolder?.detach()
                _curMemberAreaHolder = ChatRoomChatFragmentSixMemberAreaHolder(this, voiceChatRoomChatFragment_fl_membersContainer, intent,
                        console, _memberHolderListener).apply { attach() }
            }
        }

    }

    /**
     * hasSelfSend and the batch are passed to the chat holder, which is created first if needed.
     */
    override fun onReceivedGroupChatMessagesAppended(hasSelfSend: Boolean, messages: List<AbsRoomChatMessage<*>>) {
        buildGuessChatHolder()?.onReceivedGroupChatMessages(hasSelfSend, messages)
    }

    override fun onReceivedEmoteMessageAppended(message: VoiceRoomChatEmoteMessage) {
    }

    /**
     * Null or empty texts are dropped. Before the first ticker line has a height, the text is
     * queued and a layout listener is added, one per such call; during a swap the text is queued
     * as well.
     */
    fun enqueueBroadcastMessage(message: CharSequence?) {
        if (message.isNullOrEmpty()) return

        voiceChatRoomChatFragment_tv_broadcastNewestMessage1?.let {
            if (it.height <= 0) {
                _broadcastNewestMessages.offer(message)
                it.viewTreeObserver.addOnGlobalLayoutListener(VoiceChatRoomChatEnqueueBroadcastListener(it, this))
                return
            } else if (_broadcastNewestMessageAnimator != null) {
                _broadcastNewestMessages.offer(message)
                return
            }
            if (_curBroadcastNewestMessageView == null) {
                playBroadcastFadeInAnimator()
                voiceChatRoomChatFragment_tv_broadcastNewestMessage1?.let {
                    it.setText(message)
                    it.startMarquee()
                    _curBroadcastNewestMessageView = it
                }
                voiceChatRoomChatFragment_tv_broadcastNewestMessage2?.translationY = voiceChatRoomChatFragment_tv_broadcastNewestMessage2?.height?.toFloat() ?: 0.0f
            } else {
                val newerMessage = if (_curBroadcastNewestMessageView == voiceChatRoomChatFragment_tv_broadcastNewestMessage1) {
                    voiceChatRoomChatFragment_tv_broadcastNewestMessage2
                } else {
                    voiceChatRoomChatFragment_tv_broadcastNewestMessage1
                }
                newerMessage?.let {
                    it.stopMarquee()
                    it.setText(message)

                    // Over 500ms the old line moves up by its height while the new one moves up
                    // from one height below to 0; the current line and animator fields are set
                    // before start so texts arriving during the swap are queued.
                    val animatorSet = AnimatorSet()
                    val oldMessageTranslationY = ObjectAnimator.ofFloat(_curBroadcastNewestMessageView, View.TRANSLATION_Y, 0.0f,
                            -(_curBroadcastNewestMessageView?.height ?: 0).toFloat())
                    oldMessageTranslationY.duration = 500
                    val newMessageTranslationY = ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, (it.height).toFloat(), 0.0f)
                    newMessageTranslationY.duration = 500
                    animatorSet.playTogether(oldMessageTranslationY, newMessageTranslationY)
                    animatorSet.addListener(_broadcastNewestMessageAnimatorListener)

                    _curBroadcastNewestMessageView = it
                    _broadcastNewestMessageAnimator = animatorSet
                    animatorSet.start()

                    playBroadcastNotificationAnimator()
                }
            }
        }
    }

    /**
     * Empties the queue and jumps any swap to its end; end() still reports onAnimationEnd to the
     * swap listener.
     */
    fun clearBroadcastMessagesWaitingQueue() {
        _broadcastNewestMessages.clear()
        _broadcastNewestMessageAnimator?.end()
    }

    private fun clearBroadcastMessages() {
        clearBroadcastMessagesWaitingQueue()

        // The strip is made INVISIBLE and moved right by its width, which is the state
        // playBroadcastFadeInAnimator needs before it slides the strip in again.
        voiceChatRoomChatFragment_fl_broadcastContent?.let {
            voiceChatRoomChatFragment_fl_broadcastMessageListArea?.visibility = View.GONE

            voiceChatRoomChatFragment_fl_broadcastNewestMessageArea?.visibility = View.VISIBLE

            it.visibility = View.INVISIBLE
            it.translationX = it.width.toFloat()

            _curBroadcastNewestMessageView = null
            voiceChatRoomChatFragment_tv_broadcastNewestMessage1?.let {
                it.setText("")
                it.stopMarquee()
                it.translationY = 0.0f
            }
            voiceChatRoomChatFragment_tv_broadcastNewestMessage2?.let {
                it.setText("")
                it.stopMarquee()
                it.translationY = it.height.toFloat()
            }

            voiceChatRoomChatFragment_fl_chatContainer?.setPadding(0, 0, 0, 0)
        }

        // Sets the expand/shrink icon rotation to 180 degrees along with the collapsed list.
        voiceChatRoomChatFragment_iv_expandShrinkBroadcastContent?.rotation = 180.0f

        // Passes null to refreshData, emptying the broadcast list.
        _broadcastMessagesAdapter?.refreshData(null)
    }

    /**
     * Runs only from INVISIBLE and sets VISIBLE at once, so a second call returns early. With a
     * width the strip slides in from the right over 500ms and the chat gets 44dp top padding;
     * without one BroadcastFadeInLayoutListener is attached and waits for layout.
     */
    fun playBroadcastFadeInAnimator() {

        voiceChatRoomChatFragment_fl_broadcastContent?.let {
            if (it.visibility != View.INVISIBLE) return
            it.visibility = View.VISIBLE

            if (it.width > 0) {
                it.translationX = it.width.toFloat()

                val animator = ObjectAnimator.ofFloat(it, View.TRANSLATION_X, it.width.toFloat(), 0.0f)
                animator.duration = 500
                animator.start()

                voiceChatRoomChatFragment_fl_chatContainer?.setPadding(0, _dp44PxValue, 0, 0)
            } else {
                it.viewTreeObserver.addOnGlobalLayoutListener(BroadcastFadeInLayoutListener(it, this))
            }
        }
    }

    private fun playBroadcastNotificationAnimator() {
        // Built once and reused; it is restarted only when not running, so calls during its 1400ms
        // do not stack.
        if (_broadcastMessageNotificationAnimator == null) {
            val set = AnimatorSet()

            // First the icon pulses to 1.6x and back over 400ms; then for 1000ms it swings between
            // -15 and 15 degrees while the ring component grows to 2x and fades to alpha 0.
            val scale0 = ObjectAnimator.ofPropertyValuesHolder(voiceChatRoomChatFragment_iv_broadcastContentNotification,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.6f, 1.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.6f, 1.0f))
            scale0.duration = 400

            val rotation = ObjectAnimator.ofFloat(voiceChatRoomChatFragment_iv_broadcastContentNotification, View.ROTATION,
                    0.0f, -15.0f, 0.0f, 15.0f, 0.0f, -15.0f, 0.0f, 15.0f, 0.0f)
            rotation.duration = 1000

            val scale1 = ObjectAnimator.ofPropertyValuesHolder(voiceChatRoomChatFragment_v_broadcastContentNotificationComponent,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 2.0f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 2.0f),
                    PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f, 0.0f))
            scale1.duration = 1000

            val rs = AnimatorSet()
            rs.playTogether(rotation, scale1)

            set.playSequentially(scale0, rs)

            _broadcastMessageNotificationAnimator = set
        }
        _broadcastMessageNotificationAnimator?.let {
            if (!it.isRunning) {
                it.start()
            }
        }

    }

    // endregion
}
