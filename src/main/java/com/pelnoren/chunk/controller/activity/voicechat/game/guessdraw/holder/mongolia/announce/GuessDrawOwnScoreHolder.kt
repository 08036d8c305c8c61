/*
 * Shows the local player's end-of-round score card in the guess-draw game: avatar, total score, an
 * optional breakdown bubble, an optional tips bubble, and lottie background and ribbon effects.
 * onViewCreated fills the views from the two entities and, from the round result, picks the effect
 * ids, whether tips show, and minDuration. performAttachToContainer compares the server-clock time
 * left before finishDisplayTimeMillis with minDuration, then either dismisses or adds the view and
 * calls animate. animate builds an AnimatorSet timed to finish at that moment and starts the
 * effects, and the finish listener dismisses the holder when the current set ends. Detaching
 * strips all listeners and cancels before removing the view.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.config.DeviceConfig
import com.pelnoren.chunk.app.image.core.ImageLoader
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.widget.StrokeTextView
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.config.GuessDrawConfig
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawMongoliaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawUserEntity
import com.pelnoren.party.R

/**
 * selfSeatPlayStatus supplies the score entries, result, role flags and vote count;
 * selfSettlementUser is read here only for its portrait.
 */
class GuessDrawOwnScoreHolder(container: ViewGroup,
                              private val selfSeatPlayStatus: GuessDrawPlayersEntity,
                              private val selfSettlementUser: GuessDrawUserEntity) : GuessDrawMongoliaHolder(container) {

    /**自己分数展示View*/
    private var guessDrawOwnScoreHolderClOwnScore: View? = null
    /**头像*/
    private var guessDrawOwnScoreHolderIvAvatar: ImageView? = null
    /**得分数字*/
    private var guessDrawOwnScoreHolderStvScore: StrokeTextView? = null
    /**得分详情，浮层*/
    private var guessDrawOwnScoreHolderTvScoreDetail: TextView? = null
    /**浮层的小角*/
    private var guessDrawOwnScoreHolderVCorner: View? = null
    /**背景特效动画*/
    private var guessDrawOwnScoreHolderAhdavResultAnimation: AutoHeightDefaultAnimationView? = null
    /**tips展示状态小气泡*/
    private var guessDrawOwnScoreHolderTvTips: TextView? = null
    /**飘带特效*/
    private var guessDrawOwnScoreHolderAhdavRibbonAnimation: AutoHeightDefaultAnimationView? = null

    /**
     * Effect ids are chosen in onViewCreated; animate treats 0 as no effect for that slot.
     */
    private var resultLottieAnimationId = 0
    private var ribbonLottieAnimationId = 0

    /**
     * Set true when the set starts and false on end, cancel or detach; the lottie callbacks check
     * it so an effect built after the card stopped is not played.
     */
    private var isAnimationRunning = false
    /**
     * The least time in milliseconds that must remain before the finish time for the card to be
     * shown at all; it is set per result in onViewCreated and checked in both
     * performAttachToContainer and buildAnimation.
     */
    private var minDuration:Long = 520

    override fun onCreateView(container: ViewGroup): View? {
        // The view is not attached here; performAttachToContainer adds it only when enough time
        // remains.
        val inflate = LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_own_score, container, false)
        inflate?.let {
            guessDrawOwnScoreHolderAhdavResultAnimation = it.findViewById(R.id.guessDrawOwnScoreHolder_ahdav_resultAnimation)
            guessDrawOwnScoreHolderAhdavRibbonAnimation = it.findViewById(R.id.guessDrawOwnScoreHolder_ahdav_ribbonAnimation)
            guessDrawOwnScoreHolderTvTips = it.findViewById(R.id.guessDrawOwnScoreHolder_tv_tips)
            guessDrawOwnScoreHolderClOwnScore = it.findViewById(R.id.guessDrawOwnScoreHolder_cl_ownScore)
            guessDrawOwnScoreHolderIvAvatar = it.findViewById(R.id.guessDrawOwnScoreHolder_iv_avatar)
            guessDrawOwnScoreHolderStvScore = it.findViewById<StrokeTextView>(R.id.guessDrawOwnScoreHolder_stv_score)?.apply {
                // The score font is loaded from assets each time the view is created.
                typeface = Typeface.createFromAsset(container.context.assets, "fonts/Kelson Sans Bold.ttf")
            }
            guessDrawOwnScoreHolderVCorner = it.findViewById(R.id.guessDrawOwnScoreHolder_v_corner)
            guessDrawOwnScoreHolderTvScoreDetail = it.findViewById(R.id.guessDrawOwnScoreHolder_tv_scoreDetail)
        }
        return inflate
    }

    override fun onViewCreated(viewRoot: View) {
        val resources = viewRoot.resources
        ImageLoader.ins().displayImage(selfSettlementUser.portrait, guessDrawOwnScoreHolderIvAvatar)

        // 拼装得分原因
        var scoreSum = 0
        var scoreDetailBuilder: SpannableStringBuilder? = null
        selfSeatPlayStatus.scoreDetail?.forEachIndexed { index, playerScoreEntity ->
            playerScoreEntity?.let { score ->
                scoreSum += score.score

                val reasonTextResource = GuessDrawConfig.getPlayerScoreReason(score.reason)
                if (reasonTextResource != 0) {
                    // Created lazily, so the builder stays null when no reason has text, and the
                    // bubble is then hidden below.
                    scoreDetailBuilder ?: let {
                        scoreDetailBuilder = SpannableStringBuilder()
                    }
                    // The space goes between items only, never before the first one.
                    if (scoreDetailBuilder?.isNotEmpty() == true) {
                        scoreDetailBuilder?.append(resources.getString(R.string.space))
                    }
                    val scoreStr = resources.getString(R.string.add_left, score.score.toString())
                    val scoreReasonStr = resources.getString(reasonTextResource)
                    // The spans cover only the score text, which is colored and bold; the reason
                    // text keeps the default style.
                    scoreDetailBuilder?.append(scoreReasonStr)?.append(SpannableString(scoreStr)?.apply {
                        setSpan(ForegroundColorSpan(ContextCompat.getColor(viewRoot.context, R.color.color_ffe633)), 0, scoreStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        setSpan(StyleSpan(Typeface.BOLD), 0, scoreStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    })
                }
            }
        }
        // The total is formatted with the same add_left string as each breakdown item.
        guessDrawOwnScoreHolderStvScore?.text = resources.getString(R.string.add_left, scoreSum.toString())
        // The corner arrow is shown and hidden together with the breakdown bubble.
        if (scoreDetailBuilder?.isNotEmpty() == true) {
            guessDrawOwnScoreHolderVCorner?.visibility = View.VISIBLE
            guessDrawOwnScoreHolderTvScoreDetail?.apply {
                text = scoreDetailBuilder
                visibility = View.VISIBLE
            }
        } else {
            guessDrawOwnScoreHolderVCorner?.visibility = View.GONE
            guessDrawOwnScoreHolderTvScoreDetail?.visibility = View.GONE
        }

        // Painter and partner are handled the same way in the result branches.
        val isPainterSel = selfSeatPlayStatus.isPartner || selfSeatPlayStatus.isPainter
        // 状态与动效
        resultLottieAnimationId = when (selfSeatPlayStatus.result) {
            1 -> {
                ribbonLottieAnimationId = -86
                // 播放结果特效与飘带特效
                guessDrawOwnScoreHolderTvTips?.visibility = View.GONE
                minDuration = 520
                -90
            }
            2 -> {
                ribbonLottieAnimationId = -86
                // 播放结果特效与飘带特效
                guessDrawOwnScoreHolderTvTips?.visibility = View.GONE
                minDuration = 520
                -92
            }
            3 -> {
                ribbonLottieAnimationId = 0
                if (isPainterSel) {
                    // 自己是画手或搭档，只显示特效，不展示获票tips
                    guessDrawOwnScoreHolderTvTips?.visibility = View.GONE
                    minDuration = 520
                    -89
                } else {
                    // A non-painter sees the vote tips only when at least one vote was counted.
                    if (selfSeatPlayStatus.votedCountExcludeScoreUser > 0) {
                        guessDrawOwnScoreHolderTvTips?.apply {
                            text = resources.getString(R.string.voice_chat_guess_draw_result_ticket, selfSeatPlayStatus.votedCountExcludeScoreUser)
                            visibility = View.VISIBLE
                            // 760 is the 560 start delay plus the 200 duration of the score
                            // slide-in used in the tips branch of buildAnimation.
                            minDuration = 560 + 200
                        }
                        -89
                    } else {
                        guessDrawOwnScoreHolderTvTips?.apply {
                            visibility = View.GONE
                            minDuration = 520
                        }
                        -89
                    }
                }
            }
            4 -> {
                ribbonLottieAnimationId = 0
                // Under result 4 the tips go to the painter or partner, the reverse of result 3.
                if (isPainterSel) {
                    guessDrawOwnScoreHolderTvTips?.apply {
                        text = resources.getString(R.string.voice_chat_guess_draw_result_all_find)
                        visibility = View.VISIBLE
                        minDuration = 560 + 200
                    }
                } else {
                    minDuration = 520
                    guessDrawOwnScoreHolderTvTips?.visibility = View.GONE
                }
                -91
            }
            else -> {
                ribbonLottieAnimationId = 0
                guessDrawOwnScoreHolderTvTips?.visibility = View.GONE
                minDuration = 520
                0
            }
        }

        invokeAlphaCallback(0.6f)
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        // Time left is measured against the room's server clock, not the device clock.
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        // Example: finish at 10,000 and server time 9,600 leave 400, which is at most 520, so the
        // view is never added and the holder dismisses.
        if (remainTimeMillis <= minDuration) {
            Log.e("动画执行失败", "performAttachToContainer: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
        } else {
            container.addView(viewRoot)
            animate(finishDisplayTimeMillis)
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        // Child listeners are removed first so update callbacks stop moving views that are being
        // removed, and the set's own listeners are removed before cancel so the finish listener
        // cannot dismiss.
        mCurrentAnimation?.let {
            if (it is AnimatorSet) {
                it.childAnimations?.forEach { animator ->
                    animator?.removeAllListeners()
                    if (animator is ValueAnimator) {
                        animator.removeAllUpdateListeners()
                    }
                }
            }
            it.removeAllListeners()
            it.cancel()
        }
        mCurrentAnimation = null
        isAnimationRunning = false
        container.removeView(viewRoot)
    }

    private fun animate(finishDisplayTimeMillis: Long) {
        // Any earlier animation is cancelled with its listeners removed, so its end cannot dismiss
        // this run.
        mCurrentAnimation?.let {
            it.removeAllListeners()
            it.cancel()
        }
        mCurrentAnimation = null

        val buildAnimation = buildAnimation(finishDisplayTimeMillis)
        buildAnimation?.apply {
            mCurrentAnimation = this
            // The finish listener is added after the running-flag listener that buildAnimation
            // attached.
            addListener(mAnimationFinishListener)
            // Effect generation reports through a callback, and the effect plays only if the set
            // is running when that callback arrives.
            if (resultLottieAnimationId != 0) {
                LottieAnimationManager.ins().generateLocalAnimation(resultLottieAnimationId, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    override fun onBuildFinished(animationEntity: AbsLottieAnimationEntity?) {
                        if (animationEntity != null && isAnimationRunning) {
                            guessDrawOwnScoreHolderAhdavResultAnimation?.prepareAndPlayAnimation(animationEntity)
                        }
                    }
                })
            }
            if (ribbonLottieAnimationId != 0) {
                LottieAnimationManager.ins().generateLocalAnimation(ribbonLottieAnimationId, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    override fun onBuildFinished(animationEntity: AbsLottieAnimationEntity?) {
                        if (animationEntity != null && isAnimationRunning) {
                            guessDrawOwnScoreHolderAhdavRibbonAnimation?.prepareAndPlayAnimation(animationEntity)
                        }
                    }
                })
            }
            start()
        } ?: dismiss()
    }

    /**
     * Holds the set that is playing; the finish listener compares against it so only the current
     * set's end dismisses.
     */
    var mCurrentAnimation: Animator? = null

    private fun buildAnimation(finishDisplayTimeMillis: Long): Animator? {
        var animatorSet: Animator? = null
        // Without the score container no animation is built, and animate then dismisses.
        val rootView = guessDrawOwnScoreHolderClOwnScore ?: return animatorSet
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()

        // Time is checked again because the clock has moved on since attach.
        if (remainTimeMillis < minDuration) {
            Log.e("动画执行失败", "buildAnimation: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
            return animatorSet
        }

        // The card starts invisible and appears only through the fade-in below.
        rootView.alpha = 0.0f
        if (guessDrawOwnScoreHolderTvTips == null || guessDrawOwnScoreHolderTvTips?.visibility != View.VISIBLE) {
            // 不显示tips
            val alphaShow = ValueAnimator.ofFloat(0.0f, 1.0f)
            // The fade-in runs from 360 to 520 ms, which is why minDuration is 520 when no tips
            // show.
            alphaShow.duration = 160
            alphaShow.startDelay = 360
            alphaShow.addUpdateListener { fadeInAnimator ->
                val fraction = fadeInAnimator.animatedFraction
                rootView.alpha = fraction
                // The card slides up from one full height below its place to its place while
                // fading in.
                rootView.translationY = rootView.height * (1.0f - fraction)
            }
            val alphaHide = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f).apply {
                this.duration = 160
                // The fade-out is timed to end exactly at the finish time. Example: with 3,000 ms
                // left it starts at 2,840 and ends at 3,000.
                this.startDelay = remainTimeMillis - this.duration
            }
            animatorSet = AnimatorSet().apply {
                playTogether(alphaShow, alphaHide)
            }
        } else {
            guessDrawOwnScoreHolderTvTips?.let { tips ->
                // 显示tips
                tips.translationX = DeviceConfig.deviceWidthPixels() * -1.0f
                val animatorIn = ValueAnimator.ofFloat(0.0f, 1.0f)
                animatorIn.duration = 200
                animatorIn.startDelay = 360
                animatorIn.addUpdateListener { fadeInAnimator ->
                    tips.translationX = -(1.0f - fadeInAnimator.animatedFraction) * (tips.width + tips.left)
                }

                val animatorAvatar = ValueAnimator.ofFloat(0.0f, 1.0f)
                animatorAvatar.duration = 200
                // The tips slide out to the right, ending 560 ms before the finish time. Example:
                // with 3,000 ms left the delay is 3,000 - 360 - 200 - 200 = 2,240, so the slide
                // ends at 2,440.
                animatorAvatar.startDelay = remainTimeMillis - animatorIn.startDelay - animatorIn.duration - animatorAvatar.duration
                animatorAvatar.addUpdateListener { fadeInAnimator ->
                    tips.translationX = fadeInAnimator.animatedFraction * (tips.width + tips.right)
                }

                val animatorScore = ValueAnimator.ofFloat(0.0f, 1.0f)
                animatorScore.duration = 200
                // The score card enters from 560 to 760 ms, after the tips have arrived.
                animatorScore.startDelay = 560
                animatorScore.addUpdateListener { fadeInAnimator ->
                    val fraction = fadeInAnimator.animatedFraction
                    rootView.alpha = fraction
                    rootView.translationY = rootView.height * (1.0f - fraction)
                }

                // The fade-out is the same as in the no-tips branch and ends at the finish time.
                val animatorScoreAlpha = ObjectAnimator.ofFloat(rootView, "alpha", 1.0f, 0.0f).apply {
                    this.duration = 160
                    this.startDelay = remainTimeMillis - this.duration
                }
                animatorSet = AnimatorSet().apply {
                    playTogether(animatorIn, animatorAvatar, animatorScore, animatorScoreAlpha)
                }
            }
        }
        // Keeps isAnimationRunning in step with the set, and clears the set's listeners once it
        // ends or is cancelled.
        animatorSet?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                isAnimationRunning = true
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                isAnimationRunning = false
                animation.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                isAnimationRunning = false
                animation.removeAllListeners()
            }
        })
        return animatorSet
    }

    /**
     * One lazy instance serves every run; it dismisses only when the ended animation is still
     * mCurrentAnimation, so a replaced set or one cleared on detach does not dismiss the holder.
     */
    private val mAnimationFinishListener: Animator.AnimatorListener by lazy {
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()
                if (animation == mCurrentAnimation) {
                    dismiss()
                }
            }
        }
    }

}
