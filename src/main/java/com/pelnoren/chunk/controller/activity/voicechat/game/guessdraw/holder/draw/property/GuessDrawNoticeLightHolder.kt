/*
 * Shows two notice lights, a left and a right image, for the guess-draw screen and animates them
 * as a countdown cue. The holder is put at index 0 of its container and sized through
 * onReceivedDrawHolderSize. After that, playCountDownEffectAndAim drives it: true makes both
 * lights visible and plays a one-second pulse, while false or reset stops the pulse and hides
 * them. The only shared state is one AnimatorSet, which is reused while it exists and dropped when
 * the effect stops.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.property

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.draw.GuessDrawHolderImp
import com.pelnoren.party.R

class GuessDrawNoticeLightHolder(val inflater: LayoutInflater,
                            parent: ViewGroup?
) : GuessDrawHolderImp(inflater, parent, R.layout.holder_guess_draw_notice_light_layout) {

    /**
     * Only addToContainer and removeFromContainer change this; it is true when the latest of the
     * two calls was addToContainer.
     */
    var isAddToContainer = false
        private set

    /**
     * 通知亮光
     */
    private lateinit var mIvGuessDrawLeftLight: ImageView
    private lateinit var mIvGuessDrawRightLight: ImageView
    /**
     * Built lazily by playCountDownEffectAndAim and set back to null by reset and by stopping the
     * effect, so it is non-null only between a play and the next stop or reset.
     */
    private var mNoticeLightAnimatorSet: AnimatorSet? = null

    /**
     * Looks up both lights once, at construction, so the later methods can use the lateinit fields
     * without checking them.
     */
    init {
        initView(mLayout)
    }

    override fun initView(view: View) {
        mIvGuessDrawLeftLight = view.findViewById<View>(R.id.mIvGuessDrawLeftLight) as ImageView
        mIvGuessDrawRightLight = view.findViewById<View>(R.id.mIvGuessDrawRightLight) as ImageView
    }

    override fun reset() {
        // end() jumps the pulse to its final values, alpha 0 and scale 1, before the lights are
        // hidden.
        mNoticeLightAnimatorSet?.end()
        mNoticeLightAnimatorSet = null
        mIvGuessDrawLeftLight.visibility = View.GONE
        mIvGuessDrawRightLight.visibility = View.GONE
    }

    override fun addToContainer(container: ViewGroup?) {
        val parent = mLayout.parent
        // A view can have only one parent, so the layout is first detached from any other
        // ViewGroup. Index 0 draws it before, and so beneath, the container's other children. If
        // it already sits in this container, nothing moves and its position is kept.
        if (parent !== container) {
            if (parent is ViewGroup) {
                parent.removeView(mLayout)
            }
            container?.addView(mLayout, 0)
        }
        isAddToContainer = true
    }

    override fun removeFromContainer() {
        super.removeFromContainer()
        isAddToContainer = false
    }

    /**
     * Takes the draw area's top offset and height. The offset becomes a top margin when the layout
     * params support margins, and top padding on the layout otherwise.
     */
    fun onReceivedDrawHolderSize(topMargin: Int, drawSpaceHeight: Int) {
        val lp = mLayout.layoutParams
        if (lp is ViewGroup.MarginLayoutParams) {
            lp.topMargin = topMargin
        } else {
            mLayout.setPadding(0, topMargin, 0, 0)
        }
        mLayout.requestLayout()

        //灯光照射高度修改
        mIvGuessDrawLeftLight.layoutParams.height = drawSpaceHeight + DipPxConversion.dip2px(72f)
        mIvGuessDrawLeftLight.requestLayout()
        // Both lights get the same height. For example, a 600 px draw space with dip2px(72f)
        // returning 144 gives lights 744 tall.
        mIvGuessDrawRightLight.layoutParams.height = drawSpaceHeight + DipPxConversion.dip2px(72f)
        mIvGuessDrawRightLight.requestLayout()
    }

    fun playCountDownEffectAndAim(play: Boolean) {
        if (play) {
            if (mIvGuessDrawLeftLight.visibility != View.VISIBLE) {
                mIvGuessDrawLeftLight.visibility = View.VISIBLE
            }
            // Starting each light transparent at normal width keeps it from showing at full
            // opacity between becoming visible and the first animation frame.
            mIvGuessDrawLeftLight.alpha = 0.0f
            mIvGuessDrawLeftLight.scaleX = 1.0f
            if (mIvGuessDrawRightLight.visibility != View.VISIBLE) {
                mIvGuessDrawRightLight.visibility = View.VISIBLE
            }
            mIvGuessDrawRightLight.alpha = 0.0f
            mIvGuessDrawRightLight.scaleX = 1.0f
            // An existing set is ended and then started again below rather than rebuilt, so a
            // repeated play restarts the same pulse from its beginning.
            if (mNoticeLightAnimatorSet != null) {
                mNoticeLightAnimatorSet!!.end()
            }
            if (mNoticeLightAnimatorSet == null) {
                mNoticeLightAnimatorSet = AnimatorSet()
                // All six animators run together for 1000 ms. Alpha rises to 0.6 and falls back to
                // 0, and both scales grow to 1.2 and return to 1, with the set's deceleration
                // applied to each.
                val aniAlphaL = ObjectAnimator.ofFloat(mIvGuessDrawLeftLight, "alpha", 0f, 0.6f, 0f)
                val aniAlphaR = ObjectAnimator.ofFloat(mIvGuessDrawRightLight, "alpha", 0f, 0.6f, 0f)
                val aniScaleLX = ObjectAnimator.ofFloat(mIvGuessDrawLeftLight, "scaleX", 1f, 1.2f, 1f)
                val aniScaleRX = ObjectAnimator.ofFloat(mIvGuessDrawRightLight, "scaleX", 1f, 1.2f, 1f)
                val aniScaleLY = ObjectAnimator.ofFloat(mIvGuessDrawLeftLight, "scaleY", 1f, 1.2f, 1f)
                val aniScaleRY = ObjectAnimator.ofFloat(mIvGuessDrawRightLight, "scaleY", 1f, 1.2f, 1f)
                aniAlphaL.duration = 1000
                aniAlphaR.duration = 1000
                aniScaleLX.duration = 1000
                aniScaleRX.duration = 1000
                aniScaleLY.duration = 1000
                aniScaleRY.duration = 1000
                mNoticeLightAnimatorSet!!.interpolator = DecelerateInterpolator()
                mNoticeLightAnimatorSet!!.playTogether(aniAlphaL, aniAlphaR, aniScaleLX, aniScaleRX, aniScaleLY, aniScaleRY)
            }
            mNoticeLightAnimatorSet!!.start()
        } else {
            // Stopping ends and discards the set, so the next play builds a fresh one; then both
            // lights are hidden.
            if (mNoticeLightAnimatorSet != null) {
                mNoticeLightAnimatorSet!!.end()
            }
            mNoticeLightAnimatorSet = null
            if (mIvGuessDrawLeftLight.visibility != View.GONE) mIvGuessDrawLeftLight.visibility = View.GONE
            if (mIvGuessDrawRightLight.visibility != View.GONE) mIvGuessDrawRightLight.visibility = View.GONE
        }
    }

}
