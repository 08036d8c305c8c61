/*
 * Pops up the scores of displaying players over their seats, animates a background alpha through
 * invokeAlphaCallback, and fades the popups out by a deadline on the server clock. On attach with
 * enough time left, any old popups are replaced by one GuessDrawAnnounceScorePopup for each player
 * that has isDisplayWork set and a location provider for the seat. After that the root view is
 * added and an AnimatorSet is started. Update listeners on that set drive the popups' fades, and
 * its end dismisses the holder only if it is still mCurrentAnimation. Detach removes the popups
 * and cancels the animation after stripping its listeners.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.announce

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.pelnoren.chunk.app.tools.ui.ViewLocationProvider
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia.GuessDrawMongoliaHolder
import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.chunk.model.guess.game.guessdraw.GuessDrawPlayersEntity
import com.pelnoren.party.R

class GuessDrawAnnounceScoreHolder(container: ViewGroup,
                                   private val players: Array<GuessDrawPlayersEntity>,
                                   private val locationProviders: Array<ViewLocationProvider>) : GuessDrawMongoliaHolder(container) {
    /**
     * Null until attach builds it; the update listeners read it on every frame and skip the popups
     * when it is null.
     */
    private var mScorePopup: List<GuessDrawAnnounceScorePopup>? = null

    override fun onCreateView(container: ViewGroup): View {
        return LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_announce_score, container, false)
    }

    override fun onViewCreated(viewRoot: View) {
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        // The time left must be strictly more than 920 ms, or the holder dismisses without showing
        // anything.
        if (remainTimeMillis > minDuration) {

            clearPopups()

            mScorePopup = players.mapNotNull { playerEntity ->
                val score = playerEntity.scoreDetail
                // seatNo counts from 1, so seat 1 maps to index 0; a seat out of range gives null
                // and that player is skipped.
                val locationProvider = locationProviders.getOrNull(playerEntity.seatNo - 1)
                if (!playerEntity.isDisplayWork || locationProvider == null) {
                    null
                } else {
                    // Each popup is attached into viewRoot at once, before viewRoot itself is
                    // added to the container.
                    GuessDrawAnnounceScorePopup(viewRoot as ViewGroup, playerEntity.seatNo <= 3,
                            locationProvider, score).apply { attach() }


                }
            }


            container.addView(viewRoot)

            animate(finishDisplayTimeMillis)
        } else {
            Log.e("动画执行失败", "performAttachToContainer: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        clearPopups()

        // Listeners are stripped first so the cancel's onAnimationEnd does not call dismiss while
        // detaching.
        mCurrentAnimation?.apply {
            removeAllListeners()
            cancel()
        }
        mCurrentAnimation = null

        container.removeView(viewRoot)
    }


    internal var mCurrentAnimation: Animator? = null


    private val mAnimationFinishListener by lazy {
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animation.removeAllListeners()

                // A replaced animator ending late must not dismiss the current display.
                if (animation == mCurrentAnimation) {
                    dismiss()
                }
            }
        }
    }

    private fun animate(finishDisplayTimeMillis: Long) {
        mCurrentAnimation?.apply {
            removeAllListeners()
            cancel()
        }
        mCurrentAnimation = null

        val animator = buildAnimation(finishDisplayTimeMillis)
        if (animator != null) {
            mCurrentAnimation = animator
            animator.addListener(mAnimationFinishListener)
            animator.start()
        } else {
            dismiss()
        }
    }

    /**
     * 320 ms delay and 200 ms popup fade-in plus a 400 ms fade-out: with exactly 920 ms left, the
     * fade-out starts at 520, just as the popups finish showing.
     */
    private val minDuration = 200L + 320L + 400L


    private fun buildAnimation(finishDisplayTimeMillis: Long): Animator? {
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()

        return if (remainTimeMillis >= minDuration) {
            val fadeShowAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 200
                // The popups stay hidden while the background alpha moves for 320 ms, then fade in
                // from 320 to 520 ms.
                startDelay = 320
                addUpdateListener { valueAnimator ->
                    val percent = valueAnimator.getAnimatedFraction()
                    mScorePopup?.forEach { popup -> popup.animateFadeIn(percent) }
                }
            }

            // Called while the set is being built, so the alpha is already 0.6 before the set
            // starts.
            invokeAlphaCallback(0.6f)
            val fadeInAnimator = ValueAnimator.ofFloat(0.6f, 0.35f).apply {
                addUpdateListener {
                    invokeAlphaCallback(it.animatedValue as Float)
                }
                duration = 320
            }

            val fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 400
                // The fade-out is timed to end at the deadline: with 2,000 ms left it waits 1,600
                // ms and runs to 2,000.
                startDelay = remainTimeMillis - duration
                addUpdateListener { valueAnimator ->
                    val percent = 1 - valueAnimator.getAnimatedFraction()
                    mScorePopup?.forEach { popup -> popup.animateFadeOut(percent) }
                }
            }

            AnimatorSet().apply {
                playTogether(fadeInAnimator,fadeShowAnimator,
                        fadeOutAnimator)
            }
        } else {
            Log.e("动画执行失败", "buildAnimation: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
            null
        }
    }

    /**
     * The field is cleared before the popups are detached, so any update that runs late finds no
     * popups to animate.
     */
    private fun clearPopups() {
        val scorePopUps = mScorePopup
        mScorePopup = null
        scorePopUps?.forEach { popup -> popup.detach() }
    }
}
