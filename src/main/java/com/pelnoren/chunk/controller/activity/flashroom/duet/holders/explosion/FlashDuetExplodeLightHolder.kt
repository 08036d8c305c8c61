/*
 * Shows the explode-light button, forwards its clicks to the caller's Listener, and pulses the
 * button's root view while it is in a window. A single endless ValueAnimator runs 15600 ms cycles.
 * Its update callback turns the fraction into elapsed milliseconds and chooses a scale phase. A
 * window attach-state listener set up in init starts and ends the animator, so no holder call is
 * needed to drive it.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.explosion

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import com.pelnoren.chunk.app.base.OnBaseClickListener
import com.pelnoren.chunk.controller.activity.flashroom.common.config.FlashDuetRoomConfig
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetRightTranslationInOutAnimationHolder
import com.pelnoren.party.R

/**
 * 描述: 爆灯按钮 <br>
 */
class FlashDuetExplodeLightHolder(container: ViewGroup, private val _listener: Listener) : FlashDuetRightTranslationInOutAnimationHolder(container) {

    private val _root: View
    private val flashDuetActivity_iv_explosionLight: ImageView
    /**
     * Lazy, so it can read _root, which init assigns later. Each repeat restarts at fraction 0,
     * and the 500 ms start delay applies before the first cycle only.
     */
    private val _scaleAnimator: ValueAnimator by lazy {
        ValueAnimator.ofFloat(0f, 1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            startDelay = 500L
            interpolator = LinearInterpolator()
            // 13 × 1200 = 15600 ms per cycle: 1600 ms of pulsing followed by 14000 ms at rest.
            duration = (13 * 1200).toLong()
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                private val emphasizedInterpolator: Interpolator by lazy {
                    FlashDuetRoomConfig.LayoutConfig.generateEmphasizedInterpolator()
                }
                private val accelerateInterpolator: Interpolator by lazy {
                    FlashDuetRoomConfig.LayoutConfig.generateAccelerateInterpolator()
                }

                override fun onAnimationUpdate(animation: ValueAnimator) {
                    // 每个周期前1600ms内缩放两次，其余时间保持原大小
                    val animationValue: Float = this@apply.animatedFraction * (13 * 1200).toFloat()
                    if (animationValue <= 400f) {
                        // Each phase rescales its 400 ms window to 0..1 before interpolating; at
                        // 200 ms, progress is 0.5.
                        val progress = animationValue / 400
                        val interpolatedValue = emphasizedInterpolator.getInterpolation(progress)
                        // Grows from 1 to 1.15 on the emphasized curve, then the next phase
                        // shrinks back on the accelerating curve; the pair repeats from 800 ms.
                        val selfScale = evaluate(interpolatedValue, 1f, 1.15f)
                        _root.scaleX = selfScale
                        _root.scaleY = selfScale
                    } else if (animationValue <= 800f) {
                        val progress = (animationValue - 400f) / 400f
                        val interpolatedValue = accelerateInterpolator.getInterpolation(progress)
                        val selfScale = evaluate(interpolatedValue, 1.15f, 1f)
                        _root.scaleX = selfScale
                        _root.scaleY = selfScale
                    } else if (animationValue <= 1200f) {
                        val progress = (animationValue - 800f) / 400f
                        val interpolatedValue = emphasizedInterpolator.getInterpolation(progress)
                        val selfScale = evaluate(interpolatedValue, 1f, 1.15f)
                        _root.scaleX = selfScale
                        _root.scaleY = selfScale
                    } else if (animationValue < 1600f) {
                        val progress = (animationValue - 1200f) / 400f
                        val interpolatedValue = accelerateInterpolator.getInterpolation(progress)
                        val selfScale = evaluate(interpolatedValue, 1.15f, 1f)
                        _root.scaleX = selfScale
                        _root.scaleY = selfScale
                    } else {
                        _root.scaleX = 1f
                        _root.scaleY = 1f
                    }
                }

                // Linear mix of the two values; for example, fraction 0.5 between 1 and 1.15 gives
                // 1.075.
                private fun evaluate(fraction: Float, startValue: Float, endValue: Float): Float {
                    return startValue + fraction * (endValue - startValue)
                }
            })
        }
    }
    /**
     * Lazy but read in init, so it is created during construction.
     */
    private val _clickListener: View.OnClickListener by lazy {
        object : OnBaseClickListener() {
            override fun onBaseClick(v: View?) {
                _listener.onExplodeLightClicked()
            }
        }
    }

    init {
        _root = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_room_explode_light_button, container, false)

        flashDuetActivity_iv_explosionLight = _root.findViewById(R.id.flashDuetActivity_iv_explodeLight)

        flashDuetActivity_iv_explosionLight.setOnClickListener(_clickListener)
        FlashDuetRoomConfig.LayoutConfig.setButtonTouchAnimation(flashDuetActivity_iv_explosionLight)

        _root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The pulse runs only while the button's view is attached to a window.
                _scaleAnimator.start()
            }

            override fun onViewDetachedFromWindow(v: View) {
                // end() applies the final fraction 1, which is 15600 ms and takes the rest branch,
                // so the button is left at scale 1.
                _scaleAnimator.end()
            }
        })
    }

    override fun onProvideRootView(): View {
        return _root
    }

    /**
     * Implemented by the caller; onExplodeLightClicked is called from the click listener set on
     * the image.
     */
    interface Listener {
        fun onExplodeLightClicked()
    }
}
