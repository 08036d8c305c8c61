/*
 * Shows a panel during subject choosing in the guess-draw game, sized to the drawing area and
 * placed beside one side of the current artist, with a per-second countdown.
 * onReceivedDrawHolderSize sizes the panel and plays its pop-in, and doSubjectAnimationHide plays
 * the pop-out. Both share mChooseSubjectAnimatorSet, so each new animation first ends the last
 * one. onReceivedSetCurrentArtistLocation moves the bubble and its arrow and updates the
 * countdown, which turns red and pulses at three or less. reset restores colour, scale and alpha
 * so the holder can be reused.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.pelnoren.chunk.app.base.BaseTextView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolder
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.party.R

class GuessDrawChooseSubjectOtherHolder(
    inflater: LayoutInflater, parent: ViewGroup?, listener: Listener
) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_subject_other_layout),
    GuessDrawHolder {

    private lateinit var mClGuessDrawChooseSubjectOther: ConstraintLayout
    private lateinit var mLlGuessDrawChooseSubjectOther: LinearLayout
    private lateinit var mTvGuessDrawChooseSubjectOtherCountdown: BaseTextView
    private lateinit var mIvGuessDrawChooseSubjectOtherArrow: ImageView

    /**
     * dp1 is kept as a float for the arrow's translationX, and dp10 as an int because it is taken
     * off a pixel width.
     */
    private val dp1 = DipPxConversion.dip2px(1f).toFloat()
    private val dp10 = DipPxConversion.dip2px(10f)

    /**
     * initView binds the lateinit views from the base class's mLayout, so every other method
     * depends on this running first.
     */
    init {
        initView(mLayout)
    }

    override fun initView(rootView: View) {
        mClGuessDrawChooseSubjectOther =
            rootView.findViewById(R.id.mClGuessDrawChooseSubjectOther)
        mLlGuessDrawChooseSubjectOther =
            rootView.findViewById(R.id.mLlGuessDrawChooseSubjectOther)
        mTvGuessDrawChooseSubjectOtherCountdown =
            rootView.findViewById(R.id.mTvGuessDrawChooseSubjectOtherCountdown)
        mIvGuessDrawChooseSubjectOtherArrow =
            rootView.findViewById(R.id.mIvGuessDrawChooseSubjectOtherArrow)
    }

    /**
     * Undoes what the countdown and hide animation leave behind: red text, and a bubble at zero
     * scale and alpha.
     */
    override fun reset() {
        mTvGuessDrawChooseSubjectOtherCountdown.setTextColor(
            ContextCompat.getColor(
                mTvGuessDrawChooseSubjectOtherCountdown.context,
                R.color.design_80b
            )
        )
        mClGuessDrawChooseSubjectOther.scaleX = 1f
        mClGuessDrawChooseSubjectOther.scaleY = 1f
        mClGuessDrawChooseSubjectOther.alpha = 1f
    }

    /**
     * The top offset becomes a margin only when the root's params are ConstraintLayout ones,
     * otherwise top padding. The width is trimmed by dp10, so 1000 px at 3x density gives 970 px.
     * The show animation always starts once the size is set.
     */
    fun onReceivedDrawHolderSize(top: Int, width: Int, height: Int) {
        val layoutParams = mLayout.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.topMargin = top
        } else {
            mLayout.setPadding(0, top, 0, 0)
        }
        layoutParams.width = width - dp10
        layoutParams.height = height
        mLayout.requestLayout()
        doSubjectAnimation()
    }

    private var mChooseSubjectAnimatorSet: AnimatorSet? = null

    /**
     * end() snaps the previous set to its final values so two sets never animate the same
     * properties at once. The scale keyframes 0, 1, 1 reach full size at 140 of the 280 ms and
     * then hold, while alpha fades in over the whole 280 ms.
     */
    private fun doSubjectAnimation() {
        mChooseSubjectAnimatorSet?.end()

        val scaleXAnim = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectOther, "scaleX", 0f, 1f, 1f)
        val scaleYAnim = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectOther, "scaleY", 0f, 1f, 1f)
        val alphaAnim = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectOther, "alpha", 0f, 1f)

        with(AnimatorSet()) {
            playTogether(scaleXAnim, scaleYAnim, alphaAnim)
            duration = 280
            interpolator = LinearInterpolator()
            mChooseSubjectAnimatorSet = this
            start()
        }
    }

    /**
     * Collapses the bubble in 120 ms and leaves it at scale 0 and alpha 0 until reset or the show
     * animation restores it.
     */
    fun doSubjectAnimationHide() {
        mChooseSubjectAnimatorSet?.end()

        val scaleXAnim = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectOther, "scaleX", 1f, 0f)
        val scaleYAnim = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectOther, "scaleY", 1f, 0f)
        val alphaAnim = ObjectAnimator.ofFloat(mClGuessDrawChooseSubjectOther, "alpha", 1f, 0f)

        with(AnimatorSet()) {
            playTogether(scaleXAnim, scaleYAnim, alphaAnim)
            duration = 120
            interpolator = LinearInterpolator()
            mChooseSubjectAnimatorSet = this
            start()
        }
    }

    private var mCountdownAnim: ObjectAnimator? = null
    /**
     * When isLeft is true the bubble is pinned to the parent's start, otherwise to its end. The
     * top margin is the given top plus 8 dp. On the left the arrow sits at the parent start,
     * rotated 90° and nudged 1 dp right. On the right it follows the LinearLayout, rotated 270°
     * and nudged 1 dp left. Both casts throw if the params are not ConstraintLayout ones.
     */
    fun onReceivedSetCurrentArtistLocation(isLeft: Boolean, top: Int, downSecond: Int = 0) {
        with(mClGuessDrawChooseSubjectOther.layoutParams as ConstraintLayout.LayoutParams) {
            startToStart = if (isLeft) ConstraintSet.PARENT_ID else ConstraintSet.UNSET
            endToEnd = if (isLeft) ConstraintSet.UNSET else ConstraintSet.PARENT_ID
            topMargin = top + DipPxConversion.dip2px(8f)
            mClGuessDrawChooseSubjectOther.requestLayout()
        }
        with(mIvGuessDrawChooseSubjectOtherArrow.layoutParams as ConstraintLayout.LayoutParams) {
            startToStart = if (isLeft) ConstraintSet.PARENT_ID else ConstraintSet.UNSET
            startToEnd = if (isLeft) ConstraintSet.UNSET else R.id.mLlGuessDrawChooseSubjectOther
            mIvGuessDrawChooseSubjectOtherArrow.rotation = if (isLeft) 90f else 270f
            mIvGuessDrawChooseSubjectOtherArrow.translationX = if (isLeft) dp1 else -dp1
            mIvGuessDrawChooseSubjectOtherArrow.requestLayout()
        }

        mTvGuessDrawChooseSubjectOtherCountdown.text = downSecond.toString()
        // Any value of 3 or less counts, including the default 0. The text pops from 1.8x and
        // transparent to normal size within the first 140 ms, then holds.
        if (downSecond <= 3) {
            mTvGuessDrawChooseSubjectOtherCountdown.setTextColor(
                ContextCompat.getColor(
                    mTvGuessDrawChooseSubjectOtherCountdown.context,
                    R.color.design_red_v2
                )
            )

            // Cancelling also fires the old animator's end listener, so the text is reset before
            // the new pulse starts.
            mCountdownAnim?.cancel()
            val scaleXAnim = PropertyValuesHolder.ofFloat("scaleX", 1.8f, 1f, 1f)
            val scaleYAnim = PropertyValuesHolder.ofFloat("scaleY", 1.8f, 1f, 1f)
            val alphaAnim = PropertyValuesHolder.ofFloat("alpha", 0f, 1f, 1f)
            mCountdownAnim =
                ObjectAnimator.ofPropertyValuesHolder(mTvGuessDrawChooseSubjectOtherCountdown, scaleXAnim, scaleYAnim, alphaAnim)
                    .apply {
                        duration = 280
                        interpolator = LinearInterpolator()
                        addListener(object : AnimatorListenerAdapter() {
                            // This runs on normal end and on cancel, so the text is never left
                            // partly scaled or faded.
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                resetCountdownTextState()
                            }
                        })
                        start()
                    }
        } else {
            // Above three seconds, any pulse is stopped and the text goes back to full size, full
            // alpha and the grey colour.
            mCountdownAnim?.cancel()
            mCountdownAnim = null
            resetCountdownTextState()
            mTvGuessDrawChooseSubjectOtherCountdown.setTextColor(
                ContextCompat.getColor(
                    mTvGuessDrawChooseSubjectOtherCountdown.context,
                    R.color.design_80b
                )
            )
        }
    }

    private fun resetCountdownTextState() {
        mTvGuessDrawChooseSubjectOtherCountdown.scaleX = 1f
        mTvGuessDrawChooseSubjectOtherCountdown.scaleY = 1f
        mTvGuessDrawChooseSubjectOtherCountdown.alpha = 1f
    }

    interface Listener
}
