/*
 * Shows a banner image that slides in from the left, stays, and slides out to the right just
 * before a server-time deadline, while a background fades to 0.6 alpha and back. The layout comes
 * from onCreateView, which repositions an optional center area from values given to setCenterArea,
 * so that call must come before the view is created. Attaching checks the time left against a
 * minimum of two 240 ms transitions, then builds one AnimatorSet whose exit parts are delayed so
 * they end at the deadline. The running set is kept in mCurrentAnimation, which
 * AnimationFinishListener compares against so that only the latest run dismisses; detaching or
 * animating again cancels it after its listeners are removed.
 */
package com.pelnoren.chunk.controller.activity.voicechat.game.guessdraw.holder.mongolia

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.pelnoren.chunk.controller.activity.voicechat.room.VoiceChatRoomConfig
import com.pelnoren.party.R

/**
 * 横幅提示蒙版：图片从左侧滑入并驻留，到结束时间前向右滑出，背景随之淡入淡出
 */
internal class GuessDrawBannerTipHolder(container: ViewGroup, private val drawableResId: Int) : GuessDrawMongoliaHolder(container) {

    /**
     * Latest started set; AnimationFinishListener checks against it so that an older set ending
     * does not dismiss the holder.
     */
    var mCurrentAnimation: Animator? = null

    /**
     * 中部区域高度，不大于0时不调整布局
     */
    private var mCenterAreaHeight = -1

    private var mCenterAreaMarginTop = 0

    /**
     * 设置中部区域位置，在创建视图时生效
     * @param marginTop 中部区域距离顶部的距离
     * @param height 中部区域高度
     */
    fun setCenterArea(marginTop: Int, height: Int) {
        mCenterAreaHeight = height
        mCenterAreaMarginTop = marginTop
    }

    /**
     * Slide-in progress from 0 to 1; translationX = (fraction - 1) * width, so 0 puts the image
     * one full width to the left and 1 puts it in place.
     */
    private var imageFadeInFraction: Float = 0f

    private var guessDrawBannerTipHolderIvImage: ImageView? = null

    private var guessDrawBannerTipHolderVBg: View? = null

    private val fadeInOutDuration: Long = 240L

    /**
     * Leaves room for one slide-in and one slide-out: 480 ms.
     */
    private val minDuration: Long = fadeInOutDuration * 2L

    override fun onCreateView(container: ViewGroup): View? {

        val view =
            LayoutInflater.from(container.context).inflate(R.layout.part_guess_draw_banner_tip, container, false)
        if (view != null) {
            guessDrawBannerTipHolderVBg = view.findViewById(R.id.guessDrawBannerTipHolder_v_bg)
            guessDrawBannerTipHolderIvImage = view.findViewById(R.id.guessDrawBannerTipHolder_iv_image)

            // Applied only when the center area's params are FrameLayout params; otherwise the
            // layout stays as inflated.
            if (mCenterAreaHeight > 0) {
                val centerArea = view.findViewById<View>(R.id.guessDrawBannerTipHolder_fl_centerArea)
                if (centerArea != null) {
                    val layoutParams = centerArea.layoutParams
                    if (layoutParams is FrameLayout.LayoutParams) {
                        layoutParams.topMargin = mCenterAreaMarginTop
                        layoutParams.height = mCenterAreaHeight
                        layoutParams.gravity = Gravity.TOP
                    }
                }
            }
        }
        return view
    }

    override fun onViewCreated(viewRoot: View) {
        guessDrawBannerTipHolderIvImage?.setImageResource(drawableResId)
        // Re-applies the offset on each layout, since width is 0 before the first layout and the
        // starting offset would otherwise be zero.
        guessDrawBannerTipHolderIvImage?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateImageFadeInFraction()
        }
    }

    override fun performAttachToContainer(
        container: ViewGroup,
        viewRoot: View,
        finishDisplayTimeMillis: Long
    ) {
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        // For example, a deadline 1000 ms ahead passes; a deadline 480 ms or less ahead is logged
        // and dismissed without the view being added.
        if (remainTimeMillis > minDuration) {
            container.addView(viewRoot)
            animate(finishDisplayTimeMillis)
        } else {
            Log.e(
                "动画执行失败",
                "performAttachToContainer: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this"
            )
            dismiss()
        }
    }

    override fun performDetachFromContainer(container: ViewGroup, viewRoot: View) {
        // Listeners are removed before cancel so that the end callback fired by cancel does not
        // call dismiss again.
        mCurrentAnimation?.let {
            it.removeAllListeners()
            it.cancel()
        }
        mCurrentAnimation = null
        container.removeView(viewRoot)
    }

    private fun animate(finishDisplayTimeMillis: Long) {
        // Any previous run is cancelled the same way before a new one starts, so only one set
        // drives the views.
        mCurrentAnimation?.let {
            it.removeAllListeners()
            it.cancel()
        }
        mCurrentAnimation = null
        val newAnimation = buildAnimation(finishDisplayTimeMillis)
        if (newAnimation == null) {
            dismiss()
        } else {
            mCurrentAnimation = newAnimation
            newAnimation.addListener(mAnimationFinishListener)
            newAnimation.start()
        }
    }

    private val mAnimationFinishListener: Animator.AnimatorListener by lazy { AnimationFinishListener(this) }

    //弹出 驻留 收回 融化
    private fun buildAnimation(finishDisplayTimeMillis: Long): Animator? {

        // Recomputed here because time has passed since the attach check.
        val remainTimeMillis = finishDisplayTimeMillis - VoiceChatRoomConfig.provideServerTimeMillis()
        val ivImage = guessDrawBannerTipHolderIvImage ?: return null
        val bg = guessDrawBannerTipHolderVBg ?: return null
        if (remainTimeMillis >= minDuration) {

            // Resets the image to its off-screen start position before the set runs.
            imageFadeInFraction = 0F
            updateImageFadeInFraction()
            val popupAnimation = ValueAnimator.ofFloat(0F, 1F).apply {
                addUpdateListener {
                    imageFadeInFraction = it.animatedFraction
                    updateImageFadeInFraction()
                }
                duration = fadeInOutDuration
            }

            val bgFadeInAnimation =
                ObjectAnimator.ofPropertyValuesHolder(bg, PropertyValuesHolder.ofFloat("alpha", 0F, 0.6F)).apply {
                    duration = popupAnimation.duration
                }


            // Slide-out: translationX goes from 0 to one image width. For example, 2000 ms
            // remaining gives a startDelay of 1760, so the slide-out ends at 2000 ms.
            val bgEnlargeAnimation = ValueAnimator.ofFloat(0F, 1.0F).apply {
                addUpdateListener {
                    ivImage.translationX = it.animatedFraction * ivImage.width
                }
                duration = fadeInOutDuration
                startDelay = remainTimeMillis - duration
            }

            val bgFadeOutAnimation =
                ObjectAnimator.ofPropertyValuesHolder(bg, PropertyValuesHolder.ofFloat("alpha", 0.6F, 0F))
                    .apply {

                        // Shares the slide-out's delay and duration so the background and the
                        // image leave together.
                        duration = bgEnlargeAnimation.duration
                        startDelay = bgEnlargeAnimation.startDelay
                    }
            // playTogether starts all four at once; the start delays alone produce the in, stay
            // and out sequence.
            return AnimatorSet().apply { playTogether(popupAnimation, bgFadeInAnimation, bgEnlargeAnimation, bgFadeOutAnimation) }
        } else {

            Log.e(
                "动画执行失败",
                "buildAnimation: remainTimeMillis = $remainTimeMillis, minDuration = $minDuration  $this"
            )
            dismiss()
            return null
        }
    }


    private fun updateImageFadeInFraction() {
        // A width of 0, or a null view, gives a translation of 0.
        guessDrawBannerTipHolderIvImage?.translationX = (imageFadeInFraction - 1F) * (guessDrawBannerTipHolderIvImage?.width ?: 0)
    }

}
