/*
 * Shows a round tip overlay: an image scales and fades in over a dimmed background, stays up, then
 * scales and fades out so that it ends at a deadline on the server clock. performAttachToContainer
 * checks the time left, adds the inflated view and calls animate, which builds one AnimatorSet and
 * keeps it in mCurrentAnimation. When that set ends, the listener dismisses the holder, while
 * performDetachFromContainer strips the listeners and cancels it. setCenterArea only has an effect
 * if it is called before onCreateView inflates the layout.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

class GuessDrawRoundTipHolder(container: ViewGroup, private val drawableResId: Int) : GuessDrawMongoliaHolder(container) {


    private var guessDrawRoundTipHolderVBg: View? = null
    private var guessDrawRoundTipHolderIvImage: ImageView? = null

    private var mCenterAreaMarginTop = 0
    /**
     * -1 means no override: onCreateView resizes the center area only when this is above zero, so
     * otherwise the layout's own size is kept.
     */
    private var mCenterAreaHeight = -1


    /**
     * Only the animator stored here may dismiss the holder when it ends; any that have been
     * replaced are ignored by the end listener.
     */
    internal var mCurrentAnimation: Animator? = null

    fun setCenterArea(marginTop: Int, height: Int) {
        mCenterAreaHeight = height
        mCenterAreaMarginTop = marginTop
    }

    override fun onCreateView(container: ViewGroup): View? {
        return LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_round_tip, container, false)
                ?.also { v ->
                    guessDrawRoundTipHolderVBg = v.findViewById(R.id.guessDrawRoundTipHolder_v_bg)
                    guessDrawRoundTipHolderIvImage = v.findViewById(R.id.guessDrawRoundTipHolder_iv_image)

                    // Only FrameLayout.LayoutParams are adjusted; Gravity.TOP makes topMargin
                    // count from the parent's top edge.
                    if (mCenterAreaHeight > 0) v.findViewById<View>(R.id.guessDrawRoundTipHolder_fl_centerArea)?.apply {
                        val params = layoutParams
                        if (params is FrameLayout.LayoutParams) {

                            params.topMargin = mCenterAreaMarginTop
                            params.height = mCenterAreaHeight
                            params.gravity = Gravity.TOP
                        }
                    }
                }
    }

    override fun onViewCreated(viewRoot: View) {
        guessDrawRoundTipHolderIvImage?.setImageResource(drawableResId)
    }

    override fun performAttachToContainer(container: ViewGroup, viewRoot: View, finishDisplayTimeMillis: Long) {
        // Time left on the server clock, e.g. a deadline of 10,000 with the server at 9,000 gives
        // 1,000 ms.
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        // The time left must be strictly more than 480 ms; otherwise the view is never added and
        // the holder dismisses at once.
        if (remainTimeMillis > minDuration) {
            container.addView(viewRoot)

            animate(finishDisplayTimeMillis)
        } else {
            Log.e("动画执行失败", "performAttachToContainer: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")

            dismiss()
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        // Listeners are removed before cancel because cancelling fires onAnimationEnd, which would
        // otherwise call dismiss during detach.
        mCurrentAnimation?.apply {
            removeAllListeners()
            cancel()
        }
        mCurrentAnimation = null

        container.removeView(viewRoot)
    }


    private val mAnimationFinishListener by lazy {
        object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener is one shared lazy instance, so it is taken off each animator once
                // that animator has finished.
                animation.removeAllListeners()

                // This stops an animator that was replaced by a newer one from dismissing the
                // newer display.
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

        // buildAnimation works out the time left again, so any delay since attach shortens the
        // hold phase.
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
     * Fade in and fade out each take this long, so minDuration is 480 ms.
     */
    private val fadeInOutDuration = 240L

    // Enough time for a full fade in and fade out
    private val minDuration = fadeInOutDuration * 2

    private fun buildAnimation(finishDisplayTimeMillis: Long): Animator? {
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()

        // The views are null until onCreateView has bound them; returning null makes animate
        // dismiss.
        val image = guessDrawRoundTipHolderIvImage ?: return null
        val bg = guessDrawRoundTipHolderVBg ?: return null
        return if (remainTimeMillis >= minDuration) {
            val fadeImageInAnimator = ObjectAnimator.ofPropertyValuesHolder(image,
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
                    PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
            ).apply {
                duration = fadeInOutDuration
            }
            val fadeBgInAnimator = ObjectAnimator.ofPropertyValuesHolder(bg,
                    PropertyValuesHolder.ofFloat("alpha", 0f, .6f)
            ).apply {
                duration = fadeImageInAnimator.duration

            }
            val fadeImageOutAnimator = ObjectAnimator.ofPropertyValuesHolder(image,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                    PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
            ).apply {
                duration = fadeInOutDuration
                // The fade-out is timed to end at the deadline: with 1,000 ms left it waits 760 ms
                // and runs to 1,000. With exactly 480 ms left it starts as the fade-in ends.
                startDelay = remainTimeMillis - duration
            }
            val fadeBgOutAnimator = ObjectAnimator.ofPropertyValuesHolder(bg,
                    PropertyValuesHolder.ofFloat("alpha", .6f, 0f)
            ).apply {
                duration = fadeImageOutAnimator.duration
                startDelay = fadeImageOutAnimator.startDelay
            }

            AnimatorSet().apply {
                // All four start together; startDelay alone orders them, and the set ends with the
                // fade-out, which fires the end listener.
                playTogether(fadeImageInAnimator, fadeBgInAnimator, fadeImageOutAnimator, fadeBgOutAnimator)
            }
        } else {
            Log.e("动画执行失败", "buildAnimation: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this")
            dismiss()
            null
        }
    }

}
