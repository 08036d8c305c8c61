/*
 * Plays the exploded-light Lottie animation, optionally with a line of text, and detaches the
 * holder when playback ends or no animation is built. The animation is requested on each attach.
 * The result arrives through a callback, so _isAttached records whether the holder is still
 * attached, and a result that arrives after detach is ignored.
 */
package com.pelnoren.chunk.controller.activity.flashroom.duet.holders.explosion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter
import com.pelnoren.chunk.controller.activity.flashroom.duet.holders.FlashDuetNoneAnimationHolder
import com.pelnoren.party.R

/**
 * 描述: 爆灯动画 <br>
 */
class FlashDuetExplodedLightHolder(container: ViewGroup, showText: Boolean) : FlashDuetNoneAnimationHolder(container) {

    private val _root: View
    private val flashDuetActivity_ahdav_explodedLight: AutoHeightDefaultAnimationView
    private val flashDuetActivity_tv_explodedLightForYou: TextView
    /**
     * Set in onAttached and cleared in onDetached; read only by the build callback.
     */
    private var _isAttached: Boolean = false
    /**
     * A single listener instance reused across attaches; its end callback calls detach() on this
     * holder.
     */
    private val _animationListener: EffectAnimationListenerAdapter by lazy {
        object : EffectAnimationListenerAdapter() {
            override fun onAnimationEnd() {
                detach()
            }
        }
    }

    init {
        _root = LayoutInflater.from(container.context).inflate(R.layout.part_flash_duet_room_exploded_light, container, false)
        flashDuetActivity_ahdav_explodedLight = _root.findViewById(R.id.flashDuetActivity_ahdav_explodedLight)
        flashDuetActivity_tv_explodedLightForYou = _root.findViewById(R.id.flashDuetActivity_tv_explodedLightForYou)
        // showText is fixed at construction; GONE rather than INVISIBLE, so the hidden text takes
        // no space.
        if (showText) {
            flashDuetActivity_tv_explodedLightForYou.visibility = View.VISIBLE
        } else {
            flashDuetActivity_tv_explodedLightForYou.visibility = View.GONE
        }
    }

    override fun onProvideRootView(): View {
        return _root
    }

    override fun onAttached() {
        _isAttached = true
        // Builds the local animation with id -100, and the result is handled in the callback
        // below.
        LottieAnimationManager.ins().generateLocalAnimation(-100, object : LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            override fun onBuildFinished(animation: AbsLottieAnimationEntity?) {
                if (_isAttached) {
                    if (animation != null) {
                        flashDuetActivity_ahdav_explodedLight.prepareAndPlayAnimation(animation)
                        flashDuetActivity_ahdav_explodedLight.addAnimatorListener(_animationListener)
                    } else {
                        // With nothing to play, the holder removes itself instead of staying
                        // attached and empty.
                        detach()
                    }
                }
            }
        })
    }

    override fun onDetached() {
        _isAttached = false
        // Clears the animation view; the flag reset above makes any pending build result do
        // nothing.
        flashDuetActivity_ahdav_explodedLight.clear()
    }
}
