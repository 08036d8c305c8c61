/*
 * Drives the title bar of a guess-draw game in a voice chat room, switching between a preparation
 * panel (invite-to-play button, player count, game explanation) and an in-game panel (round, score
 * or more menu, step title, countdown, drawing subject). Views are looked up once in onCreateView,
 * and every click goes through one listener to the presenter. The IView callbacks then restyle
 * those views for each game step and countdown tick. Animations are built from arrays of keyframe
 * ranges: a value animator's elapsed milliseconds pick the matching range, which interpolates
 * scale, rotation or background colour. The countdown and step animators live in fields so later
 * ticks can end, cancel or reuse them, and release stops them and unbinds the invite-time
 * subscription.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.title

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameHolder
import com.pelnoren.chunk.app.tools.binding.DataBindingSubscription
import com.pelnoren.chunk.app.tools.lang.LangManager
import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.app.utils.CommonUtils
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.utils.TimeFormat
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawGameStep
import com.pelnoren.chunk.controller.activity.voicechat.room.manage.console.VoiceChatRoomConsole
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawSubjectsEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawWordEntity
import com.pelnoren.chunk.model.wantplay.RoomWantPlayInfo
import com.pelnoren.party.R

import java.lang.ref.WeakReference

import kotlin.math.roundToLong

/**
 * popupContainer is kept only as a weak reference and handed to the presenter. mConsole feeds the
 * model, and mListener is shared by the presenter and the countdown logic, which asks it to start
 * or stop the countdown effect and whether the vote dialog is still unopened.
 */
class GuessDrawTitleHolder(dependencyActivity: FragmentActivity, container: ViewGroup?, popupContainer: ViewGroup?,
                           intent: Intent?, private val mConsole: VoiceChatRoomConsole,
                           private val mListener: GuessDrawTitleHolderListener) :
        BaseMVPFrameHolder<GuessDrawTitleContract.IView, GuessDrawTitleContract.IPresenter, GuessDrawTitleContract.IModel>(dependencyActivity, container, intent),
        GuessDrawTitleContract.IView {

    /**
     * Root of the inflated title layout, exposed through getTitleRootView; it stays null until
     * onCreateView has run.
     */
    private var mClGuessDrawTitleRoot: ConstraintLayout? = null

    /**
     * 报名中
     */
    private var guessDrawTitle_cl_preparation: ConstraintLayout? = null
    /**
     * Invite button: the time binder dims it and makes it unclickable while the next invite time
     * lies in the future.
     */
    private var guessDrawTitle_ll_invite: LinearLayout? = null
    private var guessDrawTitle_tv_inviteTime: BaseTextView? = null
    /**
     * Shows the number of players who want to join, rewritten on every binder callback.
     */
    private var guessDrawTitle_tv_wantPlay: BaseTextView? = null
    private var guessDrawTitle_ll_gameExplain: LinearLayout? = null

    /**
     * 游戏中
     */
    private var guessDrawTitle_cl_game: ConstraintLayout? = null
    private var guessDrawTitle_tv_playRound: BaseTextView? = null
    private var guessDrawTitle_ll_score: LinearLayout? = null
    private var guessDrawTitle_ll_more: LinearLayout? = null
    private var guessDrawTitle_iv_more: ImageView? = null

    /**
     * 游戏进行时标题
     */
    private var guessDrawTitle_cl_playTitle: ConstraintLayout? = null
    private var guessDrawTitle_iv_playDesc: ImageView? = null
    /**
     * Internal so other classes can reach it; the step title animations scale this view.
     */
    internal var guessDrawTitle_tv_playTitle: BaseTextView? = null
    /**
     * Rotated by the wobble part of the step title animations.
     */
    internal var guessDrawTitle_tv_playTitleDesc: BaseTextView? = null

    /**
     * 倒计时
     */
    private var guessDrawTitle_ll_playCountDown: LinearLayout? = null
    /**
     * Holds the remaining-seconds text and is scaled by the last-ten-seconds pulse.
     */
    internal var guessDrawTitle_tv_playCountDown: StrokeTextView? = null
    private var guessDrawTitle_tv_playCountDownUnit: StrokeTextView? = null

    /**
     * 题目
     */
    private var guessDrawTitle_ll_draw: LinearLayout? = null
    private var guessDrawTitle_tv_drawType: BaseTextView? = null
    private var guessDrawTitle_tv_drawContent: BaseTextView? = null


    /**
     * 40 ms fade-out used when the countdown reaches zero; its end listener clears this field, so
     * a fresh one is built each time.
     */
    private var mCountDownHideAnimator: Animator? = null
    /**
     * Fade-in for the drawing subject. It is created on first use and then reused.
     */
    private var mRightSubjectShowAnimator: Animator? = null
    /**
     * Pulse animator for the last ten seconds. It is built once per entry into that band and
     * restarted on every tick.
     */
    private var mCountDownScaleAnimator: ValueAnimator? = null
    /**
     * Fade-in used when the countdown enters the above-ten band. It stays in this field after
     * running and is cleared only by the other bands or release.
     */
    private var mCountDownShowAnimator: Animator? = null
    /**
     * Built in onCreateView and passed to every bind call, so one lambda serves both the ready and
     * in-game invite states.
     */
    private var mWantPlayTimeBinder: RoomWantPlayInfo.RoomWantPlayInfoTimeBinder? = null
    /**
     * At most one live subscription is kept: every new bind unbinds the previous one first.
     */
    private var mWantPlayTimeSubscription: DataBindingSubscription? = null

    /**
     * Uses the weakly held popup container, so the presenter may receive null if that container
     * has already been collected.
     */
    override fun providePresenter(): GuessDrawTitleContract.IPresenter {
        // 注意，传入的是上层的弹窗布局容器，而不是当前Holder的布局容器
        return GuessDrawTitlePresenter(mPopupContainerRef.get(), mListener)
    }

    override fun provideModel(): GuessDrawTitleContract.IModel {
        return GuessDrawTitleModel(mConsole)
    }

    /**
     * Inflates the layout, caches every view reference, builds the invite-time binder and only
     * then attaches click listeners, so the listener setup finds the views already assigned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val root = inflater.inflate(R.layout.holder_guess_draw_title_layout, container, false)
        supportTitleView(root, true)
        mClGuessDrawTitleRoot = root.findViewById(R.id.mClGuessDrawTitleRoot)

        // 邀请排麦
        guessDrawTitle_cl_preparation = root.findViewById(R.id.guessDrawTitle_cl_preparation)
        guessDrawTitle_ll_invite = root.findViewById(R.id.guessDrawTitle_ll_invite)
        guessDrawTitle_tv_inviteTime = root.findViewById(R.id.guessDrawTitle_tv_inviteTime)
        guessDrawTitle_tv_wantPlay = root.findViewById(R.id.guessDrawTitle_tv_wantPlay)
        guessDrawTitle_ll_gameExplain = root.findViewById(R.id.guessDrawTitle_ll_gameExplain)

        // 游戏
        guessDrawTitle_cl_game = root.findViewById(R.id.guessDrawTitle_cl_game)
        guessDrawTitle_tv_playRound = root.findViewById(R.id.guessDrawTitle_tv_playRound)
        guessDrawTitle_ll_score = root.findViewById(R.id.guessDrawTitle_ll_score)
        guessDrawTitle_ll_more = root.findViewById(R.id.guessDrawTitle_ll_more)
        guessDrawTitle_iv_more = root.findViewById(R.id.guessDrawTitle_iv_more)

        // 游戏进行标题
        guessDrawTitle_cl_playTitle = root.findViewById(R.id.guessDrawTitle_cl_playTitle)
        guessDrawTitle_iv_playDesc = root.findViewById(R.id.guessDrawTitle_iv_playDesc)
        guessDrawTitle_tv_playTitle = root.findViewById(R.id.guessDrawTitle_tv_playTitle)
        guessDrawTitle_tv_playTitleDesc = root.findViewById(R.id.guessDrawTitle_tv_playTitleDesc)
        // 游戏倒计时
        guessDrawTitle_ll_playCountDown = root.findViewById(R.id.guessDrawTitle_ll_playCountDown)
        guessDrawTitle_tv_playCountDown = root.findViewById(R.id.guessDrawTitle_tv_playCountDown)
        guessDrawTitle_tv_playCountDownUnit = root.findViewById(R.id.guessDrawTitle_tv_playCountDownUnit)

        // 画画
        guessDrawTitle_ll_draw = root.findViewById(R.id.guessDrawTitle_ll_draw)
        guessDrawTitle_tv_drawType = root.findViewById(R.id.guessDrawTitle_tv_drawType)
        guessDrawTitle_tv_drawContent = root.findViewById(R.id.guessDrawTitle_tv_drawContent)

        // Compares the next invite time with server time. With 5000 ms still to wait, the
        // difference is positive, so the button and count drop to half alpha and the label shows
        // the invite text plus wantPlayInfo.showTime. Once the difference reaches zero or below,
        // full alpha, the plain label and clickability return.
        mWantPlayTimeBinder = RoomWantPlayInfo.RoomWantPlayInfoTimeBinder { wantPlayInfo: RoomWantPlayInfo, format: String? ->
            if (wantPlayInfo.nextInviteTime - TimeFormat.getServerTimeMillisByLocal() > 0) {
                guessDrawTitle_tv_wantPlay?.alpha = 0.5f
                guessDrawTitle_ll_invite?.let {
                    it.alpha = 0.5f
                    // The label is built by appending a space and the formatted wait time to the
                    // base invite text.
                    var inviteTimeStr: String? = it.resources.getString(R.string.private_chat_invitation_btn_text)
                    inviteTimeStr += " " + wantPlayInfo.showTime
                    guessDrawTitle_tv_inviteTime?.setText(inviteTimeStr)
                    it.isClickable = false
                }
            } else {
                guessDrawTitle_ll_invite?.alpha = 1F
                guessDrawTitle_tv_wantPlay?.alpha = 1F
                guessDrawTitle_tv_inviteTime?.setText(R.string.private_chat_invitation_btn_text)
                guessDrawTitle_ll_invite?.isClickable = true
            }
            // The player count is refreshed on every callback, whether or not the invite button is
            // currently locked.
            guessDrawTitle_tv_wantPlay?.let {
                it.text = it.resources?.getString(R.string.want_play_enroll_for_game_title2, wantPlayInfo.total.toString() + "")
            }
        }
        initListener()
        return root
    }


    /**
     * Returns null before onCreateView has run.
     */
    fun getTitleRootView(): ViewGroup? {
        return mClGuessDrawTitleRoot
    }

    /**
     * All six clickable views share mOnBaseClickListener, which routes by view id.
     */
    private fun initListener() {
        guessDrawTitle_ll_invite?.setOnClickListener(mOnBaseClickListener)
        guessDrawTitle_ll_gameExplain?.setOnClickListener(mOnBaseClickListener)
        guessDrawTitle_ll_score?.setOnClickListener(mOnBaseClickListener)
        guessDrawTitle_iv_playDesc?.setOnClickListener(mOnBaseClickListener)
        guessDrawTitle_ll_more?.setOnClickListener(mOnBaseClickListener)
        guessDrawTitle_ll_draw?.setOnClickListener(mOnBaseClickListener)
    }

    /**
     * Dispatches clicks by view id to presenter actions. A null view or an unknown id does
     * nothing.
     */
    private val mOnBaseClickListener: OnBaseClickListener = object : OnBaseClickListener() {
        override fun onBaseClick(v: View?) {
            if (v == null) {
                return
            }
            when (v.id) {
                R.id.guessDrawTitle_ll_invite -> {
                    mPresenter.onInviteClick()
                }
                // Both the preparation-panel explain button and the in-game description icon open
                // the same explanation.
                R.id.guessDrawTitle_ll_gameExplain, R.id.guessDrawTitle_iv_playDesc -> {
                    // 游戏说明
                    mPresenter.onGameExplainClicked()
                }
                R.id.guessDrawTitle_ll_score -> {
                    // 点击积分
                    mPresenter.onScoreClick()
                }
                R.id.guessDrawTitle_ll_more -> {
                    // The more button itself is passed along, presumably as the anchor for the
                    // drop-down.
                    guessDrawTitle_ll_more?.let {
                        mPresenter.onMoreClick(it)
                    }
                }
                R.id.guessDrawTitle_ll_draw -> {
                    guessDrawTitle_ll_draw?.let {
                        // The width argument is the game panel width minus 115 dp, or 0 minus 115
                        // dp if the panel is null. For example, with a 1080 px panel at density 3,
                        // this gives 1080 − 345 = 735 px. The subject view's location comes from a
                        // ViewLocationProvider.
                        mPresenter.onDrawSubjectClick((guessDrawTitle_cl_game?.width ?: 0) - DipPxConversion.dip2px(115f),
                                ViewLocationProvider(it))
                    }
                }
                else -> {}
            }
        }
    }


    /**
     * Exactly one of the two panels is visible at a time.
     */
    override fun onReceivedGameStateChanged(isGameIng: Boolean) {
        if (isGameIng) {
            guessDrawTitle_cl_preparation?.visibility = View.GONE
            guessDrawTitle_cl_game?.visibility = View.VISIBLE
        } else {
            guessDrawTitle_cl_preparation?.visibility = View.VISIBLE
            guessDrawTitle_cl_game?.visibility = View.GONE

            // 重置状态
            showEnterRoomAnim = false
        }
    }

    /**
     * The arrow is at 0° while the drop-down is open and flipped to 180° while it is closed.
     */
    override fun refreshGameTitleMoreDropDownView(open: Boolean) {
        if (open) {
            guessDrawTitle_iv_more?.rotation = 0F
        } else {
            guessDrawTitle_iv_more?.rotation = 180F
        }
    }

    /**
     * The old subscription is always unbound first. If show is true but wantPlayInfo is null, the
     * invite views are still shown, but nothing new is bound to update them.
     */
    override fun onReceivedShowWantPlayInviteInReady(show: Boolean, wantPlayInfo: RoomWantPlayInfo?) {
        mWantPlayTimeSubscription?.unbind()
        if (show) {
            if (wantPlayInfo != null) {
                mWantPlayTimeSubscription = wantPlayInfo.bind(1, mWantPlayTimeBinder, true)
            }
            guessDrawTitle_ll_invite?.visibility = View.VISIBLE
            guessDrawTitle_tv_wantPlay?.visibility = View.VISIBLE
        } else {
            guessDrawTitle_ll_invite?.visibility = View.GONE
            guessDrawTitle_tv_wantPlay?.visibility = View.GONE
        }
    }

    /**
     * In game, the more button and the score button swap: showing the invite puts the more button
     * in the score button's place.
     */
    override fun onReceivedShowWantPlayInviteInGame(show: Boolean, wantPlayInfo: RoomWantPlayInfo?) {
        mWantPlayTimeSubscription?.unbind()
        if (show) {
            if (wantPlayInfo != null) {
                mWantPlayTimeSubscription = wantPlayInfo.bind(1, mWantPlayTimeBinder, true)
            }
            guessDrawTitle_ll_more?.visibility = View.VISIBLE
            guessDrawTitle_ll_score?.visibility = View.GONE
        } else {
            guessDrawTitle_ll_more?.visibility = View.GONE
            guessDrawTitle_ll_score?.visibility = View.VISIBLE
        }
    }

    /**
     * Forwards availability to the presenter's more panel. The first argument is always true, and
     * wantPlayInfo is not passed on.
     */
    override fun onReceivedShowWantPlayInviteAbleInGame(able: Boolean, wantPlayInfo: RoomWantPlayInfo?) {
        mPresenter.showWantPlayInviteInMorePanel(true, able)
    }

    override fun onReceivedGameRoundChanged(roundNumber: Int, totalRoundCount: Int) {
        // Fills the round format resource with the current and total round numbers.
        guessDrawTitle_tv_playRound?.text = guessDrawTitle_tv_playRound?.context?.getString(R.string.guess_draw_game_round_title,
                roundNumber, totalRoundCount)
    }

    override fun onReceivedGameSubjectChanged(subject: GuessDrawSubjectsEntity?) {
        // A null subject passes a null title to findValidText, with an empty string as the first
        // argument.
        guessDrawTitle_tv_drawType?.text = LangManager.instance().findValidText("", subject?.title)
    }

    /**
     * Maps each game step to title texts, subject visibility and game panel alpha. Steps 1 and 8
     * fade the panel to alpha 0. Steps 2 and 3 show the speech title, 4 the draw title, 5 and 6
     * the vote title, and 7 the replay title. Only steps 4, 5 and 7 replay the step title
     * animation. Any other value only hides the countdown.
     */
    override fun onReceivedGameProcessChanged(@GuessDrawGameStep.GuessDrawGameStepDef process: Int) {
        // The countdown is hidden on every step change. The next countdown tick decides whether it
        // reappears.
        guessDrawTitle_ll_playCountDown?.visibility = View.GONE
        when (process) {
            1 -> {
                guessDrawTitle_ll_draw?.visibility = View.INVISIBLE
                // Alpha 0 rather than GONE keeps the panel's layout space. The enter animation
                // later fades it back from 0.
                guessDrawTitle_cl_game?.alpha = 0F
            }
            2 -> {
                // Step 2 keeps whatever panel alpha is current, unlike step 3, which forces it to
                // 1.
                guessDrawTitle_tv_playTitle?.setText(R.string.guess_draw_game_speech_title)
                guessDrawTitle_tv_playTitleDesc?.setText(R.string.guess_draw_game_speech_title_tips)
                guessDrawTitle_ll_draw?.visibility = View.INVISIBLE
            }
            3 -> {
                guessDrawTitle_tv_playTitle?.setText(R.string.guess_draw_game_speech_title)
                guessDrawTitle_tv_playTitleDesc?.setText(R.string.guess_draw_game_speech_title_tips)
                guessDrawTitle_ll_draw?.visibility = View.INVISIBLE
                guessDrawTitle_cl_game?.alpha = 1F
            }
            4 -> {
                guessDrawTitle_tv_playTitle?.setText(R.string.guess_draw_game_draw_title)
                guessDrawTitle_tv_playTitleDesc?.setText(R.string.guess_draw_game_draw_title_tips)
                guessDrawTitle_ll_draw?.visibility = View.VISIBLE
                guessDrawTitle_cl_game?.alpha = 1F
                runTitleEnterNextStepAnim()
            }
            5 -> {
                guessDrawTitle_tv_playTitle?.setText(R.string.guess_draw_game_vote_title)
                guessDrawTitle_tv_playTitleDesc?.setText(R.string.guess_draw_game_vote_title_tips)
                guessDrawTitle_ll_draw?.visibility = View.VISIBLE
                guessDrawTitle_cl_game?.alpha = 1F
                runTitleEnterNextStepAnim()
            }
            6 -> {
                guessDrawTitle_tv_playTitle?.setText(R.string.guess_draw_game_vote_title)
                guessDrawTitle_tv_playTitleDesc?.setText(R.string.guess_draw_game_vote_title_tips)
                guessDrawTitle_ll_draw?.visibility = View.VISIBLE
                guessDrawTitle_cl_game?.alpha = 1F
            }
            7 -> {
                guessDrawTitle_tv_playTitle?.setText(R.string.guess_draw_game_replay_title)
                guessDrawTitle_tv_playTitleDesc?.setText(R.string.guess_draw_game_replay_title_tips)
                guessDrawTitle_ll_draw?.visibility = View.VISIBLE
                guessDrawTitle_cl_game?.alpha = 1F
                runTitleEnterNextStepAnim()
            }
            8 -> {
                guessDrawTitle_ll_draw?.visibility = View.INVISIBLE
                guessDrawTitle_cl_game?.alpha = 0F
            }
            else -> {}
        }
    }

    /**
     * Builds the AnimatorSet lazily on first call and then replays the same set. Three animators
     * start together: a 600 ms title scale, a 720 ms description wobble delayed by 1000 ms, and an
     * 880 ms background colour cycle that runs four times. The whole set therefore lasts 880 × 4 =
     * 3520 ms.
     */
    private fun runTitleEnterNextStepAnim() {
        if (mTitleEnterNextStepAnim == null) {
            mTitleEnterNextStepAnim = AnimatorSet()
            val titleScaleAnim = buildTitleScaleAnim()
            val titleScaleAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = 600
                it.addUpdateListener { animation: ValueAnimator ->
                    val progress = (animation.duration * animation.animatedFraction).roundToLong()
                    // One two-slot array per frame receives the X and Y scale from
                    // calculatePercent.
                    val percent = FloatArray(2)
                    for (anim in titleScaleAnim) {
                        // Ranges are inclusive at both ends, so a boundary value such as 240
                        // matches the earlier range first. Because adjacent ranges share their end
                        // values, the result is the same either way.
                        if (anim.startProgress <= progress && anim.finishProgress >= progress) {
                            anim.calculatePercent(percent, progress)
                            guessDrawTitle_tv_playTitle?.let { title ->
                                title.scaleX = percent[0]
                                title.scaleY = percent[1]
                            }
                            break
                        }
                    }
                }
            }

            val rotationAnim = buildTitleRotationAnim()
            val rotationAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = 720
                // The 1000 ms delay means the wobble starts only after the scale-in has finished.
                it.startDelay = 1000
                it.addUpdateListener { animation: ValueAnimator ->
                    val progress = (animation.duration * animation.animatedFraction).roundToLong()
                    for (anim in rotationAnim) {
                        if (anim.startProgress <= progress && anim.finishProgress >= progress) {
                            guessDrawTitle_tv_playTitleDesc?.rotation = anim.calculatePercent(progress)
                            break
                        }
                    }
                }
            }

            val colorAnim = buildTitleColorAnim()
            val colorAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = 880
                // A repeat count of 3 gives four passes, and animatedFraction restarts each pass,
                // so progress cycles through 0..880 four times.
                it.repeatCount = 3
                // Without a context, the colour ranges are null, and the animator runs with no
                // listener, leaving the background unchanged.
                if (colorAnim != null) {
                    it.addUpdateListener { animator: ValueAnimator ->
                        val progress = (animator.duration * animator.animatedFraction).roundToLong()
                        for (anim in colorAnim) {
                            if (anim.startProgress <= progress && anim.finishProgress >= progress) {
                                // Only a GradientDrawable background is recoloured; any other
                                // background type is left alone.
                                if ((guessDrawTitle_cl_playTitle?.background is GradientDrawable)) {
                                    guessDrawTitle_cl_playTitle?.background?.let {
                                        val colorDrawable = guessDrawTitle_cl_playTitle?.background as GradientDrawable
                                        colorDrawable.setColor(anim.calculatePercent(animator.animatedFraction, progress))
                                    }
                                }
                                break
                            }
                        }
                    }
                }
            }

            // play().with().with() starts all three animators together; sequencing comes only from
            // the start delay.
            mTitleEnterNextStepAnim?.play(titleScaleAnimator)?.with(rotationAnimator)?.with(colorAnimator)
        }
        mTitleEnterNextStepAnim?.start()
    }

    /**
     * Handles three bands of remaining time. At zero or below, it stops the pulse and fades the
     * countdown out. From 1 to 10 seconds, it pulses the number and may start the countdown
     * effect. Above 10, it resets the scale and fades the countdown in once. The text is updated
     * first on every tick.
     */
    override fun onReceivedGameProcessCountDownChanged(remainSeconds: Int, @GuessDrawGameStep.GuessDrawGameStepDef process: Int) {
        guessDrawTitle_tv_playCountDown?.let {
            it.text = it.resources.getString(R.string.guess_draw_game_count_down_title, remainSeconds)
        }
        if (remainSeconds <= 0) {
            // end() rather than cancel() lets the update listener apply the final frame, leaving
            // the number at 1× scale.
            mCountDownScaleAnimator?.end()
            mCountDownScaleAnimator = null

            mCountDownShowAnimator?.end()
            mCountDownShowAnimator = null

            // The effect is stopped only for steps 4 and 5, the steps in which the
            // last-ten-seconds branch can start it.
            val countDownEnd = (process == 4 || process == 5)
            if (countDownEnd) {
                mListener.playCountDownEffectAndAim(false)
            }

            // 淡出倒计时
            if (mCountDownHideAnimator == null) {
                // Built on demand. Its end listener removes itself, sets the layout to GONE and
                // clears the field, so each zero tick after a finished fade builds a new animator.
                mCountDownHideAnimator = ObjectAnimator.ofPropertyValuesHolder(guessDrawTitle_ll_playCountDown,
                        PropertyValuesHolder.ofFloat("alpha", 1F, 0F)).also {
                    it.duration = 40
                    it.interpolator = LinearInterpolator()
                    it.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            animation.removeAllListeners()
                            guessDrawTitle_ll_playCountDown?.visibility = View.GONE
                            mCountDownHideAnimator = null
                        }
                    })
                }
            }
            mCountDownHideAnimator?.start()
        } else if (remainSeconds <= 10) {
            // 显示展示倒计时动画
            mCountDownHideAnimator?.cancel()
            mCountDownHideAnimator = null
            // end() jumps any fade-in still running to full alpha.
            mCountDownShowAnimator?.end()
            mCountDownShowAnimator = null

            // Steps 4 and 7 always pulse. Step 5 pulses only while the listener reports that the
            // vote dialog has not been opened.
            val needRunAnim = ((process == 4 || process == 7)
                    || (process == 5 && mListener.queryHasNotOpenVoteDialog()))
            if (needRunAnim) {
                // Each tick restarts the same 720 ms pulse: the number holds at 5× for 200 ms,
                // shrinks to 1× by 520 ms, then keeps its last value. At progress 360, for
                // example, the ratio is (360 − 200) / 320 = 0.5, giving scale 5 − 4 × 0.5 = 3.
                if (mCountDownScaleAnimator == null) {
                    val countDownScaleAnim = buildCountDownScaleAnim()
                    mCountDownScaleAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                        it.duration = 720
                        it.addUpdateListener { animation: ValueAnimator ->
                            val progress = (animation.duration * animation.animatedFraction).roundToLong()
                            val percent = FloatArray(2)
                            for (anim in countDownScaleAnim) {
                                if (anim.startProgress <= progress && anim.finishProgress >= progress) {
                                    anim.calculatePercent(percent, progress)
                                    guessDrawTitle_tv_playCountDown?.let { countDown ->
                                        countDown.scaleX = percent[0]
                                        countDown.scaleY = percent[1]
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
                mCountDownScaleAnimator?.start()
                // The replay step pulses the number but never triggers the countdown effect.
                if (process != 7) {
                    mListener.playCountDownEffectAndAim(true)
                }
            }
            // In this band the layout is shown at once, without a fade, unless it is already fully
            // visible.
            guessDrawTitle_ll_playCountDown?.let {
                var needShowCountDownView = true
                if (it.visibility == View.VISIBLE && it.alpha == 1F) {
                    needShowCountDownView = false
                }
                if (needShowCountDownView) {
                    // 展示倒计时布局
                    it.alpha = 1F
                    it.visibility = View.VISIBLE
                }
            }
        } else {
            // Above ten seconds, the pulse is ended and any fade-out is cancelled before the scale
            // is reset to 1×, so no later frame overrides the reset.
            mCountDownScaleAnimator?.end()
            mCountDownScaleAnimator = null

            mCountDownHideAnimator?.cancel()
            mCountDownHideAnimator = null

            // 重置参数
            guessDrawTitle_tv_playCountDown?.let {
                it.scaleX = 1F
                it.scaleY = 1F
            }

            // 展示倒计时布局
            if (mCountDownShowAnimator == null) {
                mCountDownShowAnimator = ObjectAnimator.ofPropertyValuesHolder(guessDrawTitle_ll_playCountDown,
                        PropertyValuesHolder.ofFloat("alpha", 0F, 1F)).also {
                    it.duration = 400
                    it.interpolator = LinearInterpolator()
                    it.addListener(object : AnimatorListenerAdapter() {
                        // The alpha animation alone cannot show a GONE layout, so visibility is
                        // restored when the animation starts. The listener removes itself at the
                        // same moment.
                        override fun onAnimationStart(animation: Animator) {
                            animation.removeAllListeners()
                            guessDrawTitle_ll_playCountDown?.let {
                                if (it.visibility != View.VISIBLE) {
                                    it.visibility = View.VISIBLE
                                }
                            }
                        }
                    })
                }
                mCountDownShowAnimator?.start()
            } else {
                guessDrawTitle_ll_playCountDown?.let {
                    var needShowCountDownView = true
                    if (it.visibility == View.VISIBLE && it.alpha == 1F) {
                        needShowCountDownView = false
                    }
                    if (needShowCountDownView) {
                        // 展示倒计时布局
                        it.alpha = 1F
                        it.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * A null word hides the content view; otherwise the word text is passed through findValidText
     * and shown.
     */
    override fun onSelfWordChanged(word: GuessDrawWordEntity?) {
        guessDrawTitle_tv_drawContent?.let {
            if (word == null) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = LangManager.instance().findValidText(word.text)
            }
        }
    }

    /**
     * 提供画布主题定位能力
     */
    fun provideSubjectLocationProvider(): ViewLocationProvider {
        // Wraps the subject view, which is null before onCreateView.
        return ViewLocationProvider(guessDrawTitle_ll_draw)
    }

    fun onBackPressed(): Boolean {
        // The result comes from the presenter, which decides whether the back press was consumed.
        return mPresenter.handleBackPressed()
    }

    /**
     * Cancels the countdown animators and the step title animation set, then unbinds the
     * invite-time subscription. Each field is nulled, so later calls rebuild what they need.
     */
    override fun release() {
        mCountDownHideAnimator?.cancel()
        mCountDownHideAnimator = null

        mCountDownScaleAnimator?.cancel()
        mCountDownScaleAnimator = null

        mCountDownShowAnimator?.cancel()
        mCountDownShowAnimator = null

        mTitleEnterNextStepAnim?.cancel()
        mTitleEnterNextStepAnim = null

        mWantPlayTimeSubscription?.unbind()
        mWantPlayTimeSubscription = null
    }

    /**
     * Makes the game panel visible and fades the subject in over 120 ms. The animator is reused,
     * and a listener is added on every call. That listener removes all listeners when the
     * animation starts, so they do not pile up as long as each call starts the animation.
     */
    fun onReceivedShownGuessDrawSubjectAnimation() {
        // 显示画布题目动画
        guessDrawTitle_cl_game?.visibility = View.VISIBLE
        if (mRightSubjectShowAnimator == null) {
            mRightSubjectShowAnimator = ObjectAnimator.ofPropertyValuesHolder(guessDrawTitle_ll_draw,
                    PropertyValuesHolder.ofFloat("alpha", 0F, 1F))
        }
        mRightSubjectShowAnimator?.let {
            it.duration = 120
            it.interpolator = LinearInterpolator()
            it.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    animation.removeAllListeners()
                    guessDrawTitle_ll_draw?.visibility = View.VISIBLE
                }
            })
            it.start()
        }
    }


    /**
     * One keyframe segment of a two-axis scale. It writes into the caller's array, clamping to the
     * start values before the segment and the end values after it, and interpolates linearly in
     * between. When the start and finish progress are equal, one of the clamping branches always
     * returns first, so the division by duration is never reached.
     */
    data class CountDownScaleRange(val startProgress: Long, val finishProgress: Long,
                                   val startXPercent: Float, val startYPercent: Float,
                                   val finishXPercent: Float, val finishYPercent: Float) {
        /**
         * Lazily computed segment length in milliseconds, used as the interpolation denominator.
         */
        private val duration by lazy { (finishProgress - startProgress).toFloat() }
        private val dXPercent by lazy { finishXPercent - startXPercent }
        private val dYPercent by lazy { finishYPercent - startYPercent }

        /**
         * Example: for the segment 200..520 going from 5 to 1, progress 280 gives ratio 80 / 320 =
         * 0.25 and scale 5 − 4 × 0.25 = 4.
         */
        internal fun calculatePercent(percent: FloatArray, progress: Long) {
            if (progress <= startProgress) {
                percent[0] = startXPercent
                percent[1] = startYPercent
            } else if (progress >= finishProgress) {
                percent[0] = finishXPercent
                percent[1] = finishYPercent
            } else {
                val endRatio = ((progress - startProgress) / duration)
                percent[0] = startXPercent + dXPercent * endRatio
                percent[1] = startYPercent + dYPercent * endRatio
            }
        }
    }

    /**
     * Keyframes for the 720 ms countdown pulse: hold at 5× until 200 ms, then shrink linearly to
     * 1× by 520 ms.
     */
    private fun buildCountDownScaleAnim(): Array<CountDownScaleRange> {
        return arrayOf(
                CountDownScaleRange(0, 200, 5f, 5f, 5f, 5f),
                CountDownScaleRange(200, 520, 5f, 5f, 1f, 1f)
        )
    }

    /**
     * Same interpolation as CountDownScaleRange, used for the step title's scale.
     */
    data class TitleScaleRange(val startProgress: Long, val finishProgress: Long,
                               val startXPercent: Float, val startYPercent: Float,
                               val finishXPercent: Float, val finishYPercent: Float) {
        private val duration by lazy { (finishProgress - startProgress).toFloat() }
        private val dXPercent by lazy { finishXPercent - startXPercent }
        private val dYPercent by lazy { finishYPercent - startYPercent }

        internal fun calculatePercent(percent: FloatArray, progress: Long) {
            if (progress <= startProgress) {
                percent[0] = startXPercent
                percent[1] = startYPercent
            } else if (progress >= finishProgress) {
                percent[0] = finishXPercent
                percent[1] = finishYPercent
            } else {
                val endRatio = ((progress - startProgress) / duration)
                percent[0] = startXPercent + dXPercent * endRatio
                percent[1] = startYPercent + dYPercent * endRatio
            }
        }
    }

    /**
     * Overshoot curve over 600 ms: 0 → 1.2 → 0.9 → 1.05 → 1. The last segment ends exactly at the
     * scale animator's duration.
     */
    private fun buildTitleScaleAnim(): Array<TitleScaleRange> {
        return arrayOf(
                TitleScaleRange(0, 240, 0f, 0f, 1.2f, 1.2f),
                TitleScaleRange(240, 400, 1.2f, 1.2f, 0.9f, 0.9f),
                TitleScaleRange(400, 520, 0.9f, 0.9f, 1.05f, 1.05f),
                TitleScaleRange(520, 600, 1.05f, 1.05f, 1f, 1f)
        )
    }

    /**
     * One keyframe segment of the description's rotation in degrees, clamped outside its range and
     * linear inside.
     */
    data class TitleRotationRange(val startProgress: Long, val finishProgress: Long,
                                  val startDegrees: Float, val finishDegrees: Float) {
        private val duration by lazy { (finishProgress - startProgress).toFloat() }
        private val degreesPercent by lazy { finishDegrees - startDegrees }

        /**
         * Example: for the segment 120..320 going from 10° to −8°, progress 220 gives ratio 0.5
         * and 10 − 18 × 0.5 = 1°.
         */
        internal fun calculatePercent(progress: Long): Float {
            return if (progress <= startProgress) {
                startDegrees
            } else if (progress >= finishProgress) {
                finishDegrees
            } else {
                val endRatio = ((progress - startProgress) / duration)
                startDegrees + degreesPercent * endRatio
            }
        }
    }

    /**
     * 标题旋转动画
     */
    private fun buildTitleRotationAnim(): Array<TitleRotationRange> {
        // Damped wobble whose amplitude falls from 10° to 2°, ending at 0° at 720 ms, the rotation
        // animator's duration.
        return arrayOf(
                TitleRotationRange(0, 120, 0f, 10f),
                TitleRotationRange(120, 320, 10f, -8f),
                TitleRotationRange(320, 480, -8f, 6f),
                TitleRotationRange(480, 600, 6f, -4f),
                TitleRotationRange(600, 680, -4f, 2f),
                TitleRotationRange(680, 720, 2f, 0f)
        )
    }

    /**
     * One colour keyframe segment. Inside the segment the colour comes from
     * CommonUtils.changeColor with the segment-local ratio, and outside it is clamped to the end
     * colours.
     */
    data class TitleBgColorRange(val startProgress: Long,
                                 val finishProgress: Long,
                                 val startColor: Int,
                                 val finishColor: Int) {
        /**
         * The result depends only on progress. For example, progress 440 in the 400..480 segment
         * passes a ratio of 40 / 80 = 0.5.
         */
        internal fun calculatePercent(fraction: Float, progress: Long): Int {
            if (progress <= startProgress) {
                return startColor
            } else if (progress >= finishProgress) {
                return finishColor
            } else {
                return CommonUtils.changeColor(startColor, finishColor,
                        (progress - startProgress).toFloat() / (finishProgress - startProgress))
            }
        }
    }

    /**
     * 标题背景切换动画
     */
    private fun buildTitleColorAnim(): Array<TitleBgColorRange>? {
        // Returns null when the title container has not been inflated, which leaves the colour
        // animator without a listener.
        val context = guessDrawTitle_cl_playTitle?.context
        return context?.let {
            // Within each 880 ms pass, the colour holds at color_9aecd0 until 400 ms, blends to
            // color_daf8ee by 480 ms, holds until 800 ms, then blends back by 880 ms.
            arrayOf(
                    TitleBgColorRange(0, 400, ContextCompat.getColor(context, R.color.color_9aecd0),
                            ContextCompat.getColor(context, R.color.color_9aecd0)),
                    TitleBgColorRange(400, 480, ContextCompat.getColor(context, R.color.color_9aecd0),
                            ContextCompat.getColor(context, R.color.color_daf8ee)),
                    TitleBgColorRange(480, 800, ContextCompat.getColor(context, R.color.color_daf8ee),
                            ContextCompat.getColor(context, R.color.color_daf8ee)),
                    TitleBgColorRange(800, 880, ContextCompat.getColor(context, R.color.color_daf8ee),
                            ContextCompat.getColor(context, R.color.color_9aecd0))
            )
        }
    }

    /**
     * A weak reference, so this holder does not keep the popup container alive; providePresenter
     * reads it.
     */
    private val mPopupContainerRef = WeakReference(popupContainer)

    /**
     * True once the full enter animation has run. It is reset when the game ends, so the first
     * animation request after that plays the full enter animation again.
     */
    private var showEnterRoomAnim = false
    /**
     * Created lazily by runTitleEnterNextStepAnim and reused, then cancelled and cleared by
     * release.
     */
    private var mTitleEnterNextStepAnim: AnimatorSet? = null   // 进入下一阶段时的标题动画
    /**
     * The first call after a reset builds a new set that also fades the game panel in from alpha
     * 0. Later calls only replay the shared step title animation.
     */
    fun onReceivedShowTitleEnterAnimation() {
        if (showEnterRoomAnim) {
            runTitleEnterNextStepAnim()
        } else {
            showEnterRoomAnim = true

            val enterRoomAnimSet = AnimatorSet()

            val titleScaleAnim = buildTitleScaleAnim()
            val titleScaleAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = 600
                it.addUpdateListener { animation: ValueAnimator ->
                    val progress = (animation.duration * animation.animatedFraction).roundToLong()
                    val percent = FloatArray(2)
                    for (anim in titleScaleAnim) {
                        if (anim.startProgress <= progress && anim.finishProgress >= progress) {
                            anim.calculatePercent(percent, progress)
                            guessDrawTitle_tv_playTitle?.let { title ->
                                title.scaleX = percent[0]
                                title.scaleY = percent[1]
                            }
                            break
                        }
                    }
                }
            }

            val rotationAnim = buildTitleRotationAnim()
            val rotationAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = 720
                it.startDelay = 1000
                it.addUpdateListener { animation: ValueAnimator ->
                    val progress = (animation.duration * animation.animatedFraction).roundToLong()
                    for (anim in rotationAnim) {
                        if (anim.startProgress <= progress && anim.finishProgress >= progress) {
                            guessDrawTitle_tv_playTitleDesc?.rotation = anim.calculatePercent(progress)
                            break
                        }
                    }
                }
            }

            val colorAnim = buildTitleColorAnim()
            val colorAnimator = ValueAnimator.ofFloat(0f, 1f).also {
                it.duration = 880
                it.repeatCount = 3
                if (colorAnim != null) {
                    it.addUpdateListener { animator: ValueAnimator ->
                        val progress = (animator.duration * animator.animatedFraction).roundToLong()
                        for (anim in colorAnim) {
                            if (anim.startProgress <= progress && anim.finishProgress >= progress) {
                                if ((guessDrawTitle_cl_playTitle?.background is GradientDrawable)) {
                                    guessDrawTitle_cl_playTitle?.background?.let {
                                        val colorDrawable = guessDrawTitle_cl_playTitle?.background as GradientDrawable
                                        colorDrawable.setColor(anim.calculatePercent(animator.animatedFraction, progress))
                                    }
                                }
                                break
                            }
                        }
                    }
                }
            }

            // A 200 ms fade of the whole game panel from alpha 0 to 1, undoing the alpha 0 that
            // steps 1 and 8 set.
            val enterAnimator = ObjectAnimator.ofPropertyValuesHolder(guessDrawTitle_cl_game,
                    PropertyValuesHolder.ofFloat("alpha", 0F, 1F)).also {
                it.duration = 200
                it.interpolator = LinearInterpolator()
            }

            // All four animators start together; the rotation still waits for its own 1000 ms
            // delay.
            enterRoomAnimSet.play(titleScaleAnimator)
                    .with(rotationAnimator)
                    .with(colorAnimator)
                    .with(enterAnimator)
            enterRoomAnimSet.start()
        }
    }
}
