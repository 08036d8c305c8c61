/*
 * Hosts the guess-draw game inside a voice chat room by composing three child holders (title,
 * member seats and drawing area) and routing each one's callbacks to a sibling holder or to the
 * outer GuessDrawRootListener. onViewCreated builds the title and member holders. The drawing-area
 * holder is built only when the member holder reports the drawing space size, and it is rebuilt on
 * every such report. The root also reports the bottom edge of the member area to its listener as
 * the drawing area's top margin. It fades its container in on attach and out on detach, and the
 * base detach waits for the fade-out to end.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.input.ActivitySoftKeyboardInputTypeProvider
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkEggMessage
import com.pelnoren.chunk.app.im.message.guess.draw.GuessDrawWorkLikeMessage
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.listener.GuessDrawAreaHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member.GuessDrawMemberHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.member.GuessDrawMemberHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title.GuessDrawTitleHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title.GuessDrawTitleHolderListener
import com.pelnoren.chunk.controller.activity.voicechat.room.holder.memberarea.AbsVoiceChatRoomMemberAreaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.VoiceChatRoomMemberEntity
import com.pelnoren.chunk.model.room.MultiLanguageString
import com.pelnoren.party.R

/**
 * The ViewGroup arguments come from the outer screen and are handed to the child holders. detach
 * empties bottomBtnContainer, paintingContainer and topTipContainer, but it leaves
 * guessDrawTitleContainer and topMongoliaContainer untouched.
 */
class GuessDrawRootHolder(dependencyActivity: FragmentActivity,
                          activitySoftKeyboardInputTypeProvider: ActivitySoftKeyboardInputTypeProvider,
                          container: ViewGroup?,
                          guessDrawTitleContainer: ViewGroup?,
                          bottomBtnContainer: ViewGroup?,
                          paintingContainer: ViewGroup?,
                          topTipContainer: ViewGroup?,
                          topMongoliaContainer: ViewGroup?,
                          intent: Intent?,
                          console: VoiceChatRoomConsole,
                          listener: GuessDrawRootListener
) : BaseMVPFrameHolder<GuessDrawRootContract.IView, GuessDrawRootContract.IPresenter, GuessDrawRootContract.IModel>(dependencyActivity, container, intent), GuessDrawRootContract.IView {

    /**
     * Handed to the drawing-area holder through onReceivedRootView.
     */
    private var mFlGuessDrawAreaRoot: FrameLayout? = null

    private var mClGuessDrawAreaContainer: ConstraintLayout? = null
    /**
     * Placeholder whose padding and height are copied from the real title view in onViewCreated,
     * so the content below starts under the title.
     */
    private var mClGuessDrawAreaTitleRoot: ConstraintLayout? = null
    /**
     * Parent of the member holder; its layout changes drive the margin-top reports.
     */
    private var mClGuessDrawAreaMemberRoot: ConstraintLayout? = null
    private var mClGuessDrawAreaTopRoot: ConstraintLayout? = null

    /**
     * Last reported bottom edge of the member root. It stays 0 until the first layout while
     * attached, and attach re-sends it only when it is greater than 0.
     */
    private var mGuessDrawAreaMarginTop = 0
    /**
     * Gates the margin-top reports; it is set after super.attach and cleared first thing in
     * detach.
     */
    private var isHolderAttached = false

    private var mGuessDrawTitleHolder: GuessDrawTitleHolder? = null
    private var mGuessDrawMemberHolder: GuessDrawMemberHolder? = null
    private var mGuessDrawAreaHolder: GuessDrawAreaHolder? = null

    private var mStartAnimSet: AnimatorSet? = null
    /**
     * Kept so a re-attach can cancel the fade-out. Its listener is what runs the deferred base
     * detach.
     */
    private var mEndAnimSet: AnimatorSet? = null

    /**
     * Cached from the member holder so that each newly built drawing-area holder receives the
     * size; 0 means the size is not yet known.
     */
    private var mDrawSpaceContainerMarginTop = 0
    private var mDrawSpaceContainerWidth = 0
    private var mDrawSpaceContainerHeight = 0

    private val mConsole: VoiceChatRoomConsole
    private val mActivitySoftKeyboardInputTypeProvider: ActivitySoftKeyboardInputTypeProvider

    private var mListener: GuessDrawRootListener? = null

    private var guessDrawTitleContainer: ViewGroup? = null

    private var bottomBtnContainer: ViewGroup? = null

    private var paintingContainer: ViewGroup? = null

    private var topTipContainer: ViewGroup? = null

    private var topMongoliaContainer: ViewGroup? = null

    /**
     * Only stores the arguments; no views or child holders exist until onCreateView and
     * onViewCreated.
     */
    init {
        mConsole = console
        mListener = listener
        this.guessDrawTitleContainer = guessDrawTitleContainer
        this.bottomBtnContainer = bottomBtnContainer
        this.paintingContainer = paintingContainer
        this.topTipContainer = topTipContainer
        this.topMongoliaContainer = topMongoliaContainer
        mActivitySoftKeyboardInputTypeProvider = activitySoftKeyboardInputTypeProvider
    }

    override fun providePresenter(): GuessDrawRootPresenter {
        return GuessDrawRootPresenter()
    }

    override fun provideModel(): GuessDrawRootModel {
        return GuessDrawRootModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        // Every lookup below is stored as nullable, and each later use goes through a safe call.
        val contentView: View = inflater.inflate(R.layout.holder_guess_draw_root_layout, container, false)
        mFlGuessDrawAreaRoot = contentView.findViewById(R.id.mFlGuessDrawAreaRoot)
        mClGuessDrawAreaContainer = contentView.findViewById(R.id.mClGuessDrawAreaContainer)
        mClGuessDrawAreaTitleRoot = contentView.findViewById(R.id.mClGuessDrawAreaTitleRoot)
        mClGuessDrawAreaMemberRoot = contentView.findViewById(R.id.mClGuessDrawAreaMemberRoot)
        mClGuessDrawAreaTopRoot = contentView.findViewById(R.id.mClGuessDrawAreaTopRoot)
        return contentView
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // Paired with the removal in onDestroyView.
        mClGuessDrawAreaMemberRoot?.addOnLayoutChangeListener(mLayoutChangeListener)

        val act: FragmentActivity? = getActivity()
        act?.let { activity ->
            mGuessDrawTitleHolder?.detach()
            // The previous title holder is detached first, so a repeated onViewCreated does not
            // leave two title holders attached.
            val titleHolder = GuessDrawTitleHolder(activity, this.guessDrawTitleContainer, this.topTipContainer, null, mConsole, object : GuessDrawTitleHolderListener {
                override fun queryHasNotOpenVoteDialog(): Boolean {
                    return mGuessDrawAreaHolder?.queryHasNotOpenVoteDialog() ?: false
                }

                override fun playCountDownEffectAndAim(play: Boolean) {
                    mGuessDrawAreaHolder?.playCountDownEffectAndAim(play)
                }

                override fun onInviteClicked() {
                    mListener?.onInviteClicked()
                }
            }).also { it.attach() }
            titleHolder.getTitleRootView()?.let { titleRootView ->
                val widthMs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                val heightMs = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                // Measuring with UNSPECIFIED in both directions gives the title's natural content
                // height, independent of any parent constraint. That height then sizes the
                // placeholder.
                titleRootView.measure(widthMs, heightMs)
                mClGuessDrawAreaTitleRoot?.let { titleRoot ->
                    titleRoot.setPadding(titleRootView.paddingLeft, titleRootView.paddingTop,
                            titleRootView.paddingRight, titleRootView.paddingBottom)
                    val lp = titleRoot.layoutParams
                    lp?.height = titleRootView.measuredHeight
                    titleRoot.layoutParams = lp
                }
            }
            mGuessDrawTitleHolder = titleHolder

            mGuessDrawMemberHolder?.detach()
            // The previous member holder is detached just above, for the same reason as the title
            // holder.
            mGuessDrawMemberHolder = GuessDrawMemberHolder(activity, mClGuessDrawAreaMemberRoot, null, mConsole, mActivitySoftKeyboardInputTypeProvider, object : GuessDrawMemberHolderListener {
                // Each report stores the size and rebuilds the drawing-area holder. This ties the
                // area holder's lifetime to these reports, not to onViewCreated.
                override fun onNotifyDrawSpaceContainerSize(marginTop: Int, w: Int, h: Int) {
                    mDrawSpaceContainerMarginTop = marginTop
                    mDrawSpaceContainerWidth = w
                    mDrawSpaceContainerHeight = h

                    initGuessDrawArea(activity)
                }

                override fun onMemberClicked(member: VoiceChatRoomMemberEntity?) {
                    mListener?.onMemberClicked(member)
                }

                override fun onSeatClicked(seatIndex: Int, member: VoiceChatRoomMemberEntity?, lockSeat: Boolean) {
                    mListener?.onSeatClicked(seatIndex, member, lockSeat)
                }
            })
            mGuessDrawMemberHolder?.attach()
        }
    }

    override fun attach() {
        // An attach that arrives while the fade-out is still running stops it here, so the
        // deferred base detach never runs against the holder that is now attached.
        mEndAnimSet?.apply {
            removeListener(mAnimatorListener)
            cancel()
        }
        super.attach()
        isHolderAttached = true
        // Alpha is set to 0 before animateIn; when no animation is wanted, it is forced back to 1
        // because a cancelled fade-out can leave it anywhere between 0 and 1.
        if (mPresenter.isShowAnime()) {
            mClGuessDrawAreaContainer?.alpha = 0f
            animateIn()
        } else {
            mClGuessDrawAreaContainer?.alpha = 1f
        }
        mPresenter.hideShowAnime()
        // The layout listener drops changes while detached, so every attach re-sends the last
        // known margin. A value of 0, meaning never measured, is not sent.
        val marginTopC = mGuessDrawAreaMarginTop
        if (marginTopC > 0) {
            mListener?.onGuessDrawAreaMarginTopChange(marginTopC)
        }
    }

    override fun detach() {
        // Cleared first so that layout passes during teardown produce no margin reports.
        isHolderAttached = false
        mGuessDrawTitleHolder?.detach()
        mGuessDrawMemberHolder?.detach()
        mGuessDrawAreaHolder?.detach()
        // These shared containers were handed to the child holders, so they are emptied here.
        // paintingContainer also gets clipChildren turned off.
        bottomBtnContainer?.removeAllViews()
        paintingContainer?.let {
            it.removeAllViews()
            it.clipChildren = false
        }
        topTipContainer?.removeAllViews()
        // When the presenter reports isShowAnime as false, the base detach is deferred until the
        // 120 ms fade-out ends; otherwise it runs at once with no fade.
        if (!mPresenter.isShowAnime()) {
            animateOut()
        } else {
            super.detach()
        }
    }

    override fun onDestroyView() {
        mClGuessDrawAreaMemberRoot?.removeOnLayoutChangeListener(mLayoutChangeListener)
        super.onDestroyView()
    }

    /**
     * Null until onViewCreated has built the member holder.
     */
    fun provideMemberHolder(): AbsVoiceChatRoomMemberAreaHolder? {
        return mGuessDrawMemberHolder
    }

    fun onReceivedShowChatRoomTips(tips: MultiLanguageString, displayTime: Long) {
        // Does nothing before the drawing-area holder exists.
        mGuessDrawAreaHolder?.onReceivedShowChatRoomTips(tips, displayTime)
    }

    fun isInAutoInvitePlayer(): Boolean {
        // Returns false before the drawing-area holder exists.
        return mGuessDrawAreaHolder?.isInAutoInvitePlayer() ?: false
    }

    private val mLayoutChangeListener = object : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            if (v == null) {
                return
            }
            // top is the member root's top in its parent's coordinates, so this sum is its bottom
            // edge. For example, top 120 and height 480 give 600.
            val newMarginTop = top + v.height
            // A change that happens while detached is neither stored nor reported. attach re-sends
            // the old value, and the next layout after attach reports the new one.
            if (mGuessDrawAreaMarginTop != newMarginTop && isHolderAttached) {
                mGuessDrawAreaMarginTop = newMarginTop
                mListener?.onGuessDrawAreaMarginTopChange(mGuessDrawAreaMarginTop)
            }
        }
    }

    private fun initGuessDrawArea(act: FragmentActivity?) {
        // Detaching the old holder before building a new one keeps a single drawing-area holder
        // attached across repeated size reports.
        mGuessDrawAreaHolder?.detach()
        // The callbacks mostly connect siblings. Canvas and seat geometry come from the member
        // holder, subject location and title animations go through the title holder, and
        // room-level actions go to the outer listener.
        val holder = GuessDrawAreaHolder(act, mClGuessDrawAreaTopRoot, this.paintingContainer, this.bottomBtnContainer, this.topMongoliaContainer, null, mConsole, object : GuessDrawAreaHolderListener {
            override fun onGuessDrawSubjectAnimaEndForRightTitle() {
                mGuessDrawTitleHolder?.onReceivedShownGuessDrawSubjectAnimation()
            }

            override fun onProvideCanvasSize(): IntArray? {
                return mGuessDrawMemberHolder?.provideCanvasSize()
            }

            override fun provideSubjectLocationProvider(): ViewLocationProvider? {
                return mGuessDrawTitleHolder?.provideSubjectLocationProvider()
            }

            override fun onReceivedCurrentArtistDismiss(seatNo: Int) {
                mGuessDrawMemberHolder?.onReceivedCurrentPainterEnterAnimation(seatNo)
            }

            override fun onProvideCanvasLocationAndSize(seatNo: Int): IntArray? {
                return mGuessDrawMemberHolder?.provideCanvasLocationAndSize(seatNo)
            }

            override fun onReceivedShowTitleEnterAnimation() {
                mGuessDrawTitleHolder?.onReceivedShowTitleEnterAnimation()
            }

            override fun onReceivedGuessDrawPaintingState(isShow: Boolean, needAnim: Boolean) {
                // The flag is inverted, so the seats are hidden while the painting is shown and
                // shown again when it hides.
                mGuessDrawMemberHolder?.onSeatVisibilityChanged(!isShow, needAnim)
            }

            override fun onReceivedRequestSeatLocation(seatNo: Int, location: IntArray, provideCenterX: Boolean, provideCenterY: Boolean) {
                mGuessDrawMemberHolder?.onReceivedRequestSeatLocation(seatNo, location, provideCenterX, provideCenterY)
            }

            override fun inviteRoomOnSeatOfJoinGame() {
                mListener?.guessDrawInviteRoomOnSeatOfJoinGame()
            }

            override fun onProvideCanvasAreaLocationAndSize(): IntArray? {
                return mGuessDrawMemberHolder?.provideCanvasAreaLocationAndSize()
            }

            override fun onProvidePendantAvatarLocationAndSize(seatNo: Int): ViewLocationProvider? {
                return mGuessDrawMemberHolder?.onReceivedRequestSeatLocationAndSize(seatNo)
            }

            override fun onExitRoomClick() {
                mListener?.onExitRoomClick()
            }

            override fun hasTreasureBox(): Boolean {
                return mListener?.hasTreasureBox() ?: false
            }

            override fun onScrollToRoomMainFragment() {
                mListener?.onScrollToRoomMainFragment()
            }

            override fun onStartGameFaileBecauseIsInPunish() {
                mListener?.onStartGameFaileBecauseIsInPunish()
            }

            override fun onMemberEscapeMidway() {
                mListener?.onMemberEscapeMidway()
            }

            override fun onReceivedRootView(): ViewGroup? {
                return mFlGuessDrawAreaRoot
            }
        })
        // The cached size is pushed only when both sides are non-zero. A report of width 0 and
        // height 900, for example, is skipped.
        if (mDrawSpaceContainerWidth != 0 && mDrawSpaceContainerHeight != 0) {
            holder.notifyDrawSpaceContainerSize(mDrawSpaceContainerMarginTop, mDrawSpaceContainerWidth, mDrawSpaceContainerHeight)
        }
        // The holder is attached after it receives the size, and it is stored only after
        // attaching.
        holder.attach()
        mGuessDrawAreaHolder = holder
    }

    private fun animateIn() {
        mClGuessDrawAreaContainer?.let {
            // Restarting cancels a fade-in still in progress; its total is 500 ms, 400 ms to reach
            // 0.25 and then 100 ms to reach 1.
            mStartAnimSet?.cancel()
            mStartAnimSet = AnimatorSet().apply {
                // 先淡入到0.25，再到完全不透明
                val alpha0p25Anim = ObjectAnimator.ofFloat(it, "alpha", 0f, 0.25f)
                val alpha1p0Anim = ObjectAnimator.ofFloat(it, "alpha", 0.25f, 1f)
                alpha0p25Anim.duration = 400
                alpha1p0Anim.duration = 100

                play(alpha0p25Anim).before(alpha1p0Anim)
                // An interpolator set on the AnimatorSet applies to both child animators.
                interpolator = LinearInterpolator()
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // 该Holder不透明度为1时，其动画序列已完成

                    }
                })
                start()
            }
        }
    }

    private fun animateOut() {
        mClGuessDrawAreaContainer?.let {
            // Removing the listener before cancelling stops an older fade-out from scheduling its
            // own deferred base detach.
            mEndAnimSet?.apply {
                removeListener(mAnimatorListener)
                cancel()
            }
            // A single 120 ms linear fade from 1 to 0. Its end is the only point where
            // mAnimatorListener lets the base detach run.
            mEndAnimSet = AnimatorSet().apply {
                val alpha0p0Anim = ObjectAnimator.ofFloat(it, "alpha", 1f, 0f)
                alpha0p0Anim.duration = 120
                play(alpha0p0Anim)
                interpolator = LinearInterpolator()
                addListener(mAnimatorListener)
                start()
            }
        }
    }

    // 淡出结束后再真正 detach
    private val mAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // The detach of the base class runs one frame later rather than inside the animator
            // callback, so the container's views are torn down only after the fade has finished
            // drawing. Cancelling the set does not reach this path, because this listener is
            // always removed before the set is cancelled.
            mClGuessDrawAreaContainer?.post {
                super@GuessDrawRootHolder.detach()
            }
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {

        }
    }

    // 点赞作品时收到
    fun onReceivedChatRoomWorkLike(message: GuessDrawWorkLikeMessage) {
        // Does nothing before the drawing-area holder exists; the same holds for the egg message
        // below.
        mGuessDrawAreaHolder?.onReceivedChatRoomWorkLike(message)
    }

    // 砸蛋作品时收到
    fun onReceivedChatRoomWorkEgg(message: GuessDrawWorkEggMessage) {
        mGuessDrawAreaHolder?.onReceivedChatRoomWorkEgg(message)
    }

    fun onBackPressed(): Boolean {
        // The back press counts as consumed only when the title holder handles it. Without a title
        // holder the result is false.
        return mGuessDrawTitleHolder?.onBackPressed() ?: false
    }
}
