/*
 * Reports the start of a model animation and its end, including whether the last frame is kept.
 */
package com.mc.modelkit.callback

import com.mc.modelkit.entity.MCModelAnimator

interface MCModelAnimatorCallback {
    fun onAnimatorStarted(modelAnimator: MCModelAnimator)
    fun onAnimatorFinished(modelAnimator: MCModelAnimator, willKeepLastFrame: Boolean)
}
