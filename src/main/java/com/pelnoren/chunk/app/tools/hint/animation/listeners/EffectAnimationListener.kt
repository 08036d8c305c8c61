/*
 * Callback contract for the start, end, repeat and cancel events of an effect animation.
 */
package com.pelnoren.chunk.app.tools.hint.animation.listeners

interface EffectAnimationListener {
    fun onAnimationStart()
    fun onAnimationEnd()
    fun onAnimationRepeat()
    fun onAnimationCancel()
}
