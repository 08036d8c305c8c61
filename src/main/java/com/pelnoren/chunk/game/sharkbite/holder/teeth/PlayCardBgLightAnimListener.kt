/*
 * Reacts only to the end of an effect animation, then unhooks all listeners from the animation
 * view and clears it; start, repeat and cancel do nothing.
 */
package com.pelnoren.chunk.game.sharkbite.holder.teeth

import com.pelnoren.chunk.app.tools.hint.animation.FixedSizeAnimationView
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListener

internal class PlayCardBgLightAnimListener(private val lav: FixedSizeAnimationView) : EffectAnimationListener {

    override fun onAnimationRepeat() {
    }

    override fun onAnimationCancel() {
    }

    override fun onAnimationStart() {
    }

    override fun onAnimationEnd() {
        lav.removeAllListeners()
        lav.clear()
    }
}
