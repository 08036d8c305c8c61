/*
 * Implements every EffectAnimationListener callback as an empty method, so subclasses override
 * only the events they need.
 */
package com.pelnoren.chunk.app.tools.hint.animation.listeners

open class EffectAnimationListenerAdapter : EffectAnimationListener {
    override fun onAnimationStart() {
    }

    override fun onAnimationEnd() {
    }

    override fun onAnimationRepeat() {
    }

    override fun onAnimationCancel() {
    }
}
