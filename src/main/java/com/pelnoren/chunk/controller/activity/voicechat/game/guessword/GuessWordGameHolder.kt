/*
 * Runs the guess-word game panel of a voice chat room as the view side of an MVP trio. It builds
 * the presenter with the holder listener and the model with the room console, sends seat taps and
 * page button clicks to the presenter, and turns the presenter's onReceived* callbacks into UI
 * changes. Page state changes swap one of three lazily created page holders into a container and
 * move the MotionLayout root to the matching state. Overlapping transitions are serialized through
 * isTransitioning and nextTransition, which the layout transition listener drains on completion.
 * Six seat holders are built once in onCreateView, receive member list updates and answer seat
 * location queries that use seat numbers starting at 1.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessword

import android.content.Intent
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.TransitionAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.common.task.Task
import com.pelnoren.chunk.app.image.LoadImageUtils
import com.pelnoren.chunk.app.image.core.DisplayImageOptions
import com.pelnoren.chunk.app.image.core.download.ImageDownloader
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGamePageState
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.annotation.GuessWordGameSubjectChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder.GuessWordGameGamingPageHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder.GuessWordGameMemberHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder.GuessWordGameMemberHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder.GuessWordGamePageStateHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder.GuessWordGameStartingPageHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.holder.GuessWordGameWaitingPageHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessword.listener.GuessWordGameHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomSeatChangeReason
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.controller.fragment.guess.GuessResultDialogFragment
import com.pelnoren.chunk.controller.fragment.guess.GuessSynopsisDialogFragment
import com.pelnoren.chunk.model.guess.GuessWordGameSubjectDetailEntity
import com.pelnoren.chunk.model.guess.GuessWordSubjectEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberState
import com.pelnoren.chunk.model.room.BaseUserEntity
import com.pelnoren.chunk.model.room.DressInfo
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R

import java.lang.ref.WeakReference

/**
 * Acts both as the frame holder and as the IView the presenter calls back. Each onReceived* method
 * either updates views owned here or forwards to a page holder or seat holder it owns.
 */
class GuessWordGameHolder : BaseMVPFrameHolder<
        GuessWordGameContract.IView,
        GuessWordGameContract.IPresenter,
        GuessWordGameContract.IModel>,
        GuessWordGameContract.IView {

    /**
     * Passed only to the model created in provideModel.
     */
    private val console: VoiceChatRoomConsole
    /**
     * Shared with the presenter built in providePresenter. It is also told directly when the game
     * finishes.
     */
    private val listener: GuessWordGameHolderListener
    /**
     * Held weakly so this holder does not keep the result container alive. get() can return null
     * by the time a result dialog opens, and that value is passed on to GuessResultDialogFragment
     * as is.
     */
    private val mGameResultContainerReference: WeakReference<ViewGroup>

    /**
     * The current state of this root picks which page layout shows. It stays null until
     * onCreateView, so every use goes through a null-checked call.
     */
    private var guessWordGameHolder_ml_root: MotionLayout? = null
    private var guessWordGameHolder_cl_container: ConstraintLayout? = null
    /**
     * The waiting page has its own container. The starting and gaming pages share
     * guessWordGameHolder_cl_container.
     */
    private var guessWordGameHolder_cl_waitingPageContainer: ConstraintLayout? = null

    /**
     * Set by attach and detach. The delayed runnable in detach reads it, so a reattach within the
     * 600 ms window stops the deferred base detach.
     */
    private var isDetached = false

    /**
     * This value and mCurrentWantPlayInfo are kept so that a waiting page holder created later
     * starts with the latest invite state.
     */
    private var shouldShowWantPlayInvite = false
    private var mCurrentWantPlayInfo: RoomWantPlayInfo? = null

    /**
     * The page holder currently added to a container, or null for the idle state. When set, it is
     * always one of the three cached holders below.
     */
    private var mPageStateHolder: GuessWordGamePageStateHolder? = null
    private var mWaitingPageHolder: GuessWordGameWaitingPageHolder? = null
    private var mStartingPageHolder: GuessWordGameStartingPageHolder? = null
    private var mGamingPageHolder: GuessWordGameGamingPageHolder? = null

    /**
     * One holder per seat, indexed 0 to 5. Callers that pass seat numbers subtract 1 first.
     * Entries stay null until bindMemberHolders runs.
     */
    val mMemberHolders: Array<GuessWordGameMemberHolder?> = arrayOfNulls(6)

    private val mMemberHolderListener = object : GuessWordGameMemberHolderListener {
        override fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
            mPresenter.processSeatClicked(seatIndex, member, lockSeat)
        }
    }

    /**
     * Shared by all six seat holders, together with the two drawable-scheme URIs below for empty
     * and locked seats.
     */
    private val avatarDisplayOptions: DisplayImageOptions = LoadImageUtils.getBuilder(R.drawable.public_default_head).build()
    private val emptyAvatarUri: String = ImageDownloader.Scheme.DRAWABLE.wrap("2131231410")
    private val lockSeatAvatarUri: String = ImageDownloader.Scheme.DRAWABLE.wrap("2131231398")

    /**
     * Starts as true. A transition request that arrives before onViewStarted, while another
     * transition is running, is therefore queued rather than run.
     */
    private var isViewStopped = true

    /**
     * Together these serialize page transitions. While isTransitioning is true, a new request is
     * either stored in nextTransition, replacing any earlier pending one, or run at once.
     * onTransitionCompleted runs the pending request or clears the flag.
     */
    private var preTransitionStartTimeMillis = 0L
    private var isTransitioning = false
    private var nextTransition: Runnable? = null

    /**
     * Both constructors store the same three fields. They differ only in the host passed to the
     * base class.
     */
    constructor(
            dependencyFragment: Fragment,
            container: ViewGroup?,
            gameResultContainer: ViewGroup?,
            intent: Intent?,
            console: VoiceChatRoomConsole,
            listener: GuessWordGameHolderListener,
    ) : super(dependencyFragment, container, intent) {
        this.console = console
        this.listener = listener
        mGameResultContainerReference = WeakReference(gameResultContainer)
    }

    constructor(
            dependencyActivity: FragmentActivity,
            container: ViewGroup?,
            gameResultContainer: ViewGroup?,
            intent: Intent?,
            console: VoiceChatRoomConsole,
            listener: GuessWordGameHolderListener,
    ) : super(dependencyActivity, container, intent) {
        this.console = console
        this.listener = listener
        mGameResultContainerReference = WeakReference(gameResultContainer)
    }

    fun processIMConnectStatusChanged(isConnected: Boolean) {
        mPresenter.processIMConnectStatusChanged(isConnected)
    }

    /**
     * setTransitionListener(null) drops mDetachTransitionListener if a detach animation was under
     * way, so it cannot run superDetach after a reattach. mLayoutTransitionListener was registered
     * with addTransitionListener and stays in place.
     */
    override fun attach() {
        isDetached = false
        guessWordGameHolder_ml_root?.setTransitionListener(null)
        super.attach()
    }

    /**
     * Only when the root rests on the waiting state does detach first animate to none. The base
     * detach then runs from mDetachTransitionListener once that transition completes. In every
     * other state the base detach runs at once.
     */
    override fun detach() {
        isDetached = true
        val rootView = guessWordGameHolder_ml_root
        if (rootView != null && rootView.currentState == R.id.waiting) {
            rootView.setTransitionListener(mDetachTransitionListener)
            // Selects the transition from waiting to none, so that transitionToEnd plays it from
            // its start.
            rootView.setTransition(R.id.waiting, com.net.ping.R.id.none)
            rootView.transitionToEnd()
            // After 600 ms the base detach runs if the holder is still detached and the root is
            // still in a parent. Both paths can reach superDetach, so the base detach must tolerate
            // being called twice.
            rootView.postDelayed({
                if (isDetached && rootView.parent != null) {
                    superDetach()
                }
            }, 600)
        } else {
            super.detach()
        }
    }

    /**
     * The layout is inflated without attaching it, as the base class is left to add the returned
     * view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.holder_guess_word_game, container, false)
        guessWordGameHolder_ml_root = view.findViewById<MotionLayout?>(R.id.guessWordGameHolder_ml_root)?.apply {
            addTransitionListener(mLayoutTransitionListener)
            // Starting at none without animation means the first page switch animates from none.
            // That switch fires processPageChangedToNone in mLayoutTransitionListener.
            jumpToState(com.net.ping.R.id.none)
        }
        supportTitleView(guessWordGameHolder_ml_root, true)
        // 背景向上延伸，抵消根布局的顶部内边距
        (view.findViewById<View>(R.id.guessWordGameHolder_v_bg)?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.topMargin = -(guessWordGameHolder_ml_root?.paddingTop ?: 0)
        }

        // Both containers must be looked up before any page holder is created, because the page
        // getters pass them to the holder constructors.
        guessWordGameHolder_cl_waitingPageContainer = view.findViewById(R.id.guessWordGameHolder_cl_waitingPageContainer)
        guessWordGameHolder_cl_container = view.findViewById(R.id.guessWordGameHolder_cl_container)
        bindMemberHolders(view)
        return view
    }

    override fun onViewStarted(contentView: View) {
        super.onViewStarted(contentView)
        // isViewStopped is read when a page switch arrives during a running transition.
        isViewStopped = false
    }

    override fun onViewStopped(contentView: View) {
        super.onViewStopped(contentView)
        isViewStopped = true
    }

    /**
     * Removes the listener added in onCreateView, so later transitions no longer reach the
     * presenter.
     */
    override fun onDestroyView() {
        guessWordGameHolder_ml_root?.removeTransitionListener(mLayoutTransitionListener)
    }

    override fun providePresenter(): GuessWordGameContract.IPresenter {
        return GuessWordGamePresenter(listener)
    }

    override fun provideModel(): GuessWordGameContract.IModel {
        return GuessWordGameModel(console)
    }

    /**
     * Binds each seat holder to the member at the same index, then binds any seats past the list
     * as empty. lockSeats holds 1-based seat numbers, so index i is locked when the list contains
     * i + 1. Example: with 4 members and lockSeats [2, 5], holders 0 to 3 get members 0 to 3 and
     * only index 1 is locked. Holders 4 and 5 are bound to null with reason 0 and unlocked,
     * whatever lockSeats says.
     */
    override fun onReceivedMemberListChanged(members: Array<VoiceChatRoomMemberEntity?>,
                                             @VoiceChatRoomSeatChangeReason seatChangedReason: IntArray?,
                                             lockSeats: List<Int>,
                                             playMode: VoiceChatRoomConfig.VoiceRoomPlayModeEnum?,
                                             gameMemberStateArray: Array<VoiceChatRoomMemberState>?) {
        // Stays -1 when members is empty, so the second loop then clears all six seats.
        var holdersBoundMaxIndex = -1
        var i = 0
        while (i < members.size && i < mMemberHolders.size) {
            holdersBoundMaxIndex = i
            // A null reason array passes a null reason for every seat.
            mMemberHolders[i]?.bind(members[i], seatChangedReason?.get(i), lockSeats.contains(i + 1))
            i++
        }
        if (holdersBoundMaxIndex < mMemberHolders.size - 1) {
            i = holdersBoundMaxIndex + 1
            while (i < mMemberHolders.size) {
                mMemberHolders[i]?.bind(null, 0, false)
                i++
            }
        }
    }

    override fun onReceivedShowGuessWordGuideInstructions() {
        // The synopsis dialog opens only while the holder has an activity.
        activity?.let { activity ->
            GuessSynopsisDialogFragment.open(activity)
        }
    }

    /**
     * States 1, 2 and 3 map to the waiting, starting and gaming pages and their MotionLayout
     * states. Any other value maps to none. If the requested page is already current, it is reset
     * in place. Otherwise the old page is removed from its container and the cached holder of the
     * new page is added.
     */
    override fun onReceivedSwitchPageStateInstructions(@GuessWordGamePageState preState: Int,
                                                       @GuessWordGamePageState state: Int,
                                                       doAnimation: Boolean) {
        val endTransitionId: Int
        when (state) {
            1 -> {
                // The waiting page goes into guessWordGameHolder_cl_waitingPageContainer, unlike
                // the other two pages.
                if (mPageStateHolder is GuessWordGameWaitingPageHolder) {
                    (mPageStateHolder as GuessWordGameWaitingPageHolder).reset()
                } else {
                    mPageStateHolder?.removeFromContainer()
                    mPageStateHolder = getWaitingPagerHolder()
                    mPageStateHolder?.addToContainer(guessWordGameHolder_cl_waitingPageContainer)
                }
                // 等待界面才显示玩家准备状态
                for (i in mMemberHolders.indices) {
                    mMemberHolders[i]?.updateShowPreparedStatus(true)
                }
                endTransitionId = R.id.waiting
            }

            2 -> {
                if (mPageStateHolder is GuessWordGameStartingPageHolder) {
                    (mPageStateHolder as GuessWordGameStartingPageHolder).reset()
                } else {
                    mPageStateHolder?.removeFromContainer()
                    mPageStateHolder = getStartingPageHolder()
                    mPageStateHolder?.addToContainer(guessWordGameHolder_cl_container)
                }
                // The starting and gaming pages both hide the prepared markers on every seat.
                for (i in mMemberHolders.indices) {
                    mMemberHolders[i]?.updateShowPreparedStatus(false)
                }
                endTransitionId = R.id.starting
            }

            3 -> {
                if (mPageStateHolder is GuessWordGameGamingPageHolder) {
                    (mPageStateHolder as GuessWordGameGamingPageHolder).reset()
                } else {
                    mPageStateHolder?.removeFromContainer()
                    mPageStateHolder = getGamingHolder()
                    mPageStateHolder?.addToContainer(guessWordGameHolder_cl_container)
                }
                for (i in mMemberHolders.indices) {
                    mMemberHolders[i]?.updateShowPreparedStatus(false)
                }
                endTransitionId = R.id.gaming
            }

            else -> {
                // An unknown or idle state removes the page and clears mPageStateHolder, so a later
                // switch back to the same type adds it to its container again.
                mPageStateHolder?.removeFromContainer()
                mPageStateHolder = null
                endTransitionId = com.net.ping.R.id.none
            }
        }
        // Built before the queue decision so it can be stored for later. It reads
        // guessWordGameHolder_ml_root when it runs, not now. The duration is 500 ms with animation
        // and 100 ms without.
        val runnable = Runnable {
            guessWordGameHolder_ml_root?.let {
                isTransitioning = true
                preTransitionStartTimeMillis = System.currentTimeMillis()
                it.transitionToState(endTransitionId, if (doAnimation) 500 else 100)
            }
        }
        // A running transition is overtaken only when the view is started and at least 500 ms have
        // passed since the last transition began. Otherwise this request is queued and overwrites
        // any earlier queued one, so only the latest state is applied on completion. Example: a
        // request 300 ms after the last start is queued. A request 600 ms after, with the view
        // started, runs at once and drops the queue.
        if (isTransitioning) {
            val currentTimeMillis = System.currentTimeMillis()
            if (isViewStopped || (currentTimeMillis - preTransitionStartTimeMillis < 500L)) {
                nextTransition = runnable
            } else {
                // Any queued request is older than this one, so it is dropped before this one
                // runs.
                nextTransition = null
                runnable.run()
            }
        } else {
            runnable.run()
        }
    }

    override fun onReceivedSelfIdentityChanged(identity: Int) {
        // getWaitingPagerHolder creates the waiting holder if needed, so identity and status
        // updates land even while another page is shown.
        getWaitingPagerHolder()?.updateIdentity(identity)
    }

    override fun onReceivedSelfStatusChanged(hasManagePermission: Boolean,
                                             isSelfPrepared: Boolean,
                                             preparedMemberNumCanStartGame: Boolean,
                                             allMemberPrepared: Boolean) {
        getWaitingPagerHolder()?.updateState(hasManagePermission,
                isSelfPrepared,
                preparedMemberNumCanStartGame,
                allMemberPrepared)
    }

    /**
     * These forwarding methods create the gaming page holder on first use, even when the gaming
     * page is not the current page.
     */
    override fun onReceivedSelfRoundWillSkipBecauseMicrophoneClosed(remainTimeMillis: Long) {
        getGamingHolder()?.onReceivedSelfRoundWillSkipBecauseMicrophoneClosed(remainTimeMillis)
    }

    override fun onReceivedSelfRoundWouldNotSkipBecauseMicrophoneOpened() {
        getGamingHolder()?.onReceivedSelfRoundWouldNotSkipBecauseMicrophoneOpened()
    }

    override fun onReceivedSelfRoundWillSkipBecauseIMDisconnected(remainTimeMillis: Long) {
        getGamingHolder()?.onReceivedSelfRoundWillSkipBecauseIMDisconnected(remainTimeMillis)
    }

    override fun onReceivedSelfRoundWouldNotSkipBecauseIMReconnected() {
        getGamingHolder()?.onReceivedSelfRoundWouldNotSkipBecauseIMReconnected()
    }

    override fun onReceivedSelfSpeakingCheckResultDuringActing(hasAudio: Boolean) {
        getGamingHolder()?.onReceivedSelfSpeakingCheckResultDuringActing(hasAudio)
    }

    override fun onReceivedNotSelfActorOnlineStatusChanged(isOnline: Boolean, countdownTimeMillis: Long) {
        getGamingHolder()?.onReceivedNotSelfActorOnlineStatusChanged(isOnline, countdownTimeMillis)
    }

    override fun onReceivedGamePreparingParams(countdownTimeMillis: Long) {
        // The starting holder is created on demand here, in the same way, if the starting page has
        // not been shown yet.
        getStartingPageHolder()?.onReceivedGamePreparingParams(countdownTimeMillis)
    }

    override fun onReceivedRoundPreparingParams(actor: BaseUserEntity,
                                                countdownTimeMillis: Long,
                                                preRoundIsFinishedByNoVoice: Boolean,
                                                preRoundActor: BaseUserEntity?) {
        getGamingHolder()?.onReceivedRoundPreparingParams(actor, countdownTimeMillis, preRoundIsFinishedByNoVoice, preRoundActor)
    }

    override fun onReceivedRoundGamingParams(doAnim: Boolean,
                                             actor: BaseUserEntity,
                                             actorEffect: DressInfo?,
                                             showDressInfo: Boolean,
                                             pendantUrl: String?,
                                             isSelfActor: Boolean,
                                             roundFinishCountdownTimeMillis: Long,
                                             subject: GuessWordGameSubjectDetailEntity,
                                             subjectFinishCountdownTimeMillis: Long,
                                             subjectDurationTimeMillis: Long) {
        getGamingHolder()?.onReceivedRoundGamingParams(doAnim,
                actor,
                actorEffect,
                showDressInfo,
                pendantUrl,
                isSelfActor,
                roundFinishCountdownTimeMillis,
                subject,
                subjectFinishCountdownTimeMillis,
                subjectDurationTimeMillis)
    }

    /**
     * Effect 3 plays whether or not the view is stopped. The result dialog opens only when
     * viewStopped is false.
     */
    override fun onReceivedRoundFinished(viewStopped: Boolean, lastSubject: GuessWordGameSubjectDetailEntity) {
        getGamingHolder()?.onReceivedRoundFinished()
        mPresenter.playEffect(3, false)

        if (!viewStopped) {
            GuessResultDialogFragment.open(activity,
                    mGameResultContainerReference.get(),
                    -22,
                    LangManager.instance().findValidText(lastSubject.name))
        }
    }

    override fun onReceivedSubjectChanged(isSelfActor: Boolean,
                                          subject: GuessWordGameSubjectDetailEntity,
                                          subjectCountdownTimeMillis: Long,
                                          subjectDurationTimeMillis: Long,
                                          preSubject: GuessWordSubjectEntity?,
                                          @GuessWordGameSubjectChangeReason subjectChangeReason: Int) {
        // Forwarded under the gaming holder's own method name, onReceivedSubjectUpdated.
        getGamingHolder()?.onReceivedSubjectUpdated(isSelfActor,
                subject,
                subjectCountdownTimeMillis,
                subjectDurationTimeMillis,
                preSubject,
                subjectChangeReason)
    }

    override fun onReceivedSelfRoundChangeSubjectChanceNoMore() {
        getGamingHolder()?.showNoneRemindChangeSubjectChanceHint()
    }

    override fun onReceivedChangeSubjectSuccess(remainTimes: Int) {
        getGamingHolder()?.onReceivedChangeSubjectCount(remainTimes)
    }

    /**
     * Pushes the new state to an existing waiting holder. A holder created later gets the stored
     * values from getWaitingPagerHolder.
     */
    override fun onReceivedShouldShowWantPlayInviteStateChanged(shouldShow: Boolean, wantPlayInfo: RoomWantPlayInfo?) {
        shouldShowWantPlayInvite = shouldShow
        mCurrentWantPlayInfo = wantPlayInfo
        mWaitingPageHolder?.setShowInvite(shouldShow, wantPlayInfo)
    }

    override fun onReceivedGameFinished() {
        listener.onReceivedGameFinished()
    }

    /**
     * The result type and effect depend on the local role. When isSelfPlayer is false or
     * isSelfActor is true, the type is -23 with effect 4. When the local player answered, the type
     * is -21 with effect 4. Any other local player gets -20 with effect 6.
     */
    override fun onReceivedSubjectAnswered(viewStopped: Boolean,
                                           isSelfPlayer: Boolean,
                                           isSelfActor: Boolean,
                                           preSubject: GuessWordSubjectEntity,
                                           answerer: VoiceChatRoomMemberEntity,
                                           answererScoreOffset: Int,
                                           actorScoreOffset: Int,
                                           isSelfAnswered: Boolean,
                                           isTextAnswer: Boolean) {
        // Returns before any effect plays when the answerer's seat has no avatar location.
        // Out-of-range seat indices count as having no location.
        val location = provideSeatAvatarLocationInWindow(answerer.seatIndex) ?: return
        val resultType: Int
        if (!isSelfPlayer) {
            resultType = -23
            mPresenter.playEffect(4, false)
        } else {
            if (isSelfActor) {
                resultType = -23
                mPresenter.playEffect(4, false)
            } else if (isSelfAnswered) {
                resultType = -21
                mPresenter.playEffect(4, false)
            } else {
                resultType = -20
                mPresenter.playEffect(6, false)
            }
        }
        if (!viewStopped) {
            GuessResultDialogFragment.open(activity,
                    mGameResultContainerReference.get(),
                    answerer,
                    resultType,
                    LangManager.instance().findValidText(preSubject.name),
                    actorScoreOffset,
                    answererScoreOffset,
                    isTextAnswer,
                    location)
        }
    }

    /**
     * Effect 5 plays even when the view is stopped. Only the dialog depends on viewStopped.
     */
    override fun onReceivedSubjectTimeout(viewStopped: Boolean, preSubject: GuessWordSubjectEntity) {
        mPresenter.playEffect(5, false)
        if (!viewStopped) {
            GuessResultDialogFragment.open(activity,
                    mGameResultContainerReference.get(),
                    -24,
                    LangManager.instance().findValidText(preSubject.name))
        }
    }

    override fun switchToChatGameBoxMode(isInitial: Boolean) {

    }

    override fun switchToChatNormalMode(isInitial: Boolean) {

    }

    /**
     * Creates the six seat holders. Each gets its seat index and the views whose ids carry seat
     * number index + 1. All of them share the avatar URIs, the display options and
     * mMemberHolderListener.
     */
    private fun bindMemberHolders(view: View) {
        val mMemberHolders = this.mMemberHolders
        val emptyAvatarUri = this.emptyAvatarUri
        val lockSeatAvatarUri = this.lockSeatAvatarUri
        val avatarDisplayOptions = this.avatarDisplayOptions
        //-------------------------------------------- Member holder --------------------------------------------//
        mMemberHolders[0] = GuessWordGameMemberHolder(0,
                emptyAvatarUri,
                lockSeatAvatarUri,
                avatarDisplayOptions,
                view.findViewById(R.id.guessWordGameHolder_gwssv_seat1Speaking),
                view.findViewById(R.id.guessWordGameHolder_pav_seat1Avatar),
                view.findViewById(R.id.guessWordGameHolder_iv_seat1InBlacklist),
                view.findViewById(R.id.guessWordGameHolder_tv_seat1No),
                view.findViewById(R.id.guessWordGameHolder_fl_seat1Score),
                view.findViewById(R.id.guessWordGameHolder_tv_seat1Score1),
                view.findViewById(R.id.guessWordGameHolder_tv_seat1Score2),
                view.findViewById(R.id.guessWordGameHolder_itv_seat1Nickname),
                view.findViewById(R.id.guessWordGameHolder_iv_seat1MicrophoneStatus),
                view.findViewById(R.id.guessWordGameHolder_stv_seat1Explode),
                view.findViewById(R.id.guessWordGameHolder_iv_seat1Prepared),
                view.findViewById(R.id.guessWordGameHolder_v_seat1NumberBackground),
                mMemberHolderListener)
        mMemberHolders[1] = GuessWordGameMemberHolder(1,
                emptyAvatarUri,
                lockSeatAvatarUri,
                avatarDisplayOptions,
                view.findViewById(R.id.guessWordGameHolder_gwssv_seat2Speaking),
                view.findViewById(R.id.guessWordGameHolder_pav_seat2Avatar),
                view.findViewById(R.id.guessWordGameHolder_iv_seat2InBlacklist),
                view.findViewById(R.id.guessWordGameHolder_tv_seat2No),
                view.findViewById(R.id.guessWordGameHolder_fl_seat2Score),
                view.findViewById(R.id.guessWordGameHolder_tv_seat2Score1),
                view.findViewById(R.id.guessWordGameHolder_tv_seat2Score2),
                view.findViewById(R.id.guessWordGameHolder_itv_seat2Nickname),
                view.findViewById(R.id.guessWordGameHolder_iv_seat2MicrophoneStatus),
                view.findViewById(R.id.guessWordGameHolder_stv_seat2Explode),
                view.findViewById(R.id.guessWordGameHolder_iv_seat2Prepared),
                view.findViewById(R.id.guessWordGameHolder_v_seat2NumberBackground),
                mMemberHolderListener)
        mMemberHolders[2] = GuessWordGameMemberHolder(2,
                emptyAvatarUri,
                lockSeatAvatarUri,
                avatarDisplayOptions,
                view.findViewById(R.id.guessWordGameHolder_gwssv_seat3Speaking),
                view.findViewById(R.id.guessWordGameHolder_pav_seat3Avatar),
                view.findViewById(R.id.guessWordGameHolder_iv_seat3InBlacklist),
                view.findViewById(R.id.guessWordGameHolder_tv_seat3No),
                view.findViewById(R.id.guessWordGameHolder_fl_seat3Score),
                view.findViewById(R.id.guessWordGameHolder_tv_seat3Score1),
                view.findViewById(R.id.guessWordGameHolder_tv_seat3Score2),
                view.findViewById(R.id.guessWordGameHolder_itv_seat3Nickname),
                view.findViewById(R.id.guessWordGameHolder_iv_seat3MicrophoneStatus),
                view.findViewById(R.id.guessWordGameHolder_stv_seat3Explode),
                view.findViewById(R.id.guessWordGameHolder_iv_seat3Prepared),
                view.findViewById(R.id.guessWordGameHolder_v_seat3NumberBackground),
                mMemberHolderListener)
        mMemberHolders[3] = GuessWordGameMemberHolder(3,
                emptyAvatarUri,
                lockSeatAvatarUri,
                avatarDisplayOptions,
                view.findViewById(R.id.guessWordGameHolder_gwssv_seat4Speaking),
                view.findViewById(R.id.guessWordGameHolder_pav_seat4Avatar),
                view.findViewById(R.id.guessWordGameHolder_iv_seat4InBlacklist),
                view.findViewById(R.id.guessWordGameHolder_tv_seat4No),
                view.findViewById(R.id.guessWordGameHolder_fl_seat4Score),
                view.findViewById(R.id.guessWordGameHolder_tv_seat4Score1),
                view.findViewById(R.id.guessWordGameHolder_tv_seat4Score2),
                view.findViewById(R.id.guessWordGameHolder_itv_seat4Nickname),
                view.findViewById(R.id.guessWordGameHolder_iv_seat4MicrophoneStatus),
                view.findViewById(R.id.guessWordGameHolder_stv_seat4Explode),
                view.findViewById(R.id.guessWordGameHolder_iv_seat4Prepared),
                view.findViewById(R.id.guessWordGameHolder_v_seat4NumberBackground),
                mMemberHolderListener)
        mMemberHolders[4] = GuessWordGameMemberHolder(4,
                emptyAvatarUri,
                lockSeatAvatarUri,
                avatarDisplayOptions,
                view.findViewById(R.id.guessWordGameHolder_gwssv_seat5Speaking),
                view.findViewById(R.id.guessWordGameHolder_pav_seat5Avatar),
                view.findViewById(R.id.guessWordGameHolder_iv_seat5InBlacklist),
                view.findViewById(R.id.guessWordGameHolder_tv_seat5No),
                view.findViewById(R.id.guessWordGameHolder_fl_seat5Score),
                view.findViewById(R.id.guessWordGameHolder_tv_seat5Score1),
                view.findViewById(R.id.guessWordGameHolder_tv_seat5Score2),
                view.findViewById(R.id.guessWordGameHolder_itv_seat5Nickname),
                view.findViewById(R.id.guessWordGameHolder_iv_seat5MicrophoneStatus),
                view.findViewById(R.id.guessWordGameHolder_stv_seat5Explode),
                view.findViewById(R.id.guessWordGameHolder_iv_seat5Prepared),
                view.findViewById(R.id.guessWordGameHolder_v_seat5NumberBackground),
                mMemberHolderListener)
        mMemberHolders[5] = GuessWordGameMemberHolder(5,
                emptyAvatarUri,
                lockSeatAvatarUri,
                avatarDisplayOptions,
                view.findViewById(R.id.guessWordGameHolder_gwssv_seat6Speaking),
                view.findViewById(R.id.guessWordGameHolder_pav_seat6Avatar),
                view.findViewById(R.id.guessWordGameHolder_iv_seat6InBlacklist),
                view.findViewById(R.id.guessWordGameHolder_tv_seat6No),
                view.findViewById(R.id.guessWordGameHolder_fl_seat6Score),
                view.findViewById(R.id.guessWordGameHolder_tv_seat6Score1),
                view.findViewById(R.id.guessWordGameHolder_tv_seat6Score2),
                view.findViewById(R.id.guessWordGameHolder_itv_seat6Nickname),
                view.findViewById(R.id.guessWordGameHolder_iv_seat6MicrophoneStatus),
                view.findViewById(R.id.guessWordGameHolder_stv_seat6Explode),
                view.findViewById(R.id.guessWordGameHolder_iv_seat6Prepared),
                view.findViewById(R.id.guessWordGameHolder_v_seat6NumberBackground),
                mMemberHolderListener)
    }

    /**
     * Gives the delayed runnable and mDetachTransitionListener a way to run the base detach
     * without going through this class's override. That override would start the animation branch
     * again.
     */
    private fun superDetach() {
        super.detach()
    }

    /**
     * Created lazily with the waiting page container, which is null if this runs before
     * onCreateView. Its buttons forward to the presenter. The stored invite state is applied once,
     * at creation.
     */
    private fun getWaitingPagerHolder(): GuessWordGameWaitingPageHolder? {
        if (mWaitingPageHolder == null) {
            mWaitingPageHolder = GuessWordGameWaitingPageHolder(layoutInflater,
                    guessWordGameHolder_cl_waitingPageContainer,
                    object : GuessWordGameWaitingPageHolder.Listener {
                        override fun onStartOrPrepareClicked() {
                            mPresenter.startOrPrepare()
                        }

                        override fun onVideoGuideClicked() {
                            mPresenter.openVideoGuide()
                        }

                        override fun onGameExplainClicked() {
                            mPresenter.openGameExplain()
                        }

                        override fun onInviteClick() {
                            mPresenter.onInviteClick()
                        }
                    })
            mWaitingPageHolder?.setShowInvite(shouldShowWantPlayInvite, mCurrentWantPlayInfo)
        }
        return mWaitingPageHolder
    }

    private fun provideSeatAvatarLocationInWindow(seatIndex: Int): ViewLocationProvider? {
        // The bounds check keeps a bad seat index from throwing. Such an index, like a seat whose
        // holder is missing, yields null.
        if (seatIndex < 0 || seatIndex >= mMemberHolders.size) return null
        return mMemberHolders[seatIndex]?.provideAvatarViewLocation()
    }

    private fun getStartingPageHolder(): GuessWordGameStartingPageHolder? {
        if (mStartingPageHolder == null) {
            // Created lazily with guessWordGameHolder_cl_container, the same container the gaming
            // page uses.
            mStartingPageHolder = GuessWordGameStartingPageHolder(resources, layoutInflater, guessWordGameHolder_cl_container)
        }
        return mStartingPageHolder
    }

    /**
     * Created lazily. Actor and subject clicks forward to the presenter, and the page's timing
     * callbacks map to sound effects.
     */
    private fun getGamingHolder(): GuessWordGameGamingPageHolder? {
        if (mGamingPageHolder == null) {
            mGamingPageHolder = GuessWordGameGamingPageHolder(resources,
                    layoutInflater,
                    guessWordGameHolder_cl_container,
                    object : GuessWordGameGamingPageHolder.Listener {
                        override fun onActorAvatarClicked(actor: BaseUserEntity) {
                            mPresenter.processActorAvatarClicked(actor)
                        }

                        override fun onChangeSubjectClicked() {
                            mPresenter.changeSubject()
                        }

                        override fun onStopRecordClicked() {

                        }

                        override fun onRoundPreparingCountdownTimeSecondsUpdated() {
                            // Effect 0 plays on each countdown update, and effect 1 plays on round
                            // start.
                            mPresenter.playEffect(0, false)
                        }

                        override fun onRoundStarted() {
                            mPresenter.playEffect(1, false)
                        }

                        override fun onIntoRoundWillFinishState() {
                            // Effect 2 is started with true when the round enters its
                            // about-to-finish state, and stopped by stopEffect when it leaves that
                            // state.
                            mPresenter.playEffect(2, true)
                        }

                        override fun onOutRoundWillFinishState() {
                            mPresenter.stopEffect(2)
                        }
                    })
        }
        return mGamingPageHolder
    }

    /**
     * Reports page arrivals to the presenter and drains the transition queue. Leaving none, and
     * arriving at waiting, pass seat 0's bottom Y, or 0 when that holder is absent.
     */
    private val mLayoutTransitionListener = object : TransitionAdapter() {
        override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {
            if (startId == com.net.ping.R.id.none) {
                mPresenter.processPageChangedToNone(mMemberHolders[0]?.provideBottomYInLayout() ?: 0)
            }
        }
        override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
            when (currentId) {
                R.id.waiting -> mPresenter.processPageChangedToWaiting(mMemberHolders[0]?.provideBottomYInLayout() ?: 0)
                R.id.starting -> mPresenter.processPageChangedToStarting()
                R.id.gaming -> mPresenter.processPageChangedToGaming()
            }
            // The pending runnable is cleared before it runs, because running it starts a new
            // transition and a later request may queue behind it. With nothing pending, the flag
            // drops so the next request runs at once.
            val runnable = nextTransition
            nextTransition = null
            if (runnable != null) {
                runnable.run()
            } else {
                isTransitioning = false
            }
        }
    }

    private val mDetachTransitionListener = object : TransitionAdapter() {
        // Removes itself so it fires only once. It then posts the base detach to the UI thread
        // instead of calling it inside the MotionLayout callback.
        override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
            motionLayout?.let {
                it.removeTransitionListener(this)
                Task(-1, { _, _, _ -> superDetach() }).postToUI()
            }
        }
    }

    override fun onReceivedRequestSeatLocation(seatNo: Int, location: IntArray): Boolean {
        // seatNo is 1-based. getOrNull gives null for out-of-range numbers, including 0. The
        // result only says whether the holder exists and findSeatLocation returned non-null.
        return mMemberHolders.getOrNull(seatNo - 1)?.findSeatLocation(location) != null
    }

    override fun onReceivedRequestSeatAvatarRectF(seatNo: Int, rectF: RectF): Boolean {
        // Uses the same 1-based lookup as the location query. It returns false when the seat
        // holder or its result is missing.
        return mMemberHolders.getOrNull(seatNo - 1)?.findSeatRectF(rectF) != null
    }

    override fun onReceivedRequestAvatarViewSize(seatNo: Int): IntArray? {
        // Returns null for an out-of-range seat number or a missing holder. Otherwise it returns
        // whatever the seat holder reports.
        return mMemberHolders.getOrNull(seatNo - 1)?.getAvatarViewSize()
    }

}
