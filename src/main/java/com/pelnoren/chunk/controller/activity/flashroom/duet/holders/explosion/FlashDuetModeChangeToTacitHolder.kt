/*
 * Shows a full-screen banner announcing the switch to tacit mode, fades it in, holds it and fades
 * it out, then detaches itself. The layout is inflated once in the constructor and handed out
 * through onProvideRootView. onAttached starts two cached alpha animators on the same content
 * view, and the fade-out's end listener calls detach(). onDetached clears their listeners, ends
 * them and drops them, so the next attach builds fresh ones.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.explosion

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.pelnoren.chunk.app.utils.DipPxConversion
import com.pelnoren.chunk.app.widget.textview.colorful.ColorfulTextView
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetNoneAnimationHolder
import com.pelnoren.party.R

class FlashDuetModeChangeToTacitHolder(
        container: ViewGroup,
        statusBarHeight: Int
) : FlashDuetNoneAnimationHolder(container) {
    private val _root: View
    private val flashDuetActivity_fl_modeChangingToTacitContent : FrameLayout
    private val flashDuetActivity_tv_modeChangingToTacit : ColorfulTextView

    init {
        val root = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_room_mode_change_to_tacit, container, false)
        _root = root
        flashDuetActivity_fl_modeChangingToTacitContent = _root.findViewById(R.id.flashDuetActivity_fl_modeChangingToTacitContent)
        flashDuetActivity_tv_modeChangingToTacit = _root.findViewById(R.id.flashDuetActivity_tv_modeChangingToTacit)

        // Top padding equal to statusBarHeight keeps the banner content clear of the status bar
        // area.
        _root.setPadding(0, statusBarHeight, 0, 0)

        // The decoration is set only when the drawable resolves. Its first timing argument is 1000
        // divided by the pixel size of 112dp, truncated by toLong: at 3 px per dp that is 1000 /
        // 336 ≈ 2.98, which becomes 2.
        ContextCompat.getDrawable(flashDuetActivity_tv_modeChangingToTacit.context, R.drawable.flashduet_img_wipes)?.let { drawable ->
            val interval = 1000.0f / DipPxConversion.dip2px(112.0f)
            flashDuetActivity_tv_modeChangingToTacit.setDecoration(ColorfulTextView.DrawableFlashDecoration(
                    drawable,
                    interval.toLong(),
                    2000L
            ))
        }
    }

    override fun onProvideRootView(): View = _root

    private var _fadeInAnimator : ObjectAnimator? = null
    private var _fadeOutAnimator : ObjectAnimator? = null

    override fun onAttached() {
        // Both animators are started back to back. The fade-in runs from 0 to 500 ms, and the
        // fade-out waits 3500 ms and runs to 4000 ms, so the content stays fully visible for 3
        // seconds.
        _fadeInAnimator.let { animator ->
            val target = if (animator == null) {
                ObjectAnimator.ofFloat(flashDuetActivity_fl_modeChangingToTacitContent, "alpha", *floatArrayOf(0.0f, 1.0f)).apply {
                    this.duration = 500L
                    this.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
                }.also {
                    _fadeInAnimator = it
                }
            } else animator

            // Alpha is reset to 0 before starting, so the content begins hidden whatever value an
            // earlier run left behind.
            flashDuetActivity_fl_modeChangingToTacitContent.alpha = 0.0f
            target.start()
        }

        _fadeOutAnimator.let { animator ->
            val target = if (animator == null) {
                ObjectAnimator.ofFloat(flashDuetActivity_fl_modeChangingToTacitContent, "alpha", *floatArrayOf(1.0f, 0.0f)).apply {
                    this.duration = 500L
                    this.startDelay = 3500L
                    this.interpolator = FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
                    // When the fade-out finishes, the holder removes itself, so attaching is
                    // enough to run the whole sequence.
                    this.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            this@FlashDuetModeChangeToTacitHolder.detach()
                        }
                    })
                }.also {
                    _fadeOutAnimator = it
                }
            } else animator

            target.start()
        }
    }

    override fun onDetached() {
        _fadeInAnimator.let { animator ->
            animator?.removeAllListeners()
            animator?.end()
        }
        // Nulling each field makes the next onAttached build new animators instead of reusing
        // ended ones.
        _fadeInAnimator = null

        _fadeOutAnimator.let { animator ->
            animator?.removeAllListeners()
            animator?.end()
        }
        _fadeOutAnimator = null
    }


}
