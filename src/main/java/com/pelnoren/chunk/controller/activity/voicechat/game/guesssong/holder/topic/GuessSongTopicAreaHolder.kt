/*
 * Runs the song-guessing game's topic area inside a voice chat room. It inflates one layout that
 * holds a member seat area and a topic panel, and it updates them when the presenter calls the
 * IView methods. The topic panel shows one of three sub-holders at a time: ready, start scenes or
 * gaming. Each state switch removes the current sub-holder, then resets and drops the other two,
 * and lazy getters build them again when needed. Score bar, answer banners, countdown lights,
 * streak badge and tip bar are animated here, each with its own AnimatorSet field that is
 * cancelled before a new one starts; user actions go out to GuessSongAreaHolderListener and sound
 * effects go through the presenter.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.lang.LangTypeEnum
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.PKProgressView
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.app.widget.ViewHelper
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member.GuessSongMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.member.GuessSongMemberAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.listener.GuessSongAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.holder.topic.property.GuessSongStartScenesHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guesssong.style.GuessSongStyleChooseEntity
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.controller.activity.voicechat.room.annotations.VoiceChatRoomRoleReason
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.guess.param.song.GuessSongGameOverParam
import com.pelnoren.chunk.model.guess.song.GuessSongContinuousEntity
import com.pelnoren.chunk.model.guess.song.GuessSongQuestionerEntity
import com.pelnoren.chunk.model.guess.song.GuessSongSubjectTipEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R
import org.json.JSONArray

/**
 * The console passed here is shared by the model built in provideModel and by the member area
 * holder built in onViewCreated. The soft keyboard provider is only handed on to that member area
 * holder.
 */
class GuessSongTopicAreaHolder(dependencyActivity: FragmentActivity,
                               activitySoftKeyboardInputTypeProvider: ActivitySoftKeyboardInputTypeProvider,
                               container: ViewGroup?,
                               intent: Intent?,
                               console: VoiceChatRoomConsole,
                               listener: GuessSongAreaHolderListener) :
    BaseMVPFrameHolder<GuessSongTopicContract.IView,
            GuessSongTopicContract.IPresenter,
            GuessSongTopicContract.IModel>(dependencyActivity, container, intent),
    GuessSongTopicContract.IView {

    /**
     * Rebuilt on every onViewCreated and cleared in detach, so it is null before the view exists
     * and after detach, and calls forwarded to it are dropped at those times.
     */
    private var mGuessSongMemberAreaHolder: GuessSongMemberAreaHolder? = null

    private var mClGuessSongHolderRoot: ConstraintLayout? = null
    private lateinit var mClGuessSongHolderMemberRoot: ConstraintLayout
    private lateinit var mClGuessSongHolderTopicRoot: ConstraintLayout
    /**
     * Set from one of the three lazy getters on each state switch. onReceivedRemoveGamingHolder
     * clears only the typed gaming field, not this one.
     */
    private var mGuessSongTopicHolder: GuessSongTopicHolder? = null
    private var mGuessSongTopicReadyHolder: GuessSongTopicReadyHolder? = null
    private var mGuessSongStartScenesHolder: GuessSongStartScenesHolder? = null
    private var mGuessSongTopicGamingHolder: GuessSongTopicGamingHolder? = null
    private lateinit var mClGuessSongTopicContainer: ConstraintLayout
    private lateinit var mFlGuessSongTopicSelectStyle: FrameLayout
    private lateinit var mTvGuessSongTopicSelectStyleHint: BaseTextView
    private lateinit var mFlGuessSongTopicScoreProgress: FrameLayout
    private lateinit var mPkGuessSongTopicScoreProgress: PKProgressView
    private lateinit var mIvGuessSongTopicDoubt: ImageView
    private lateinit var mTvGuessSongTopicSkip: BaseTextView
    private lateinit var mIvGuessSongHolderTopicLftCountdownLight: ImageView
    private lateinit var mIvGuessSongHolderTopicRightCountdownLight: ImageView
    private lateinit var mFlGuessSongTopicAnswerState: FrameLayout
    private lateinit var mIvGuessSongTopicAnswerStateIcon: ImageView
    /**
     * Inflated at most once, by inflateContinuouslyAnsweredArea. The two fields after it stay null
     * until then.
     */
    private var mVsContinuouslyAnsweredCount: ViewStub? = null
    private var mLlContinuouslyAnsweredCount: View? = null
    private var guessSongPart_tv_continuouslyAnsweredCount: StrokeTextView? = null

    /**
     * Each slot holds the running set for one element, so a new call can cancel the old one first.
     * mStartAnimSet and mEndAnimSet hold the entry and exit animations of the whole area.
     */
    private var mStartAnimSet: AnimatorSet? = null
    private var mEndAnimSet: AnimatorSet? = null
    private var mCountdownAnimSet: AnimatorSet? = null
    private var mAnswerAnimSet: AnimatorSet? = null
    private var mContinuouslyAnsweredAnim: Animator? = null
    private var mRobotTipAnimSet: AnimatorSet? = null

    /**
     * True between attach and detach. startWillPrepared does nothing while it is false.
     */
    private var isAttach: Boolean = false
    /**
     * Guards the delayed work started by onReceivedOpenPkProgressAnimation.
     * onReceivedResetProgress clears it, so a pending show or width update that runs afterwards
     * does nothing.
     */
    private var isScoreProgressVisible: Boolean = false

    /**
     * Screen width minus 20 dp, the basis of the member area top margin in checkMargin;
     * onConfigurationChanged recomputes it.
     */
    private var deviceSurplusWidthPixels = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(20f)
    /**
     * Read once when the holder is built, so a later language change does not reach the category
     * warning.
     */
    private val isEn = LangManager.instance().getCurrentLangType() == LangTypeEnum.EN

    /**
     * Attached only to the exit set built in animateOut.
     */
    private val mAnimatorListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            // The base detach is posted instead of run inside the callback, so the view is removed
            // only after the animator has finished sending its end event.
            mClGuessSongHolderRoot?.post {
                super@GuessSongTopicAreaHolder.detach()
            }
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

    }
    /**
     * Both views share one listener. The doubt icon reports to the outer listener, and the skip
     * text asks the presenter to skip the current category.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View) {
            when (v) {
                mIvGuessSongTopicDoubt -> mListener?.onGuessSongTopicDoubtClick()
                mTvGuessSongTopicSkip -> {
                    getMPresenter().skipCurrentCategory()
                }
            }
        }
    }
    /**
     * Click handlers for the ready sub-holder. For roles not listed, the toast text and display
     * come from the presenter.
     */
    private val mGuessSongTopicReadyHolderListener = object : GuessSongTopicReadyHolder.Listener {
        override fun onBlueStyleClick() {
            // role 1 picks the blue style; roles 5 and 6 only get a hint
            when (getMPresenter().myRoleReason()) {
                1 -> {
                    mListener?.onBlueStyleClick()
                }
                5, 6 -> {
                    getMPresenter().showAutoStartGameCanNotSelectStyleHint()
                }
                else -> {
                    getMPresenter().nonCaptainBlueClickToast()
                }
            }
        }

        override fun onRedStyleClick() {
            // role 2 picks the red style; roles 5 and 6 only get a hint
            when (getMPresenter().myRoleReason()) {
                2 -> {
                    mListener?.onRedStyleClick()
                }
                5, 6 -> {
                    getMPresenter().showAutoStartGameCanNotSelectStyleHint()
                }
                else -> {
                    getMPresenter().nonCaptainRedClickToast()
                }
            }
        }

        // Audience and invite clicks are passed on without any role check.
        override fun onAudienceStyleClick() {
            mListener?.onAudienceStyleClick()
        }

        override fun inviteClick() {
            mListener?.onReceivedGameInvite()
        }
    }

    /**
     * Set while an answer result is on screen and cleared when it hides. The gaming invite is
     * shown only when shouldShowWantPlayInviteInGaming is true and this flag is false.
     */
    private var forbiddenWantPlayInvite: Boolean = false
    /**
     * Kept so that a gaming or ready sub-holder created later by the lazy getters starts with the
     * latest invite state.
     */
    private var shouldShowWantPlayInviteInGaming: Boolean = false
    private var shouldShowWantPlayInviteInReady: Boolean = false
    /**
     * Shared by both invite updates, so the last value from either the gaming update or the ready
     * update wins.
     */
    private var mCurrentWantPlayInfo: RoomWantPlayInfo? = null

    /**
     * Event handlers for the gaming sub-holder. Collect clicks go to the presenter and the rest go
     * to the outer listener.
     */
    private val mGuessSongTopicGamingHolderListener = object : GuessSongTopicGamingHolder.Listener {
        override fun onGuessSongTopicDoubtClick() {
            mListener?.onGuessSongTopicDoubtClick()
        }

        override fun onShowBigMVShot(url: String?) {
            mListener?.onShowBigMVShot(url)
        }

        override fun inviteClick() {
            mListener?.onReceivedGameInvite()
        }

        override fun onCollectClick(beatIds: IntArray?) {
            getMPresenter().onCollectClick(beatIds)
        }
    }


    private val mConsole: VoiceChatRoomConsole = console
    private val mActivitySoftKeyboardInputTypeProvider = activitySoftKeyboardInputTypeProvider
    private var mListener: GuessSongAreaHolderListener? = listener

    /**
     * Only looks up views and styles them. Click listeners and the member area holder are set up
     * later, in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.holder_guess_song_topic_layout, container, false)

        mClGuessSongHolderRoot = view.findViewById(R.id.mClGuessSongHolderRoot)
        mClGuessSongHolderMemberRoot = view.findViewById(R.id.mClGuessSongHolderMemberRoot)
        mClGuessSongHolderTopicRoot = view.findViewById(R.id.mClGuessSongHolderTopicRoot)
        mClGuessSongTopicContainer = view.findViewById(R.id.mClGuessSongTopicContainer)
        mFlGuessSongTopicSelectStyle = view.findViewById(R.id.mFlGuessSongTopicSelectStyle)
        mTvGuessSongTopicSelectStyleHint = view.findViewById(R.id.mTvGuessSongTopicSelectStyleHint)
        mFlGuessSongTopicScoreProgress = view.findViewById(R.id.mFlGuessSongTopicScoreProgress)
        mPkGuessSongTopicScoreProgress = view.findViewById(R.id.mPkGuessSongTopicScoreProgress)
        mIvGuessSongTopicDoubt = view.findViewById(R.id.mIvGuessSongTopicDoubt)
        mTvGuessSongTopicSkip = view.findViewById(R.id.mTvGuessSongTopicSkip)
        mFlGuessSongTopicAnswerState = view.findViewById(R.id.mFlGuessSongTopicAnswerState)
        mIvGuessSongTopicAnswerStateIcon = view.findViewById(R.id.mIvGuessSongTopicAnswerStateIcon)
        mIvGuessSongHolderTopicLftCountdownLight = view.findViewById(R.id.mIvGuessSongHolderTopicLftCountdownLight)
        mIvGuessSongHolderTopicRightCountdownLight = view.findViewById(R.id.mIvGuessSongHolderTopicRightCountdownLight)
        mVsContinuouslyAnsweredCount = view.findViewById(R.id.mVsContinuouslyAnsweredCount)

        ViewHelper.setViewOutline(mClGuessSongTopicContainer, DipPxConversion.dip2px(15f), 0)

        // The same font asset is loaded again for the streak badge in
        // inflateContinuouslyAnsweredArea.
        val typeface = Typeface.createFromAsset(container.context.assets,
            "fonts/Kelson Sans Bold.ttf")
        mPkGuessSongTopicScoreProgress.setTextStyle(true, typeface)

        return view
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // checkMargin runs first, so the member root has its top margin before the member area
        // holder is attached into it.
        checkMargin()
        mIvGuessSongTopicDoubt.setOnClickListener(mOnBaseClickListener)
        mTvGuessSongTopicSkip.setOnClickListener(mOnBaseClickListener)
        // Any previous member area holder is detached first, so a repeated call does not leave two
        // holders in the same container.
        mGuessSongMemberAreaHolder?.detach()
        val activity = getActivity()
        // Without an activity no member area holder is created, and every later call forwarded to
        // it is skipped.
        if (activity != null) {
            val holder = GuessSongMemberAreaHolder(dependencyActivity = activity,
                container = mClGuessSongHolderMemberRoot,
                intent = null,
                console = mConsole,
                activitySoftKeyboardInputTypeProvider = mActivitySoftKeyboardInputTypeProvider,
                intoMicHintContainer = mClGuessSongHolderRoot,
                listener = object : GuessSongMemberAreaHolderListener {
                    override fun onReceivedChatMessageAnsweredParams(userId: Int,
                                                                     textAnswerTime: Long?,
                                                                     textAnswerContent: JSONArray?,
                                                                     isPinyin: Boolean) {
                        // An answer with no time is dropped. With no content (null or an empty
                        // JSON array) the shorter listener overload is used; otherwise the content
                        // is passed on.
                        if (textAnswerTime == null) {

                        } else if (textAnswerContent == null || textAnswerContent.length() == 0) {
                            mListener?.onReceivedChatMessageAnsweredParams(userId,
                                textAnswerTime,
                                isPinyin)
                        } else {
                            mListener?.onReceivedChatMessageAnsweredParams(userId,
                                textAnswerTime,
                                textAnswerContent,
                                isPinyin)
                        }
                    }

                    override fun onAnimEnd() {

                    }

                    override fun onMemberEscapeMidway() {
                        mListener?.onMemberEscapeMidway()
                    }

                    override fun onMemberClicked(member: VoiceChatRoomMemberEntity) {
                        mListener?.onMemberClicked(member)
                    }

                    override fun onSeatClicked(seatIndex: Int,
                                               member: VoiceChatRoomMemberEntity?,
                                               lockSeat: Boolean) {
                        mListener?.onSeatClicked(seatIndex = seatIndex,
                            member = member,
                            lockSeat = lockSeat)
                    }

                    override fun onViewCreated() {
                        // Reports to the presenter that the member area has created its view.
                        getMPresenter().onMemberAreaCreated()
                    }

                    override fun onGuessSongResult(param: GuessSongGameOverParam) {
                        mListener?.onGuessSongResult(param)
                    }

                    override fun requestChatRoomTurnMic() {
                        mListener?.requestChatRoomTurnMic()
                    }

                    override fun grabStartPlay() {
                        getMPresenter().playEffect(12, false)
                    }

                    override fun onReceivedOpenStyleDialog() {
                        mListener?.onReceivedOpenStyleDialog()
                    }

                })
            mGuessSongMemberAreaHolder = holder
            holder.attach()
        }
    }

    /**
     * The presenter's isShowAnime flag decides whether the entry animation runs, and hideShowAnime
     * is called after that choice. Without the animation the root is made opaque and the presenter
     * gets the same finished call that animateIn sends at its end.
     */
    override fun attach() {
        super.attach()
        isAttach = true
        if (getMPresenter().isShowAnime()) {
            mClGuessSongHolderRoot?.alpha = 0f
            animateIn()
        } else {
            mClGuessSongHolderRoot?.alpha = 1f
            getMPresenter().processFadeInAnimationFinished()
        }
        getMPresenter().hideShowAnime()
    }

    /**
     * The member area holder is torn down first. After the presenter detaches, isShowAnime decides
     * what follows: when false, animateOut runs and the base detach waits for it to end; when
     * true, the base detach runs at once. isAttach becomes false right away, even while the exit
     * animation is still running.
     */
    override fun detach() {
        mGuessSongMemberAreaHolder?.onReceivedDismissIntoMicHint()
        mGuessSongMemberAreaHolder?.detach()
        mGuessSongMemberAreaHolder = null

        getMPresenter().detach()
        if (!getMPresenter().isShowAnime()) {
            animateOut()
        } else {
            super.detach()
        }
        isAttach = false
    }

    override fun providePresenter(): GuessSongTopicPresenter {
        return GuessSongTopicPresenter()
    }

    override fun provideModel(): GuessSongTopicModel {
        return GuessSongTopicModel(mConsole)
    }

    /**
     * Switches the topic panel to the ready sub-holder, which is reused if it exists and then
     * reset. The scenes and gaming sub-holders are reset and dropped, the score bar is hidden, and
     * the container ratio becomes 2:1.
     */
    override fun onReceivedShowGuessSongReadyState(isAutoStartGame: Boolean) {
        setMemberHolderTopMargin(true)
        mGuessSongTopicHolder?.removeFromContainer()
        mGuessSongTopicHolder = getGuessSongTopicReadyHolder(isAutoStartGame)
        mGuessSongTopicHolder?.apply {
            this.addToContainer(mClGuessSongTopicContainer)
            this.reset()
        }
        mGuessSongStartScenesHolder?.reset()
        mGuessSongStartScenesHolder = null
        mGuessSongTopicGamingHolder?.reset()
        mGuessSongTopicGamingHolder = null
        mFlGuessSongTopicScoreProgress.visibility = View.GONE

        mListener?.checkHasFollowGuide()
    }

    /**
     * Switches to the start scenes. This sub-holder is added to the outer topic root, not the
     * topic container, so it can overlay that container with the layout params built below.
     */
    override fun onReceivedShowGuessSongScenesState(redStyle: String?, blueStyle: String?) {
        setMemberHolderTopMargin(false)
        mGuessSongTopicHolder?.removeFromContainer()
        mGuessSongTopicHolder = getGuessSongStartScenesHolder()
        mGuessSongTopicHolder?.apply {
            this.addToContainer(mClGuessSongHolderTopicRoot)
        }
        mGuessSongTopicReadyHolder?.reset()
        mGuessSongTopicReadyHolder = null
        mGuessSongTopicGamingHolder?.reset()
        mGuessSongTopicGamingHolder = null

        // Height 0 with top and bottom tied to the topic container makes the scenes view exactly
        // as tall as that container. Start and end use 0, which ConstraintLayout treats as the
        // parent id.
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0)
        layoutParams.topToTop = R.id.mClGuessSongTopicContainer
        layoutParams.bottomToBottom = R.id.mClGuessSongTopicContainer
        layoutParams.startToStart = 0
        layoutParams.endToEnd = 0

        // Params are applied before the team styles and the transition video, which is read from
        // the app's assets.
        getGuessSongStartScenesHolder()?.apply {
            this.onReceivedSetLayoutParams(layoutParams)
            this.onReceivedSetRedAndBlueStyle(redStyle, blueStyle, ResourcesCompat.getColor(resources, R.color.white, null))
            this.onReceivedShowStartScenes(resources.assets, "v/guess_song_transition.mp4")
        }
        mListener?.onReceivedShowGuessSongScenesState(redStyle, blueStyle)
        // Effect 0 is stopped before effect 9 starts. onReceivedStopSoundEffects later stops 9
        // together with 4.
        getMPresenter().stopEffect(0)
        getMPresenter().playEffect(9, false)
    }

    /**
     * Switches to the gaming sub-holder and shows the score bar. The ready and scenes sub-holders
     * are reset and dropped.
     */
    override fun onReceivedShowGuessSongGamingState() {
        setMemberHolderTopMargin(false)
        mGuessSongTopicHolder?.removeFromContainer()
        mGuessSongTopicHolder = getGuessSongTopicGamingHolder()
        mGuessSongTopicHolder?.apply {
            this.addToContainer(mClGuessSongTopicContainer)
        }
        mGuessSongStartScenesHolder?.reset()
        mGuessSongStartScenesHolder = null
        mGuessSongTopicReadyHolder?.reset()
        mGuessSongTopicReadyHolder = null
        mFlGuessSongTopicScoreProgress.visibility = View.VISIBLE

        mListener?.onGuessSongGaming()
    }

    override fun onReceivedShowDefaultState(isAutoStartGame: Boolean) {
        // Goes through the lazy getter, so this can create the ready sub-holder. It does not call
        // addToContainer; only onReceivedShowGuessSongReadyState does that.
        getGuessSongTopicReadyHolder(isAutoStartGame)?.onReceivedShowDefaultState()
    }

    /**
     * The role is passed unchanged both to the ready sub-holder and to the outer listener.
     */
    override fun onReceivedUpdateStyleState(isAutoStartGame: Boolean,
                                            entity: GuessSongStyleChooseEntity?,
                                            @VoiceChatRoomRoleReason role: Int,
                                            needAnima: Boolean) {
        getGuessSongTopicReadyHolder(isAutoStartGame)?.onReceivedUpdateStyleState(entity, role, needAnima)

        mListener?.onReceivedUpdateStyleState(entity, role)
    }

    /**
     * Clears the countdown lights before the warning shows. Like the other getter-based gaming
     * calls, this creates the gaming sub-holder if it is missing.
     */
    override fun onReceivedCategoryWarning(categoryReason: String) {
        mListener?.onHideBigMVShot()
        checkCountdownLightAlpha()
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedCategoryWarning(categoryReason, isEn)
        }
        getMPresenter().playEffect(10, false)
    }

    override fun onReceivedPageStateInstructions(categoryReason: String) {
        mListener?.onHideBigMVShot()
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedPageStateInstructions(categoryReason)
        }
    }

    /**
     * forbiddenWantPlayInvite is set before the result is shown, so the invite stays hidden while
     * the answer is shown, whatever the gaming flag says. isCorrectAnswer picks the sound effect
     * and whether the extra correct-answer animation starts.
     */
    override fun onReceivedAnswerResultInstructions(urls: List<String>?,
                                                    isCorrectAnswer: Boolean,
                                                    answers: Array<MultiLanguageString>?,
                                                    style: MultiLanguageString?,
                                                    questionerEntity: GuessSongQuestionerEntity?,
                                                    beatIds: IntArray?,
                                                    isCollected: Boolean) {
        mListener?.onHideBigMVShot()
        mListener?.checkHasFollowGuide()
        checkCountdownLightAlpha()
        getGuessSongTopicGamingHolder()?.apply {
            forbiddenWantPlayInvite = true
            this.onReceivedAnswerResultInstructions(urls,
                isCorrectAnswer,
                answers,
                style,
                questionerEntity,
                beatIds,
                isCollected)
            this.setShowInvite(shouldShowWantPlayInviteInGaming && !forbiddenWantPlayInvite, mCurrentWantPlayInfo)
        }
        // The extra animation started for a correct answer is stopped in
        // onReceivedAnswerResultHide.
        if (isCorrectAnswer) {
            getMPresenter().playEffect(7, false)
            mListener?.onReceivedGuessShowAndPlaySongCorrectAnswerAdditionalLottie()
        } else {
            getMPresenter().playEffect(2, false)
        }
    }

    /**
     * Undoes the answer state, so the invite follows the gaming flag again.
     */
    override fun onReceivedAnswerResultHide() {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedAnswerResultHide()
            forbiddenWantPlayInvite = false
            this.setShowInvite(shouldShowWantPlayInviteInGaming, mCurrentWantPlayInfo)
        }
        mListener?.onReceivedGuessHideAndStopSongCorrectAnswerAdditionalLottie()
    }

    /**
     * Closes the big shot, tells the listener and clears the countdown lights, then passes the end
     * of round to the gaming sub-holder.
     */
    override fun onReceivedEndOfRound() {
        mListener?.onHideBigMVShot()
        mListener?.onReceivedEndOfRound()
        checkCountdownLightAlpha()
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedEndOfRound()
        }
        getMPresenter().playEffect(11, false)
    }

    /**
     * The calls from here to onReceivedHideTopicsProgress only forward to the gaming sub-holder,
     * and each creates it through the lazy getter if it is missing.
     */
    override fun onReceivedShowMVShot(url: String?) {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedShowMVShot(url)
        }
    }

    override fun onReceivedShowLyrics(lyrics: String?) {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedShowLyrics(lyrics)
        }
    }

    override fun onReceivedShowEmoji(urls: List<String>?) {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedShowEmoji(urls)
        }
    }

    override fun onReceivedShowTopicTip(msg: Array<GuessSongSubjectTipEntity>?) {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedShowTopicTip(msg)
        }
    }

    override fun onReceivedHideTopicTip() {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedHideTopicTip()
        }
    }

    override fun onReceivedShowTextAnswer() {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedTextAnswerState(View.VISIBLE)
        }
    }

    override fun onReceivedHideTextAnswer() {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedTextAnswerState(View.GONE)
        }
    }

    override fun onReceivedShowTopicsProgress(index: Int, total: Int) {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedShowTopicsProgress(index, total)
        }
    }

    override fun onReceivedHideTopicsProgress() {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedHideTopicsProgress()
        }
    }

    /**
     * Forwards the countdown and then drives the two side lights. At 5 or below, each call flashes
     * the lights once; above 5, they are cancelled and hidden.
     */
    override fun onReceivedShowSongNameAndCountdown(countDown: Long) {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedShowSongNameAndCountdown(countDown)
        }
        // Example: a value of 6 hides the lights. Each call with 5, 4 and so on restarts a 1000 ms
        // flash: 250 ms fade in, then 750 ms fade out.
        if (countDown <= 5) {
            if (mIvGuessSongHolderTopicLftCountdownLight.visibility != View.VISIBLE) {
                mIvGuessSongHolderTopicLftCountdownLight.visibility = View.VISIBLE
            }
            if (mIvGuessSongHolderTopicRightCountdownLight.visibility != View.VISIBLE) {
                mIvGuessSongHolderTopicRightCountdownLight.visibility = View.VISIBLE
            }
            // Cancelling the previous flash stops two sets from driving the same alpha at once.
            mCountdownAnimSet?.cancel()
            val animSet = AnimatorSet()
            val guessSongHolderTopicLftAnimIn = ObjectAnimator.ofFloat(mIvGuessSongHolderTopicLftCountdownLight,
                "alpha",
                0f,
                1f)
            guessSongHolderTopicLftAnimIn.duration = 250L
            val guessSongHolderTopicRightAnimIn = ObjectAnimator.ofFloat(mIvGuessSongHolderTopicRightCountdownLight,
                "alpha",
                0f,
                1f)
            guessSongHolderTopicRightAnimIn.duration = 250L
            val guessSongHolderTopicLftAnimOut = ObjectAnimator.ofFloat(mIvGuessSongHolderTopicLftCountdownLight,
                "alpha",
                1f,
                0f)
            guessSongHolderTopicLftAnimOut.duration = 750L
            val guessSongHolderTopicRightAnimOut = ObjectAnimator.ofFloat(mIvGuessSongHolderTopicRightCountdownLight,
                "alpha",
                1f,
                0f)
            guessSongHolderTopicRightAnimOut.duration = 750L
            // Both fade-ins run together, and both fade-outs start when the fade-ins end. The
            // lights end at alpha 0 but stay VISIBLE until checkCountdownLightAlpha runs.
            animSet.play(guessSongHolderTopicLftAnimIn)
                .with(guessSongHolderTopicRightAnimIn)
                .before(guessSongHolderTopicLftAnimOut)
                .before(guessSongHolderTopicRightAnimOut)
            animSet.start()
            mCountdownAnimSet = animSet
        } else {
            checkCountdownLightAlpha()
        }
    }

    override fun onReceivedHideSongNameAndCountdown() {
        getGuessSongTopicGamingHolder()?.apply {
            this.onReceivedHideSongNameAndCountdown()
        }
    }

    /**
     * Blue banner: anchored to the parent start and to the bottom of the topic container, it
     * slides in from the left and back out again.
     */
    override fun onReceiveBlueAnswerState(isTimeOut: Boolean) {

        mFlGuessSongTopicAnswerState.visibility = View.VISIBLE
        // endToEnd is cleared because onReceiveRedAnswerState may have anchored the same view to
        // the end.
        val params = (mFlGuessSongTopicAnswerState.layoutParams as ConstraintLayout.LayoutParams).also {
            it.startToStart = 0
            it.endToEnd = ConstraintLayout.LayoutParams.UNSET
            it.bottomToBottom = R.id.mClGuessSongTopicContainer
        }
        mFlGuessSongTopicAnswerState.layoutParams = params
        mFlGuessSongTopicAnswerState.requestLayout()
        // Set before the animation starts, so the banner is off screen until the animator takes
        // over.
        mFlGuessSongTopicAnswerState.translationX = -2000f
        mIvGuessSongTopicAnswerStateIcon.setImageResource(if (isTimeOut) {
            R.drawable.songquiz_prompt_blue_team_time_out
        } else {
            R.drawable.songquiz_blue_team_prompt
        })
        // Cancels an earlier banner animation from either team, since both sides share this slot.
        mAnswerAnimSet?.cancel()
        val animSet = AnimatorSet()
        val animIn = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", -2000f, 0f)
        animIn.duration = 333
        val animOut = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", 0f, -2000f)
        animOut.startDelay = 1833
        animOut.duration = 167
        // Both animators start together, but the out animation waits 1833 ms. The banner is in
        // place from 333 ms to 1833 ms and is off screen again at 2000 ms.
        animSet.play(animIn).with(animOut)
        mAnswerAnimSet = animSet
        animSet.start()

        if (isTimeOut) {
            getMPresenter().playEffect(8, false)
        } else {
            getMPresenter().playEffect(1, false)
        }
    }

    /**
     * Mirrors onReceiveBlueAnswerState on the end side. The banner is anchored to the parent end,
     * slides in from +2000 px with the same 333, 1833 and 167 ms timing, and shares
     * mAnswerAnimSet, so a red banner cancels a blue one that is still running.
     */
    override fun onReceiveRedAnswerState(isTimeOut: Boolean) {

        mFlGuessSongTopicAnswerState.visibility = View.VISIBLE
        val params = (mFlGuessSongTopicAnswerState.layoutParams as ConstraintLayout.LayoutParams).also {
            it.startToStart = ConstraintLayout.LayoutParams.UNSET
            it.endToEnd = 0
            it.bottomToBottom = R.id.mClGuessSongTopicContainer
        }
        mFlGuessSongTopicAnswerState.layoutParams = params
        mFlGuessSongTopicAnswerState.requestLayout()
        mFlGuessSongTopicAnswerState.translationX = 2000f
        mIvGuessSongTopicAnswerStateIcon.setImageResource(if (isTimeOut) {
            R.drawable.songquiz_prompt_red_team_time_out
        } else {
            R.drawable.songquiz_red_team_prompt
        })
        mAnswerAnimSet?.cancel()
        val animSet = AnimatorSet()
        val animIn = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", 2000f, 0f)
        animIn.duration = 333L
        val animOut = ObjectAnimator.ofFloat(mFlGuessSongTopicAnswerState, "translationX", 0f, 2000f)
        animOut.startDelay = 1833L
        animOut.duration = 167
        animSet.play(animIn).with(animOut)
        mAnswerAnimSet = animSet
        animSet.start()

        if (isTimeOut) {
            getMPresenter().playEffect(8, false)
        } else {
            getMPresenter().playEffect(1, false)
        }
    }

    override fun onReceivedPlayWillPreparedSoundEffects() {
        getMPresenter().playEffect(4, false)
    }

    override fun onReceivedStopSoundEffects() {
        getMPresenter().stopEffect(4)
        getMPresenter().stopEffect(9)
    }

    override fun onReceivedTeamScoreUpdated(blueTeamScore: Int, redTeamScore: Int, doAnimation: Boolean) {
        // Scores and the doAnimation flag go straight to the progress view.
        mPkGuessSongTopicScoreProgress.setProgress(blueTeamScore, redTeamScore, doAnimation)
    }

    override fun onReceivedTeamBurningStateUpdated(blueTeamBurning: Boolean, redTeamBurning: Boolean, doAnimation: Boolean) {
        // The burning sound plays only when animation is requested, at least one team is burning,
        // and the progress view reports that it applied the state.
        val setShowStateBurningSuccess = mPkGuessSongTopicScoreProgress.setShowStateBurning(blueTeamBurning, redTeamBurning)
        if (doAnimation && (blueTeamBurning || redTeamBurning) && setShowStateBurningSuccess) {
            getMPresenter().playEffect(5, false)
        }
    }

    override fun onReceivedTeamAheadStateUpdated(blueTeamAhead: Boolean, redTeamAhead: Boolean, doAnimation: Boolean) {
        // Unlike the burning case, the ahead sound does not depend on a result from the progress
        // view.
        mPkGuessSongTopicScoreProgress.setShowAheadScore(blueTeamAhead, redTeamAhead, doAnimation)
        if (doAnimation && (blueTeamAhead || redTeamAhead)) {
            getMPresenter().playEffect(3, false)
        }
    }

    /**
     * Shows a streak badge for one team and slides it in and out. Any running badge animation
     * loses its listeners before it is cancelled, so its end callback cannot hide the new badge or
     * clear the slot. With doAnimation false nothing more happens, so the badge stays hidden.
     */
    override fun onReceivedTeamContinuouslyAnsweredStateUpdate(blueTeamContinuouslyAnswered: GuessSongContinuousEntity?,
                                                               redTeamContinuouslyAnswered: GuessSongContinuousEntity?,
                                                               doAnimation: Boolean) {

        mContinuouslyAnsweredAnim?.apply {
            this.removeAllListeners()
            this.cancel()
            mLlContinuouslyAnsweredCount?.visibility = View.GONE
        }
        mContinuouslyAnsweredAnim = null
        if (doAnimation) {
            // With no streak on either team the badge stays hidden. Otherwise the ViewStub is
            // inflated on first use.
            if (blueTeamContinuouslyAnswered == null && redTeamContinuouslyAnswered == null) {
                mLlContinuouslyAnsweredCount?.visibility = View.GONE
            } else {
                inflateContinuouslyAnsweredArea()
                // Works out the off-screen start offset, and blue wins when both teams have a
                // streak. Only ConstraintLayout params are handled; with any other type the offset
                // is null and no animation runs.
                val translationX = mLlContinuouslyAnsweredCount?.let { view ->
                    when (val params = view.layoutParams) {
                        is ConstraintLayout.LayoutParams -> {
                            when {
                                blueTeamContinuouslyAnswered != null -> {
                                    // The anchor is changed and the params are reassigned only
                                    // when they differ.
                                    if (params.startToStart != 0) {
                                        params.startToStart = 0
                                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                                        view.layoutParams = params
                                    }
                                    guessSongPart_tv_continuouslyAnsweredCount?.also {
                                        it.text = it.resources.getString(R.string.guess_song_continuously_answered_count, blueTeamContinuouslyAnswered.num)
                                    }
                                    view.visibility = View.VISIBLE
                                    // The badge is measured with unspecified specs so its width is
                                    // known for the offset before the first layout.
                                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                    // Offset is minus the measured width plus the left margin. For
                                    // example, a width of 180 px and a margin of 24 px give -204,
                                    // just past the left edge.
                                    return@let (-view.measuredWidth - params.leftMargin).toFloat()
                                }
                                redTeamContinuouslyAnswered != null -> {
                                    if (params.startToStart != ConstraintLayout.LayoutParams.UNSET) {
                                        params.startToStart = ConstraintLayout.LayoutParams.UNSET
                                        params.endToEnd = 0
                                        view.layoutParams = params
                                    }
                                    guessSongPart_tv_continuouslyAnsweredCount?.also {
                                        it.text = it.resources.getString(R.string.guess_song_continuously_answered_count, redTeamContinuouslyAnswered.num)
                                    }
                                    view.visibility = View.VISIBLE
                                    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                                    // Mirrors the blue case: a width of 180 px and a right margin
                                    // of 24 px give +204, just past the right edge.
                                    return@let (view.measuredWidth + params.rightMargin).toFloat()
                                }
                                else -> {
                                    view.visibility = View.GONE
                                    return@let null
                                }
                            }
                        }
                        else -> null
                    }
                }
                // Timeline: the badge slides in over 250 ms and holds. From 3750 ms it moves to
                // the negated offset while fading, and it ends at 4000 ms, so a blue badge leaves
                // to the right and a red one to the left.
                if (translationX != null) {
                    val topOut = ObjectAnimator.ofFloat(mLlContinuouslyAnsweredCount, "translationX", translationX, 0f).apply {
                        this.duration = 250L
                    }
                    val outBounds = ObjectAnimator.ofFloat(mLlContinuouslyAnsweredCount, "translationX", 0f, -translationX).apply {
                        this.duration = 250L
                        this.startDelay = 3750L
                    }
                    val up = ObjectAnimator.ofFloat(mLlContinuouslyAnsweredCount, "alpha", 1f, 0f).apply {
                        this.duration = 250L
                        this.startDelay = 3750L
                    }
                    val set = AnimatorSet().apply {
                        this.playTogether(topOut, outBounds, up)
                        // Both callbacks compare against mContinuouslyAnsweredAnim, so a set that
                        // has been replaced cannot touch the shared view.
                        this.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationStart(animation: Animator) {
                                if (mContinuouslyAnsweredAnim == animation) {
                                    // Restores the alpha that the previous run's fade left at 0.
                                    mLlContinuouslyAnsweredCount?.alpha = 1f
                                }
                            }

                            override fun onAnimationEnd(animation: Animator) {
                                // Listeners are removed when the set ends. Only the current set
                                // hides the badge and frees the slot.
                                animation.removeAllListeners()
                                if (mContinuouslyAnsweredAnim == animation) {
                                    mLlContinuouslyAnsweredCount?.visibility = View.GONE
                                    mContinuouslyAnsweredAnim = null
                                }
                            }
                        })
                    }
                    mContinuouslyAnsweredAnim = set
                    set.start()
                    // The streak sound plays only when an animation was actually started.
                    getMPresenter().playEffect(13, false)
                }
            }
        }
    }

    override fun onReceivedStopProgressAllAnima() {
        mPkGuessSongTopicScoreProgress.stopProgressAnima()
    }

    override fun onReceivedStopProgressBlueAnima() {
        mPkGuessSongTopicScoreProgress.stopProgressBlueAnima()
    }

    override fun onReceivedStopProgressRedAnima() {
        mPkGuessSongTopicScoreProgress.stopProgressRedAnima()
    }

    override fun onReceivedResetProgress() {
        // Clearing the flag stops any pending delayed show or width update from
        // onReceivedOpenPkProgressAnimation.
        isScoreProgressVisible = false
        mPkGuessSongTopicScoreProgress.reset()
    }

    /**
     * Only the typed field is cleared, and mGuessSongTopicHolder still refers to the removed
     * sub-holder. The next getter-based gaming call builds a new one.
     */
    override fun onReceivedRemoveGamingHolder() {
        mGuessSongTopicGamingHolder?.reset()
        mGuessSongTopicGamingHolder?.removeFromContainer()
        mGuessSongTopicGamingHolder = null
    }

    override fun onReceivedSkipCurrentCategoryBtnVisibility(visibility: Boolean) {
        when (visibility) {
            true -> {
                mTvGuessSongTopicSkip.visibility = View.VISIBLE
            }
            else -> {
                mTvGuessSongTopicSkip.visibility = View.GONE
            }
        }
    }

    /**
     * The greyed-out state uses half alpha with no clicks or focus, and the normal state restores
     * all three.
     */
    override fun onReceivedSkipCurrentCategoryBtnAsh(isAsh: Boolean) {
        when (isAsh) {
            true -> {
                mTvGuessSongTopicSkip.alpha = 0.5f
                mTvGuessSongTopicSkip.isClickable = false
                mTvGuessSongTopicSkip.isFocusable = false
            }
            else -> {
                mTvGuessSongTopicSkip.alpha = 1f
                mTvGuessSongTopicSkip.isClickable = true
                mTvGuessSongTopicSkip.isFocusable = true
            }
        }
    }

    override fun onReceivedSkipCurrentCategoryProgress(index: Int, total: Int) {
        // Both numbers are filled into the skip label's format string.
        mTvGuessSongTopicSkip.text = mTvGuessSongTopicSkip.context.getString(R.string.guess_song_skip_current_category, index, total)

    }

    /**
     * Shows the score bar after delayTime and grows the progress view from 0 to full width over
     * 333 ms, starting after the same delay. Both steps check isScoreProgressVisible, so a reset
     * in between stops them.
     */
    override fun onReceivedOpenPkProgressAnimation(delayTime: Long) {
        isScoreProgressVisible = true
        mFlGuessSongTopicScoreProgress.postDelayed({
            if (isScoreProgressVisible) {
                mFlGuessSongTopicScoreProgress.visibility = View.VISIBLE
            }
        }, delayTime)

        val layoutParams = mPkGuessSongTopicScoreProgress.layoutParams as FrameLayout.LayoutParams
        val targetWidth = DeviceConfig.deviceWidthPixels() - DipPxConversion.dip2px(20f)
        // Both values are 1, so only animatedFraction matters and it runs from 0 to 1. For
        // example, a target of 1020 px gives a width of 510 px halfway through.
        val valueAnimator = ValueAnimator.ofFloat(1f, 1f).apply {
            this.duration = 333
            this.startDelay = delayTime
        }
        valueAnimator.addUpdateListener {
            if (isScoreProgressVisible) {
                layoutParams.width = (targetWidth * it.animatedFraction).toInt()
                mPkGuessSongTopicScoreProgress.requestLayout()
            }
        }
        valueAnimator.start()
        // The progress view's own opening animation starts at once, not after delayTime.
        mPkGuessSongTopicScoreProgress.openingAnimation()
    }

    /**
     * Shows the score bar at once and leaves the progress view's width unchanged.
     */
    override fun onReceivedOpenPkProgressNoAnimation() {
        isScoreProgressVisible = true
        mFlGuessSongTopicScoreProgress.visibility = View.VISIBLE
    }

    override fun onReceivedShowIntoMicHint(intoMicHintSeatIndex: Int) {
        mGuessSongMemberAreaHolder?.onReceivedShowIntoMicHint(intoMicHintSeatIndex)
    }

    override fun onReceivedDismissIntoMicHint() {
        mGuessSongMemberAreaHolder?.onReceivedDismissIntoMicHint()

    }

    override fun onReceivedMicPermissionChanged(permission: VoiceChatRoomConfig.VoiceRoomMicPermissionEnum) {
        mGuessSongMemberAreaHolder?.onReceivedMicPermissionChanged(permission)
    }

    /**
     * The gaming flag is stored even when no gaming sub-holder exists yet. The invite is shown
     * only when no answer result is blocking it.
     */
    override fun onReceivedShouldShowWantPlayInviteStateChangedForGaming(gamingShouldShow: Boolean,
                                                                         wantPlayInfo: RoomWantPlayInfo?) {
        shouldShowWantPlayInviteInGaming = gamingShouldShow
        mCurrentWantPlayInfo = wantPlayInfo
        mGuessSongTopicGamingHolder?.setShowInvite(gamingShouldShow && !forbiddenWantPlayInvite, wantPlayInfo)
    }

    /**
     * The ready invite has no blocking state and follows the flag directly.
     */
    override fun onReceivedShouldShowWantPlayInviteStateChangedForReady(readyShouldShow: Boolean,
                                                                        wantPlayInfo: RoomWantPlayInfo?) {
        shouldShowWantPlayInviteInReady = readyShouldShow
        mCurrentWantPlayInfo = wantPlayInfo
        mGuessSongTopicReadyHolder?.setShowInvite(readyShouldShow, wantPlayInfo)
    }

    /**
     * The tip text depends on the seat numbers. If both are above 0, the two-seat string is used.
     * If one is above 0 and the other below 0, the one-seat string uses the positive one. Anything
     * else, including a 0, gives empty text; for example, 3 and -1 show the one-seat text for seat
     * 3.
     */
    override fun onReceivedShowChooseStyleTip(seatNo1: Int, seatNo2: Int) {
        mFlGuessSongTopicSelectStyle.visibility = View.VISIBLE
        mFlGuessSongTopicSelectStyle.alpha = 1f
        mFlGuessSongTopicSelectStyle.translationX = -1200f
        mTvGuessSongTopicSelectStyleHint.text = if (seatNo1 > 0 && seatNo2 > 0) {
            mTvGuessSongTopicSelectStyleHint.context.getString(R.string.guess_song_topic_select_topic_style, seatNo1, seatNo2)
        } else if (seatNo1 > 0 && seatNo2 < 0) {
            mTvGuessSongTopicSelectStyleHint.context.getString(R.string.guess_song_topic_select_topic_style_one, seatNo1)
        } else if (seatNo1 < 0 && seatNo2 > 0) {
            mTvGuessSongTopicSelectStyleHint.context.getString(R.string.guess_song_topic_select_topic_style_one, seatNo2)
        } else {
            ""
        }
        // The tip bar always slides in from -1200 px over 332 ms. Cancelling an outgoing hide
        // animation here stops its end callback from hiding the tip just shown.
        mRobotTipAnimSet?.cancel()
        val animSet = AnimatorSet()
        val animIn = ObjectAnimator.ofFloat(mFlGuessSongTopicSelectStyle, "translationX", -1200f, 0f)
        animIn.duration = 332
        animSet.play(animIn)
        mRobotTipAnimSet = animSet
        animSet.start()
    }

    /**
     * Same slide-in as the choose-style tip, but with fixed text.
     */
    override fun onReceivedShowWaitingStart() {
        mFlGuessSongTopicSelectStyle.visibility = View.VISIBLE
        mFlGuessSongTopicSelectStyle.alpha = 1f
        mFlGuessSongTopicSelectStyle.translationX = -1200f
        mTvGuessSongTopicSelectStyleHint.setText(R.string.guess_song_players_ready_owner_start_game)
        mRobotTipAnimSet?.cancel()
        val animSet = AnimatorSet()
        val animIn = ObjectAnimator.ofFloat(mFlGuessSongTopicSelectStyle, "translationX", -1200f, 0f)
        animIn.duration = 332
        animSet.play(animIn)
        mRobotTipAnimSet = animSet
        animSet.start()
    }

    /**
     * Same slide-in again, with text chosen by team.
     */
    override fun onReceivedShowGrabTip(isBlue: Boolean) {
        mFlGuessSongTopicSelectStyle.visibility = View.VISIBLE
        mFlGuessSongTopicSelectStyle.alpha = 1f
        mFlGuessSongTopicSelectStyle.translationX = -1200f
        mTvGuessSongTopicSelectStyleHint.setText(if (isBlue) {
            R.string.guess_song_grab_category_answer_blue_tip
        } else {
            R.string.guess_song_grab_category_answer_red_tip
        })
        mRobotTipAnimSet?.cancel()
        val animSet = AnimatorSet()
        val animIn = ObjectAnimator.ofFloat(mFlGuessSongTopicSelectStyle, "translationX", -1200f, 0f)
        animIn.duration = 332
        animSet.play(animIn)
        mRobotTipAnimSet = animSet
        animSet.start()
    }

    /**
     * Hides the tip bar and the member area's mic-off prompt. Without animation the bar goes at
     * once; if it is already gone nothing more happens; otherwise it slides left and fades over
     * 332 ms.
     */
    override fun onReceivedShowSongHideRobotTip(needAnima: Boolean) {
        mRobotTipAnimSet?.cancel()
        mGuessSongMemberAreaHolder?.hideMicOffPrompt()
        if (!needAnima) {
            mFlGuessSongTopicSelectStyle.visibility = View.GONE
            return
        }
        if (mFlGuessSongTopicSelectStyle.visibility == View.GONE) {
            return
        }
        val animSet = AnimatorSet()
        val animOut = ObjectAnimator.ofPropertyValuesHolder(mFlGuessSongTopicSelectStyle,
            PropertyValuesHolder.ofFloat("translationX", 0f, -1200f),
            PropertyValuesHolder.ofFloat("alpha", 1f, 0f))
        animOut.duration = 332
        animSet.play(animOut)
        // The cancelled flag is needed because cancel also fires onAnimationEnd, and a show call
        // that cancels this animation must keep its tip visible.
        animSet.addListener(object : AnimatorListenerAdapter() {
            private var cancelled = false

            override fun onAnimationCancel(animation: Animator) {
                cancelled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!cancelled) {
                    mFlGuessSongTopicSelectStyle.visibility = View.GONE
                }
            }
        })
        mRobotTipAnimSet = animSet
        animSet.start()
    }

    override fun onReceivedShowAllReadyEffect(isAdmin: Boolean) {
        // Only admins hear the all-ready effect.
        if (isAdmin) {
            getMPresenter().playEffect(0, false)
        }
    }

    /**
     * Lazy getter. It creates the ready sub-holder once and gives it the stored invite state, then
     * returns the cached one. isAutoStartGame only matters at creation; later values are ignored
     * until the field is cleared.
     */
    private fun getGuessSongTopicReadyHolder(isAutoStartGame: Boolean): GuessSongTopicReadyHolder? {
        if (mGuessSongTopicReadyHolder == null) {
            mGuessSongTopicReadyHolder = GuessSongTopicReadyHolder(layoutInflater,
                mClGuessSongTopicContainer,
                isAutoStartGame,
                mGuessSongTopicReadyHolderListener).apply {
                this.setShowInvite(shouldShowWantPlayInviteInReady, mCurrentWantPlayInfo)
            }
        }
        return mGuessSongTopicReadyHolder
    }

    /**
     * Lazy getter for the gaming sub-holder. A new one shows the invite only if the gaming flag
     * allows it and no answer result blocks it.
     */
    private fun getGuessSongTopicGamingHolder(): GuessSongTopicGamingHolder? {
        if (mGuessSongTopicGamingHolder == null) {
            mGuessSongTopicGamingHolder = GuessSongTopicGamingHolder(resources,
                layoutInflater,
                mClGuessSongTopicContainer,
                mGuessSongTopicGamingHolderListener).apply {
                this.setShowInvite(shouldShowWantPlayInviteInGaming && !forbiddenWantPlayInvite, mCurrentWantPlayInfo)
            }
        }
        return mGuessSongTopicGamingHolder
    }

    /**
     * Lazy getter; the scenes sub-holder is built on the outer topic root.
     */
    private fun getGuessSongStartScenesHolder(): GuessSongStartScenesHolder? {
        if (mGuessSongStartScenesHolder == null) {
            mGuessSongStartScenesHolder = GuessSongStartScenesHolder(layoutInflater, mClGuessSongHolderTopicRoot)
        }
        return mGuessSongStartScenesHolder
    }

    /**
     * Sets the topic container's aspect ratio: 2:1 for ready and 17:8 otherwise. A 1000 px wide
     * container is therefore 500 px tall in ready and about 470 px in the other states.
     */
    private fun setMemberHolderTopMargin(isReady: Boolean = true) {
        mClGuessSongHolderMemberRoot.requestLayout()
        (mClGuessSongTopicContainer.layoutParams as ConstraintLayout.LayoutParams).apply {
            this.dimensionRatio = if (isReady) {
                "2:1"
            } else {
                "17:8"
            }
        }
        mClGuessSongTopicContainer.requestLayout()
    }

    /**
     * Places the member area below the topic area, with a top margin of half the surplus width
     * plus 20 dp.
     */
    private fun checkMargin() {
        (mClGuessSongHolderMemberRoot.layoutParams as ConstraintLayout.LayoutParams).apply {
            // Example at density 3 on a 1080 px screen: the surplus is 1080 - 60 = 1020, so the
            // margin is 510 + 60 = 570 px.
            this.topMargin = (deviceSurplusWidthPixels * 0.5f).toInt() + DipPxConversion.dip2px(20f)
        }
        mClGuessSongHolderMemberRoot.requestLayout()
    }

    /**
     * Stops the countdown flash and hides both lights at alpha 0, so the next flash starts from
     * invisible.
     */
    private fun checkCountdownLightAlpha() {
        mCountdownAnimSet?.cancel()
        mCountdownAnimSet = null
        if (mIvGuessSongHolderTopicLftCountdownLight.visibility != View.GONE) {
            mIvGuessSongHolderTopicLftCountdownLight.alpha = 0f
            mIvGuessSongHolderTopicLftCountdownLight.visibility = View.GONE
        }
        if (mIvGuessSongHolderTopicRightCountdownLight.visibility != View.GONE) {
            mIvGuessSongHolderTopicRightCountdownLight.alpha = 0f
            mIvGuessSongHolderTopicRightCountdownLight.visibility = View.GONE
        }
    }

    /**
     * 进场动画
     */
    private fun animateIn() {
        val animTarget = mClGuessSongHolderRoot ?: return
        // If an earlier entry set is running, cancelling it still fires its end callback, so the
        // listener and presenter are told for that run too.
        mStartAnimSet?.cancel()

        val animSet = AnimatorSet()

        // Scale from 0.6 to 1 and a 1000 px rise run linearly for 400 ms while alpha climbs only
        // to 0.25. The rest of the fade follows in a 100 ms step, so the whole entry takes 500 ms.
        val animIn = ObjectAnimator.ofPropertyValuesHolder(animTarget,
            PropertyValuesHolder.ofFloat("scaleX", 0.6f, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 0.6f, 1f),
            PropertyValuesHolder.ofFloat("translationY", 1000f, 0f))
        animIn.duration = 400
        animIn.interpolator = LinearInterpolator()

        val animFadeIn = ObjectAnimator.ofFloat(animTarget, "alpha", 0f, 0.25f)
        val animFadeIn2 = ObjectAnimator.ofFloat(animTarget, "alpha", 0.25f, 1f)
        animFadeIn.duration = 400
        animFadeIn2.duration = 100

        animSet.play(animIn).with(animFadeIn).before(animFadeIn2)

        // When the animation ends, the outer listener and the presenter are told. attach relies on
        // this for the animated path.
        animSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                mListener?.onAnimEnd()
                getMPresenter().processFadeInAnimationFinished()
            }
        })
        animSet.start()

        mStartAnimSet = animSet
    }

    /**
     * 出场动画
     */
    private fun animateOut() {
        // The base detach happens in mAnimatorListener when this exit animation ends.
        val animTarget = mClGuessSongHolderRoot ?: return
        // The entry set loses its listeners before it is cancelled, so cancelling it does not
        // report a finished fade-in during the exit.
        mStartAnimSet?.also {
            it.removeAllListeners()
            it.cancel()
        }
        mStartAnimSet = null
        // An earlier exit set loses mAnimatorListener before it is cancelled, so its cancel cannot
        // trigger the base detach before the new exit finishes.
        mEndAnimSet?.also {
            it.removeListener(mAnimatorListener)
            it.cancel()
        }
        val animSet = AnimatorSet()

        val animIn = ObjectAnimator.ofPropertyValuesHolder(animTarget,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 0.6f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 0.6f),
            PropertyValuesHolder.ofFloat("translationY", 0f, 1000f))
        animIn.duration = 400
        animIn.interpolator = LinearInterpolator()

        // Alpha reaches 0 after 120 ms, while scale and movement continue until 400 ms, when the
        // end callback detaches.
        val animFadeOut = ObjectAnimator.ofFloat(animTarget, "alpha", 1f, 0f)
        animFadeOut.duration = 120

        animSet.play(animIn).with(animFadeOut)
        animSet.addListener(mAnimatorListener)
        animSet.start()

        mEndAnimSet = animSet
    }

    fun startWillPrepared() {
        if (!isAttach) return
        // Passes a time value of 10 * 1000 = 10000 ms; whole call is skipped unless attached.
        getMPresenter().startWillPrepared(true, 10 * 1000L)
    }

    fun onConfigurationChanged(newConfig: Configuration?) {
        // After a configuration change the width comes from screenWidthDp with the same 20 dp
        // deduction as the value set when the holder is created.
        newConfig?.let { deviceSurplusWidthPixels = DipPxConversion.dip2px(it.screenWidthDp) - DipPxConversion.dip2px(20f) }
        checkMargin()
        mListener?.onConfigurationChanged()
    }

    override fun onReceivedInGuessSongResult() {
        // Uses the same listener callback as onReceivedEndOfRound, without its visual or sound
        // steps.
        mListener?.onReceivedEndOfRound()
    }

    override fun onReceivedMicOffPromptStatusChanged(speaking: Boolean) {
        mGuessSongMemberAreaHolder?.onReceivedMicOffPromptStatusChanged(speaking)
    }

    override fun onReceivedCollectedSuccess() {
        mGuessSongTopicGamingHolder?.apply {
            this.onReceivedCollectedSuccess()
        }
        mListener?.onReceivedCollectedSuccess()
    }

    override fun onReceivedNoPrepareLeaveMicCountDownSeconds(seconds: Int) {
        mGuessSongMemberAreaHolder?.onReceivedNoPrepareLeaveMicCountDownSeconds(seconds)
    }

    override fun onReceivedNewTopic() {

        // This and the next two calls use the field directly, so they do nothing when no gaming
        // sub-holder exists, unlike the getter-based calls.
        mGuessSongTopicGamingHolder?.showTopicHint()

    }

    override fun onReceivedNewTopicAnswerSuccess() {
        mGuessSongTopicGamingHolder?.newTopicAnswerSuccess()
    }

    override fun onReceivedNewTopicHide() {
        mGuessSongTopicGamingHolder?.hideTopicHint()
    }

    private fun inflateContinuouslyAnsweredArea() {
        // A ViewStub can be inflated only once, so the null check on the inflated view stops a
        // second inflate.
        if (mLlContinuouslyAnsweredCount == null) {
            mLlContinuouslyAnsweredCount = mVsContinuouslyAnsweredCount?.inflate()
            mLlContinuouslyAnsweredCount?.findViewById<StrokeTextView?>(R.id.guessSongPart_tv_continuouslyAnsweredCount)?.also { tv_continuouslyAnsweredCount ->
                try {
                    // If the font cannot be loaded, the text view keeps its own typeface and is
                    // still stored.
                    tv_continuouslyAnsweredCount.setTypeface(Typeface.createFromAsset(tv_continuouslyAnsweredCount.context.assets, "fonts/Kelson Sans Bold.ttf"))
                } catch (e: Exception) {
                    // keep the default typeface
                }
                guessSongPart_tv_continuouslyAnsweredCount = tv_continuouslyAnsweredCount
            }
        }
    }

    fun provideMemberAreaHolder(): AbsVoiceChatRoomMemberAreaHolder? {
        // Returns null before onViewCreated, when no activity was available, and after detach.
        return mGuessSongMemberAreaHolder
    }

    fun onReceivedMicEnabled() {
        // Only hides the member area's mic-off prompt, if a member area holder exists.
        mGuessSongMemberAreaHolder?.hideMicOffPrompt()
    }

    fun onReceivedSelfSpeakingStatusChanged(speaking: Boolean) {
        // Forwards the speaking state to the presenter.
        getMPresenter().onReceivedSelfSpeakingStatusChanged(speaking)
    }
}
