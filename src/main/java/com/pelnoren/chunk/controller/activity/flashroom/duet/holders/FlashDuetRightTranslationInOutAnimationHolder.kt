/*
 * Slides the holder's root view in from the right on attach and back out to the right on detach,
 * 500 ms each with the shared emphasized interpolator. The hidden position is the view's own width
 * to the right, so a view without a measured width waits for its first global layout before
 * sliding. A new slide halts the running one and resumes from its current translationX, and the
 * slide-out's end callback removes the view unless the holder was attached again.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.annotation.MainThread
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig

/**
 * 侧边进出的动画Holder
 *
 */
abstract class FlashDuetRightTranslationInOutAnimationHolder : AbsFlashDuetRoomHolder {
    var _fadeInAnimation: ObjectAnimator? = null
    private var _fadeOutAnimation: ObjectAnimator? = null

    @MainThread
    constructor(container: ViewGroup) : super(container)

    override fun onProcessAttach(container: ViewGroup, view: View) {
        container.addView(view)
        // Width 0 means the view is not laid out yet, so the start offset cannot be known.
        if (view.width > 0) {
            // Starts at +width, e.g. 360 for a 360 px view, or at the offset of a slide that was
            // just stopped.
            val defaultTranslationX = stopAllFadeInOutAnimations(view.width.toFloat())
            val windowInAnimation = ObjectAnimator.ofFloat(view, "translationX", defaultTranslationX, 0F)
            windowInAnimation.duration = 500
            windowInAnimation.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
            windowInAnimation.start()
            _fadeInAnimation = windowInAnimation
        } else {
            view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // If detach came before this layout pass, nothing starts, so no slide-in
                    // competes with the slide-out.
                    if (!isAttached()) {
                        return
                    }
                    val defaultTranslationX = stopAllFadeInOutAnimations(view.width.toFloat())
                    val windowInAnimation = ObjectAnimator.ofFloat(view, "translationX", defaultTranslationX, 0F)
                    windowInAnimation.duration = 500
                    windowInAnimation.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
                    windowInAnimation.start()
                    _fadeInAnimation = windowInAnimation
                }
            })
        }
    }

    override fun onProcessDetach(container: ViewGroup, view: View) {
        val defaultTranslationX = stopAllFadeInOutAnimations(0F)
        // Ends at +width from the current offset, e.g. from 150 if a slide-in was halted there.
        val windowOutAnimation = ObjectAnimator.ofFloat(view, "translationX", defaultTranslationX, view.width.toFloat())
        windowOutAnimation.duration = 500
        windowOutAnimation.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
        windowOutAnimation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                if (!isAttached()) {
                    container.removeView(view)
                }
            }
        })
        windowOutAnimation.start()
        _fadeOutAnimation = windowOutAnimation
    }

    /**
     * Returns the translationX of a held animator after pausing it and removing its listeners,
     * else the given default; with both held, the slide-out's value wins.
     */
    fun stopAllFadeInOutAnimations(defaultTranslationX: Float): Float {
        // 停止所有继续的动画
        var lassPlayTranslationX: Float = defaultTranslationX
        _fadeInAnimation?.let {
            it.removeAllListeners()
            it.pause()
            val value = it.animatedValue
            if (value is Float) {
                lassPlayTranslationX = value
            }
        }
        _fadeOutAnimation?.let {
            it.removeAllListeners()
            it.pause()
            val value = it.animatedValue
            if (value is Float) {
                lassPlayTranslationX = value
            }
            _fadeOutAnimation = null
        }

        return lassPlayTranslationX
    }
}
